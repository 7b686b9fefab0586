package unnamed;

import chinaMobile.MIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Full-screen canvas that runs its own frame thread. A subclass calls init first, then
 * startThread, which shows the canvas and starts run.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {

	public MIDlet midlet;

	public int leftSoftKey;
	public int rightSoftKey;

	// 每帧毫秒数
	public int frameInterval = 100;

	public Font font;
	public int lineHeight;

	public int screenWidth;
	public int screenHeight;
	public int viewWidth;
	public int viewHeight;

	private Thread thread;

	/**
	 * Keeps the MIDlet and the two soft-key codes, and takes the screen and font sizes.
	 */
	public final void init(MIDlet midlet, int leftSoftKey, int rightSoftKey) {
		this.midlet = midlet;
		this.leftSoftKey = leftSoftKey;
		this.rightSoftKey = rightSoftKey;
		setFullScreenMode(true);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		lineHeight = font.getHeight();
		screenWidth = getWidth();
		screenHeight = getHeight();
		viewWidth = screenWidth;
		viewHeight = screenHeight;
	}

	//激活线程
	public final void startThread() {
		midlet.setCurrent(this);
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Called from the thread itself as it ends, so it only drops the reference.
	 */
	public final void stopThread() {
		thread = null;
	}
}
