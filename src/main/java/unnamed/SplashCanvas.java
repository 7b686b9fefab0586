/*
 * Shows the start-up sequence on its own thread: a first logo, a second logo, a yes/no music
 * prompt, then a loading notice. The run loop repaints at frameInterval pacing, and paint itself
 * moves phase on after 10 frames per logo, so logo timing depends on the frame count. keyPressed
 * answers the prompt and sets the static soundEnabled. Once phase passes 2 the loop ends, and the
 * finally block paints the loading screen, stops the thread and calls the MIDlet's splashExit.
 */
package unnamed;

import chinaMobile.MIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends BaseCanvas {

    public int selectedIndex = 0;

    public String[] options = {"是", "否"};

    public String[] messages;

    /**
     * Static, and read by GameMIDlet.splashExit after this canvas is dropped.
     */
    public static boolean soundEnabled = false;

    /**
     * When false, phase 1 jumps straight to 3 and skips the music prompt, so soundEnabled keeps
     * its current value.
     */
    public static boolean showSecondLogo = true;

    public Image[] logoImages;

    public int phase = 0;
    public int phaseTicks = 0;

    public SplashCanvas(MIDlet parent, int alignment, int softkeyMode, int defaultIndex, String[] msgs) {
        init(parent, alignment, softkeyMode);
        selectedIndex = defaultIndex;
        messages = msgs;
        loadLogos();
        startThread();
    }

    private void loadLogos() {
        try {
            logoImages = new Image[2];
            for (int i = 0; i < logoImages.length; i++) {
                // Loads /logo/logo0.png and /logo/logo1.png. Any failure is swallowed, which
                // leaves the remaining entries null.
                logoImages[i] = Image.createImage("/logo/logo" + i + ".png");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void run() {
        try {
            while (phase <= 2) {
                long ms = System.currentTimeMillis();//记录运算前的毫秒数
                repaint();//画屏
                serviceRepaints();//强制刷新
                //以下处理帧锁定
                long ms2;
                // Example: with frameInterval 100 and a repaint that takes 30 ms, the thread
                // sleeps 70 ms. Slower frames do not sleep at all.
                if ((ms2 = System.currentTimeMillis()) - ms < frameInterval) {//如果运算用的时间不足一个逻辑帧的时间
                    Thread.sleep(frameInterval - (ms2 - ms));//则强制坐等至一帧的时间
                }
            }
        } catch (Exception e) {
        } finally {
            // Also runs after an exception such as an interrupted sleep, so the loading screen and
            // splashExit still follow.
            repaint();//画屏
            serviceRepaints();//强制刷新
            stopThread();
            midlet.splashExit();
        }
    }

    @Override
    public final void paint(Graphics g) {
        g.setFont(font);
        //强制裁剪范围，防止画出Canvas之外的东西
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Centres a viewWidth-wide area horizontally. Example: a screen of 240 and a view of 176
        // shift by 32.
        g.translate((screenWidth - viewWidth) / 2, 0);
        g.setClip(0, 0, viewWidth, viewHeight);

        if (phase == 0) {
            g.setColor(0x0);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            g.drawImage(logoImages[0], viewWidth / 2, viewHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            phaseTicks++;
            if (phaseTicks == 10) {
                phaseTicks = 0;
                phase++;
            }
        } else if (phase == 1) {
            g.setColor(0x0);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            g.drawImage(logoImages[1], viewWidth / 2, viewHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            phaseTicks++;
            if (phaseTicks == 10) {
                phaseTicks = 0;
                if (showSecondLogo) {
                    phase++;
                } else {
                    phase = 3;
                }
            }
        } else if (phase == 2) {
            g.setColor(0x0);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            g.setColor(0xffffff);
            for (int i = 0; i < messages.length; i++) {
                g.drawString(messages[i], viewWidth / 2, viewHeight / 2 + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
            }
            // The option at selectedIndex sits over the left soft key and the other over the
            // right, so with index 0 that is 是 on the left and 否 on the right.
            g.drawString(options[selectedIndex], 0, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(options[1 - selectedIndex], viewWidth, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            g.setColor(0x0);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            g.setColor(0xffffff);
            g.drawString("游戏装载中", viewWidth / 2, viewHeight / 2, Graphics.TOP | Graphics.HCENTER);
        }

        // Undoes the earlier translate, since (view - screen) / 2 is its negative.
        g.translate((viewWidth - screenWidth) / 2, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    @Override
    public final void keyPressed(int keyCode) {
        if (phase == 2) {
            if (keyCode == leftSoftKey) {
                // The left soft key takes the left-hand option, which is yes when selectedIndex is
                // 0, so sound turns on. The right soft key takes the other option. Either key
                // moves phase to 3, which ends the run loop.
                soundEnabled = selectedIndex == 0;
                phase++;
            } else if (keyCode == rightSoftKey) {
                soundEnabled = selectedIndex == 1;
                phase++;
            }
        }
    }

    @Override
    public final void keyReleased(int keyCode) {

    }
}
