/*
 * Shows a full-screen carousel of three recommended items, each an image with text lines, that
 * auto-advances as a progress bar fills and can be stepped with keys. The constructor loads
 * images, makes the canvas current and starts a thread that repaints about every 33 ms until
 * finished is set, then calls the MIDlet's elseMethod(1). keyPressed feeds handleKey, which moves
 * the selection, asks the MIDlet to open a download request for the selected resource id, or sets
 * finished. The static helpers draw an alternating slide image and scrolling wrapped text.
 */
package unnamed;

import chinaMobile.MIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PromoCanvas extends Canvas implements Runnable {

	/**
	 * Grows by itemCount - 1 per paint (2 with three items), so it reaches 120 after 60 paints and
	 * the next paint moves on, about 2 s per item at 33 ms frames.
	 */
	public int frameTick = 0;//帧计时器
	public int frameThreshold = 120;//帧计时器长度
	/**
	 * The bar is frameTick * 108 / 120 px wide; frameTick 60 gives 54 px, half full.
	 */
	public int progressBarWidth = 108;//进度显示条宽度
	public int blinkPhase = 0;//闪烁计数
	/**
	 * Static, so all drawSlide callers share one cycle: 0..2 draw the first image and jump to 6 on
	 * reaching 3, then 6..4 draw the second and fall back to 0.
	 */
	private static int slideState = 0;//页面滑动时所用

	/**
	 * Index 1 is the scroll offset and index 2 the extra pixels per frame, both used by
	 * drawWrappedText.
	 */
	public int[] textScrollState = { 0, 0, 0, 0 };//文字滚动参数
	public MIDlet midlet;

	public int selectedIndex = 0;//选中项
	/**
	 * Read only by paint; handleKey wraps at the fixed index 2, so keys always cycle through three
	 * items.
	 */
	public int itemCount = 3;//菜单项数

	public Image[] images;
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public String tipText = "温馨提示：免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！";
	public String[] resourceIds;//资源列表
	public String[][] itemLines;//文本数组

	private int menuType;//菜单类型
	private int currentKey;//当前键值
	/**
	 * Negative codes are the direction keys as this canvas receives them; the digit codes are the
	 * character codes of '0' to '9'.
	 */
	private int keyUpCode = -1;
	private int keyDownCode = -2;
	private int keyLeftCode = -3;
	private int keyRightCode = -4;
	private int keyDigit0 = 48;
	private int keyDigit1 = 49;
	private int keyDigit2 = 50;
	private int keyDigit3 = 51;
	private int keyDigit4 = 52;
	private int keyDigit5 = 53;
	private int keyDigit6 = 54;
	private int keyDigit7 = 55;
	private int keyDigit8 = 56;
	private int keyDigit9 = 57;
	/**
	 * rowYs[1] is the top of the bottom strip; arrows, tiles, progress bar and the height left for
	 * the tip text are placed relative to it.
	 */
	public int[] rowYs = { 0, 250 };
	public String deviceBrand = "Nokia"; // 手机型号参数
	public String deviceSeries = "N73";
	private boolean finished = false;

	private int downloadKey;
	private int exitKey;
	private long lastFrameTime;

	private Thread animThread;

	// 构造函数
	public PromoCanvas(MIDlet midlet, int downloadKey, int exitKey, int menuType, String[][] itemLines, String[] resourceIds) {
		this.setFullScreenMode(true);
		this.midlet = midlet;
		this.downloadKey = downloadKey;
		this.exitKey = exitKey;
		this.menuType = menuType;
		this.itemLines = itemLines;
		this.resourceIds = resourceIds;
		
		// Images are loaded before the thread starts so the first paint already has them.
		this.loadImages();
		this.startAnimation();
	}

	//激活线程
	private void startAnimation() {
		midlet.setCurrent(this);
		this.animThread = new Thread(this);
		this.animThread.start();
	}

	// 画布线程
	public final void run() {
		try {
			while (!finished) {
				lastFrameTime = System.currentTimeMillis();
				repaint();
				// Sleeps the rest of a 33 ms frame: a 10 ms repaint request leaves 23 ms of sleep,
				// and anything over 33 ms sleeps 0.
				long elapsed = System.currentTimeMillis() - lastFrameTime;
				Thread.sleep(elapsed > 33 ? 0 : 33 - elapsed);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			midlet.elseMethod(1);
		}
	}
	// 键盘读取
	public final void keyPressed(int keyCode) {
		this.currentKey = keyCode;
		this.handleKey();
	}
	public final void keyReleased(int keyCode) {
		this.currentKey = 0;
	}

	// 图片读取
	private void loadImages() {
		try {
			if (this.images == null) {
				// Slots 0 to 2 are item images, 3 and 4 are drawn either side of slot 5, the
				// progress frame, 6 to 8 are tile backgrounds and 9 to 11 selected-tile overlays;
				// an exception stops the loop and leaves later slots null.
				this.images = new Image[12];
				for (int i = 0; i < this.images.length; ++i) {
					if(i < 3) {
						this.images[i] = Image.createImage("/QQRes/" + i + "/" + i + ".png");
					} else {
						this.images[i] = Image.createImage("/QQRes/recommend/" + i + ".png");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 绘图
	public final void paint(Graphics g) {
		if (finished) {
			return;
		}
		//闪烁效果所用
		++blinkPhase;
		// Phases 0 and 1 draw the side images 4 px from slot 5, phases 2 and 3 draw them 6 px
		// away, so they shift every two frames.
		if (blinkPhase >= 4)
			blinkPhase = 0;

		if (this.frameTick < this.frameThreshold) {
			this.frameTick += this.itemCount - 1;
		} else if (this.frameTick >= this.frameThreshold) {
			if (this.selectedIndex < this.itemCount - 1)
				++this.selectedIndex;
			else if (this.selectedIndex >= this.itemCount - 1)
				this.selectedIndex = 0;
			this.frameTick = 0;
		}
		g.setColor(0);
		g.setClip(0, 0, 240, 320);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xFFFFFF);
		g.setFont(this.font);
		g.drawImage(images[selectedIndex],
				(240 - images[selectedIndex].getWidth()) >> 1, 2, 0);
		for (int i = 0; i < itemLines[selectedIndex].length; i++) {
			g.drawString(itemLines[selectedIndex][i],
					120,
					(images[selectedIndex].getHeight()
							+ 5 + i * 19), Graphics.HCENTER | Graphics.TOP);
		}
		//闪烁的左右箭头
		if (blinkPhase < 2) {
			g.drawImage(this.images[3], 
					((240 - images[5].getWidth()) >> 1)
							- 4, this.rowYs[1],
					Graphics.RIGHT | Graphics.TOP);
			g.drawImage(this.images[4], 
					((240 - images[5].getWidth()) >> 1)
							+ images[5].getWidth() + 4,
					this.rowYs[1],
					0);

		} else {
			g.drawImage(this.images[3], 
					((240 - images[5].getWidth()) >> 1)
							- 4 - 2, this.rowYs[1],
					Graphics.RIGHT | Graphics.TOP);
			g.drawImage(this.images[4], 
					((240 - images[5].getWidth()) >> 1)
							+ images[5].getWidth() + 4 + 2,
					this.rowYs[1],
					0);
		}
		
		//给每项加背景
		for (int i = 0; i < 3; i++) {
			// Three tiles start at slot 5's left edge, 41 px apart; the selected overlay is drawn
			// afterwards so it covers the matching tile.
			g.drawImage(images[6 + i],
					(240 - images[5].getWidth()) / 2 + i * 41,
					this.rowYs[1] - 5, 0);
		}
		g.drawImage(images[9 + selectedIndex],
				(240 - images[5].getWidth()) / 2 + selectedIndex * 41,
				this.rowYs[1] - 5, 0);
		//绘制进度显示条
		g.setColor(0xDF0024);
		// The bar is filled before slot 5 is drawn 3 px above it, so the frame image overlays the
		// bar.
		g.fillRect(
				(240 - images[5].getWidth()) >> 1,
				this.rowYs[1] + 28, this.frameTick * this.progressBarWidth
						/ this.frameThreshold, 3);
		g.drawImage(this.images[5], (240 - images[5].getWidth()) >> 1,
				this.rowYs[1] + 25, 0);

		//绘制提示语
		int y = (images[selectedIndex].getHeight()
				+ 5 + itemLines[selectedIndex].length * 19);
		g.setColor(0xff0000);
		// The tip fills the gap from below the item lines to 8 px above rowYs[1], 12 characters
		// per line, scrolling when it does not fit.
		PromoCanvas.drawWrappedText(tipText, 2, y,
				240, this.rowYs[1] - y - 8, 12, 0, this.textScrollState,
				Graphics.HCENTER | Graphics.TOP, false, g);
		//绘制软键
		g.setFont(this.font);
		g.setClip(0, 0, 240, 320);
		g.setColor(0xFFFFFF);
		if (menuType == 0) {
			g.drawString("免费下载", 2, 320 - 2, Graphics.LEFT
					| Graphics.BOTTOM);
			g.drawString("退出", 238, 320 - 2, Graphics.RIGHT
					| Graphics.BOTTOM);
		} else if (menuType == 1) {
			g.drawString("退出", 2, 320 - 2, Graphics.LEFT
					| Graphics.BOTTOM);
			g.drawString("免费下载", 238, 320 - 2, Graphics.RIGHT
					| Graphics.BOTTOM);
		}
	}
	
	//处理键值
	private void handleKey() {
		// Every navigation key resets frameTick so auto-advance restarts; previous wraps 0 to 2,
		// next wraps 2 to 0, and keys 1 to 3 jump directly.
		if ((currentKey == keyUpCode) || (currentKey == keyLeftCode)
				|| (currentKey == keyDigit4)) {
			this.frameTick = 0;
			if (this.selectedIndex > 0) {
				--this.selectedIndex;
			} else {
				this.selectedIndex = 2;
			}
		} else if ((currentKey == keyDownCode)
				|| (currentKey == keyRightCode)
				|| (currentKey == keyDigit6)
				|| (currentKey == keyDigit7)
				|| (currentKey == keyDigit8)
				|| (currentKey == keyDigit9)
				|| (currentKey == keyDigit0)) {
			this.frameTick = 0;
			if (this.selectedIndex < 2) {
				++this.selectedIndex;
			} else {
				this.selectedIndex = 0;
			}
		} else if (currentKey == keyDigit1) {
			this.frameTick = 0;
			this.selectedIndex = 0;
		} else if (currentKey == keyDigit2) {
			this.frameTick = 0;
			this.selectedIndex = 1;
		} else if (currentKey == keyDigit3) {
			this.frameTick = 0;
			this.selectedIndex = 2;
		}
		
		//根据菜单类型和按键执行不同命令
		if (menuType == 0) {
			// Key 5 always requests resourceIds[selectedIndex]; menuType decides whether
			// downloadKey or exitKey also does, and the canvas keeps running afterwards.
			if ((currentKey == downloadKey) || (currentKey == keyDigit5)) {
				String downloadUrl = "http://download.example/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId="
						+ resourceIds[selectedIndex]
						+ "&chargeMethod=S&feeType=F"
						+ "&brand=" + deviceBrand + "&series="
						+ deviceSeries + "";
						this.midlet.platformRequestMy(downloadUrl);
						return;
			} else if (currentKey == exitKey) {
				this.frameTick = 0;
				this.selectedIndex = 0;
				// Ends the run loop; paint draws nothing from here on.
				finished = true;
				return;
			}
		} else if (menuType == 1) {
			if ((currentKey == exitKey) || (currentKey == keyDigit5)) {
				String downloadUrl = "http://download.example/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId="
						+ resourceIds[selectedIndex]
						+ "&chargeMethod=S&feeType=F"
						+ "&brand=" + deviceBrand + "&series="
						+ deviceSeries + "";
						this.midlet.platformRequestMy(downloadUrl);
						return;
			} else if (currentKey == downloadKey) {
				this.frameTick = 0;
				this.selectedIndex = 0;
				finished = true;
			}
		}
	}

	public static Image[] loadMoreImages(Image[] images) {
		// Loads only when given null and otherwise returns the argument, so callers must keep the
		// result; a failed image leaves its slot null and the loop goes on.
		if (images == null) {
			images = new Image[2];
			for (int i = 0; i < 2; ++i) {
				try {
					images[i] = Image.createImage("/QQRes/more/" + i
							+ ".png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return images;
	}

	public static void drawSlide(Graphics g, int type, Image[] images) {
		int x = 0;
		int anchor = 0;
		// Type 0 anchors bottom-right, type 1 bottom-left; other types use x 0 with anchor 0.
		if (type == 0) {
			x = 240;
			anchor = Graphics.RIGHT | Graphics.BOTTOM;
		} else if (type == 1) {
			x = 0;
			anchor = Graphics.LEFT | Graphics.BOTTOM;
		}
		if (slideState < 3) {
			++slideState;
			g.drawImage(images[0], x, 320, anchor);
			if (slideState == 3)
				slideState = 6;
		} else if (slideState > 3) {
			--slideState;
			g.drawImage(images[1], x, 320, anchor);
			if (slideState == 3)
				slideState = 0;
		}
	}
	/**
	 * 绘制文字 
	 * Src 表示源文字 
	 * x,y绘制点 
	 * w,h绘制区域 
	 * nMaxNumber表示一行绘制的最大字符个数 nSkip是行距 align是对齐方式 VCenter是否垂直居中
	 * state[1]为滚动位置, state[2]为每帧额外滚动量 g为Graphics
	 */
	private static void drawWrappedText(String Src, int x, int y, int w, int h,
			int nMaxNumber, int nSkip, int[] state, int align,
			boolean VCenter, Graphics g) {
		int font_h = 18;
		// Ceiling division by nMaxNumber; 30 characters with nMaxNumber 12 give lines of 12, 12
		// and 6.
		String[] st = new String[Src.length() % nMaxNumber == 0 ? Src.length()
				/ nMaxNumber
				: Src.length() / nMaxNumber + 1];
		int i = 0;
		for (int m = 0; m < st.length; ++m) {
			if (nMaxNumber > Src.length() - i) {
				st[m] = Src.substring(i, Src.length());
				i += nMaxNumber;
			} else {
				st[m] = Src.substring(i, i + nMaxNumber);
				i += nMaxNumber;
			}
		}
		// 文字高度超过区域时滚动，滚完后从头开始
		int real_h;
		// Height counts 20 px plus nSkip per line; when it reaches h, lines are drawn at y + h -
		// state[1], rising from below the area, and once state[1] reaches real_h + h the text has
		// left the top and restarts at 0.
		if ((real_h = st.length * (font_h + nSkip + 2)) >= h && state[1] >= (real_h + h)) {
			state[1] = 0;
		}
		g.setClip(x, y, w, h);

		for (int m = 0; m < st.length; ++m) {
			if (real_h < h) {
				if (VCenter) {
					// Centered text always uses x 120, the screen center, not x.
					if (align == (Graphics.HCENTER | Graphics.TOP)) {
						g.drawString(st[m], 120, y + (h - st.length * (font_h)) / 2 + m
								* (font_h + nSkip), align);
					} else {
						g.drawString(st[m], x, y + (h - st.length * (font_h)) / 2 + m
								* (font_h + nSkip), align);
					}
				} else {
					if (align == (Graphics.HCENTER | Graphics.TOP)) {
						g.drawString(st[m], 120, y + m * (font_h + nSkip), align);
					} else {
						g.drawString(st[m], x, y + m * (font_h + nSkip), align);
					}
				}
			} else {
				if (align == (Graphics.HCENTER | Graphics.TOP)) {
					g.drawString(st[m], 120, y + h - state[1] + m * (font_h + nSkip), align);
				} else {
					g.drawString(st[m], x, y + h - state[1] + m * (font_h + nSkip), align);
				}
			}
		}
		g.setClip(0, 0, 240, 320);

		if (real_h < h)
			return;
		// Only overflowing text scrolls, by state[2] + 1 px per call, so 1 px per frame when
		// state[2] is 0.
		state[1] += state[2] + 1;
	}
}
