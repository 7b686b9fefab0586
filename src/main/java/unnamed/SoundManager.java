/*
 * Plays sound effects and music from one bundled archive using MIDP media Players. The constructor
 * reads the archive once: effect clips are each realized into their own player, and music clips
 * are kept as raw bytes. play sends clip indexes below effectCount to the effect players and
 * higher ones to the single music slot, which is rebuilt on each play. playerUpdate notes when
 * music ended; resumeLast and pauseCurrent use that note to queue the music index, and playQueued
 * restarts the kept player. All state is static, and the instance serves only as the player
 * listener.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Slots 0 to effectCount-1 hold effects realized once at startup. The last slot is the single
 * music player, rebuilt from clipData on each play. Clip indexes from effectCount upward are
 * music.
 */
public final class SoundManager implements PlayerListener {
	private static Player[] players;
	/**
	 * Raw bytes of music clips, indexed by clip index minus effectCount.
	 */
	private static byte[][] clipData;
	private static String[] mediaTypes;
	private static String resourceName;
	/**
	 * Last effect started, or -1 if none.
	 */
	private static int sfxIndex = -1;
	/**
	 * Music clip currently tracked as playing, or -1 if none.
	 */
	private static int musicIndex = -1;
	/**
	 * Music index and time taken when the music player last reported an end or a stop.
	 */
	private static int pendingIndex = -1;
	private static long stopTime = -1L;
	private static SoundManager instance;
	/**
	 * 0 turns playback off. Players get volume * 20, so 5 gives the VolumeControl maximum of 100.
	 */
	public static int volume;
	/**
	 * Music index that playQueued will restart, or -1 if none.
	 */
	private static int queuedIndex = -1;
	/**
	 * Loop count for each music clip, indexed like clipData. -1 loops forever.
	 */
	private static int loopCounts[];

	public SoundManager(int effectCount, String resource, String[] types, int[] loops, int initialVolume) {
		// With effectCount = 3 and 5 media types, players has 4 slots, and clips 3 and 4 live in
		// clipData[0] and clipData[1].
		players = new Player[effectCount + 1];
		clipData = new byte[types.length - effectCount][];
		mediaTypes = types;
		resourceName = resource;
		volume = initialVolume;
		loopCounts = loops;
		instance = this;
		loadSound(-1);
	}

	// -1 reads the whole sound archive; otherwise the given clip is loaded into the last player slot
	private static void loadSound(int i) {
		try {
			if (i > -1) {
				// Since players.length - 1 equals effectCount, clip i is stored at clipData[i -
				// effectCount].
				ByteArrayInputStream inputstream = new ByteArrayInputStream(clipData[i - (players.length - 1)]);
				players[players.length - 1] = Manager.createPlayer(inputstream, mediaTypes[i]);
				players[players.length - 1].realize();
				// Only the music player gets the listener, so playerUpdate sees music events
				// alone.
				players[players.length - 1].addPlayerListener(instance);
				inputstream.close();
				return;
			}
			DataInputStream datainputstream = new DataInputStream(SoundManager.class.getResourceAsStream("/" + resourceName));
			// The number of entries is the first byte plus 100. Each entry is an int length
			// followed by that many bytes.
			int j = datainputstream.readByte() + 100;
			for (int k = 0; k < j; k++) {
				if (k < players.length - 1) {
					byte data[] = new byte[datainputstream.readInt()];
					datainputstream.readFully(data);
					ByteArrayInputStream inputstream2 = new ByteArrayInputStream(data);
					players[k] = Manager.createPlayer(inputstream2, mediaTypes[k]);
					players[k].realize();
					inputstream2.close();
					continue;
				}
				clipData[k - (players.length - 1)] = new byte[datainputstream.readInt()];
				datainputstream.readFully(clipData[k - (players.length - 1)]);
			}

			datainputstream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void playerUpdate(Player player, String event, Object eventData) {
		try {
			// A clip with a finite loop count stops being tracked, while a forever-looping clip
			// keeps its musicIndex.
			if ((event == "END_OF_MEDIA" || event == "STOPPED" || event == "endOfMedia" || event == "stopped") && musicIndex != -1) {
				pendingIndex = musicIndex;
				stopTime = System.currentTimeMillis();
				if (loopCounts[musicIndex - (players.length - 1)] != -1)
					musicIndex = -1;
			}
		} catch (Exception exception) {
		}
	}

	public static void play(int i) {
		// A negative index or zero volume plays nothing.
		if (i < 0 || volume == 0)
			return;
		try {
			// Music replaces the current music when its index is higher or the music player is not
			// running, so a lower index never interrupts.
			if (i >= players.length - 1 && (i > musicIndex || i <= musicIndex && players[players.length - 1].getState() != Player.STARTED)) {
				// Stops the effect, then closes the old music player and builds a new one from the
				// stored bytes.
				release(sfxIndex);
				release(players.length - 1);
				loadSound(i);
				VolumeControl volumecontrol = (VolumeControl) players[players.length - 1].getControl("VolumeControl");
				volumecontrol.setLevel(volume * 20);
				players[players.length - 1].setLoopCount(loopCounts[i - (players.length - 1)]);
				players[players.length - 1].start();
				musicIndex = i;
			} else if (musicIndex == -1 && (i > sfxIndex || i <= sfxIndex && players[sfxIndex].getState() != Player.STARTED)) {
				release(sfxIndex);
				VolumeControl volumecontrol1 = (VolumeControl) players[i].getControl("VolumeControl");
				volumecontrol1.setLevel(volume * 20);
				players[i].start();
				sfxIndex = i;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * The music slot is stopped, closed and emptied. An effect slot only forgets sfxIndex, and its
	 * realized player stays in place. Exceptions are ignored.
	 */
	private static void release(int i) {
		try {
			if (i >= 0 && players != null && players[i] != null)
				if (i == players.length - 1) {
					if (players[i].getState() == Player.STARTED)
						players[i].stop();
					players[i].close();
					players[i] = null;
					musicIndex = -1;
				} else {
					sfxIndex = -1;
				}
		} catch (Exception exception) {
		}
	}

	public static void stopAll() {
		release(players.length - 1);
		release(sfxIndex);
	}

	/**
	 * Music that ended or stopped no more than 1000 ms ago counts as still current, so
	 * pauseCurrent queues it.
	 */
	public static void resumeLast() {
		if (pendingIndex != -1) {
			if (System.currentTimeMillis() - stopTime <= 1000L)
				musicIndex = pendingIndex;
			pendingIndex = -1;
		}
		pauseCurrent();
	}

	private static void pauseCurrent() {
		// Only the first pause queues, and later pauses keep the index that was queued first.
		if (!isIdle() && queuedIndex == -1)
			queuedIndex = musicIndex;
		stopMusic(players.length - 1);
		release(sfxIndex);
	}

	/**
	 * Unlike release, this keeps the player, so playQueued can restart it without reloading.
	 */
	private static void stopMusic(int i) {
		try {
			if (i >= 0 && players != null && players[i] != null && i == players.length - 1) {
				if (players[i].getState() == Player.STARTED)
					players[i].stop();
				musicIndex = -1;
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * The queue is cleared first. Zero volume stops everything instead of playing.
	 */
	public static void playQueued() {
		int i = queuedIndex;
		queuedIndex = -1;
		if (volume == 0) {
			stopAll();
			return;
		}
		if (i < 0)
			return;
		try {
			if (i >= players.length - 1 && (i > musicIndex || i <= musicIndex && players[players.length - 1].getState() != Player.STARTED)) {
				release(sfxIndex);
				VolumeControl volumecontrol = (VolumeControl) players[players.length - 1].getControl("VolumeControl");
				volumecontrol.setLevel(volume * 20);
				players[players.length - 1].setLoopCount(loopCounts[i - (players.length - 1)]);
				players[players.length - 1].start();
				musicIndex = i;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private static boolean isIdle() {
		if (musicIndex == -1)
			return true;
		return false;
	}
}
