package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Single full-screen canvas that draws everything from Session state and forwards key events to
 * KeyState.
 */
public final class GameCanvas extends Canvas {
    private static GameCanvas instance;
    private Graphics graphics;
    public Image[] images = new Image[44];
    public boolean drawGame = true;

    public GameCanvas() {
        setFullScreenMode(true);
    }

    public static synchronized GameCanvas getInstance() {
        if (instance == null) instance = new GameCanvas();
        return instance;
    }

    public final void keyPressed(int key) {
        KeyState.getInstance().keyPress(key);
    }

    public final void keyReleased(int key) {
        KeyState.getInstance().keyRelease(key);
    }

    public final void paint(Graphics graphics) {
        // The first paint only captures the Graphics and draws nothing. The dialog paints and
        // drawImageRegion use this stored context.
        if (this.graphics == null) { this.graphics = graphics; return; }
        // While paused, only the return screen is shown.
        if (Session.getInstance().paused) { drawReturnScreen(graphics); return; }

        if (drawGame) {
            graphics.setColor(0);
            // Clears a fixed 240x320 area. On a larger screen, anything outside that area is not
            // cleared.
            graphics.fillRect(0, 0, 240, 320);
            // Phase 1 draws sprites only. In phase 7 the drawing order sets the stacking, from the
            // dialog at the bottom to the tip sprite on top.
            if (Session.getInstance().phase == 1) {
                for (int i = 0; i < Session.getInstance().spriteCount; i++)
                    Session.getInstance().sprites[i].draw();
            } else if (Session.getInstance().phase == 7) {
                if (Session.getInstance().dialog != null && drawGame)
                    Session.getInstance().dialog.paint(this.graphics, 0, 0);
                for (int i = 0; Session.getInstance().infoSprites != null && i < Session.getInstance().infoSprites.length; i++)
                    for (int j = 0; Session.getInstance().infoSprites[i] != null && j < Session.getInstance().infoSprites[i].length; j++)
                        Session.getInstance().infoSprites[i][j].draw();
                for (int i = 0; Session.getInstance().badges != null && i < Session.getInstance().badges.length; i++)
                    if (Session.getInstance().badges[i] != null)
                        Session.getInstance().badges[i].draw();
                if (Session.getInstance().playerHandSprites != null)
                    for (int i = 0; i < Session.getInstance().playerHandSprites.length; i++)
                        for (int j = 0; Session.getInstance().playerHandSprites[i] != null && j < Session.getInstance().playerHandSprites[i].length; j++)
                            Session.getInstance().playerHandSprites[i][j].draw();
                for (int i = 0; i < Session.getInstance().spriteCount; i++)
                    Session.getInstance().sprites[i].draw();
                for (int i = 0; Session.getInstance().cardMarkers != null && i < Session.getInstance().cardMarkers.length; i++)
                    if (Session.getInstance().cardMarkers[i] != null)
                        Session.getInstance().cardMarkers[i].draw();
                // The selector shows only in subPhase 15 while seat 0 is the current seat.
                if (Session.getInstance().subPhase == 15 && Session.getInstance().table.currentSeat == 0)
                    Session.getInstance().selectorSprite.draw();
                for (int i = 0; i < Session.getInstance().playSpriteCount; i++)
                    for (int j = 0; Session.getInstance().playSprites[i] != null && j < Session.getInstance().playSprites[i].length; j++)
                        Session.getInstance().playSprites[i][j].draw();
                if (Session.getInstance().bombSprite != null) Session.getInstance().bombSprite.draw();
                if (Session.getInstance().panelSprites != null)
                    for (int i = 0; i < Session.getInstance().panelCount; i++)
                        Session.getInstance().panelSprites[i].draw();
                // talkerIndex must index a valid entry whenever talkCount is positive.
                if (Session.getInstance().talkDialogs != null && Session.getInstance().talkCount > 0)
                    Session.getInstance().talkDialogs[Session.getInstance().talkerIndex].paint(this.graphics, 0, 0);
                if (Session.getInstance().effectSprite != null) Session.getInstance().effectSprite.draw();
                if (Session.getInstance().tipSprite != null) Session.getInstance().tipSprite.draw();
            }
        }

        // Top layer: a dialog sprite hides talk and UI, and talk hides the UI widgets.
        if (Session.getInstance().dialogSprite != null) {
            Session.getInstance().dialogSprite.draw();
        } else if (Session.getInstance().talkQueue != null && Session.getInstance().talkQueue.size > 0
                || Session.getInstance().talkDialogs != null && Session.getInstance().talkCount > 0) {
            // A non-empty talkQueue also paints talkDialogs[talkerIndex], so talkDialogs must
            // exist whenever the queue has entries.
            Session.getInstance().talkDialogs[Session.getInstance().talkerIndex].paint(this.graphics, 0, 0);
        } else {
            Session.getInstance().uiDialog.paintWidgets(this.graphics, 0, 0);
            // The promo slide is drawn only in phase 1, when the first sprite's first value is 1
            // and the top page is /uidata/menu.uid.
            if (Session.getInstance().phase == 1
                    && Session.getInstance().sprites[0].values[0] == 1
                    && Session.getInstance().uiDialog.activePageCount != 0
                    && Session.getInstance().uiDialog.pageWidgets != null
                    && Session.getInstance().uiDialog.pageWidgets[Session.getInstance().uiDialog.activePageCount - 1] != null
                    && Session.getInstance().uiDialog.currentPageNames[Session.getInstance().uiDialog.activePageCount - 1].equals("/uidata/menu.uid"))
                PromoCanvas.drawSlide(graphics, 0, Session.getInstance().images);
            for (int i = 0; i < Session.getInstance().handRowCount; i++)
                for (int j = 0; Session.getInstance().handSprites[i] != null && j < Session.getInstance().handSprites[i].length; j++)
                    Session.getInstance().handSprites[i][j].draw();
            if (Session.getInstance().overlaySprite != null)
                Session.getInstance().overlaySprite.draw();
            // In phase 5, sprites are drawn after the UI, on top of it.
            if (Session.getInstance().phase == 5)
                for (int i = 0; i < Session.getInstance().spriteCount; i++)
                    Session.getInstance().sprites[i].draw();
        }
    }

    public final void drawImageRegion(int imageIndex, int srcX, int srcY, int width, int height,
            int transform, int x, int y, int anchor) {
        // game transform index -> MIDP Sprite transform constant
        int[] transformMap = new int[]{0, 5, 3, 6, 2, 4, 1, 7};
        // transform must be 0 to 7 to index the table.
        graphics.drawRegion(images[imageIndex], srcX, srcY, width, height,
                transformMap[transform], x, y, anchor);
    }

    private static void drawReturnScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        // 16777215 is 0xFFFFFF, which is white.
        graphics.setColor(16777215);
        // Anchor 17 is HCENTER|TOP, and anchor 40 is RIGHT|BOTTOM, which pins the second string to
        // the bottom-right corner.
        graphics.drawString("返回游戏！", 120, 160, 17);
        graphics.drawString("返回", 238, 318, 40);
    }

    /**
     * Losing visibility pauses the game, so the next paint shows the return screen.
     */
    public final void hideNotify() { Session.getInstance().pauseGame(); }

    public final void showNotify() { Session.getInstance(); }
}
