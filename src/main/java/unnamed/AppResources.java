package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Billing resources of the MIDlet. The game keeps the instance and reads nothing from it.
 */
public final class AppResources {

	public final MIDlet midlet;

	public AppResources(MIDlet midlet) {
		this.midlet = midlet;
	}
}
