/*
 * Draws the whole 240×320 screen from the DoudizhuGame singleton and hands raw key codes to
 * KeyState. paint first draws the game layers: the table for phase 7, or the sprites for phase 1.
 * It then draws one overlay branch: the dialog sprite, a talk bubble, or the UI dialog with its
 * extras. The Graphics captured in paint is kept in a field so drawImageRegion and dialog painting
 * can draw into it, so paint must have run before those calls. hideNotify pauses the game, and
 * paint then shows a return screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Single full-screen canvas that draws everything from DoudizhuGame state and forwards key events to
 * KeyState.
 */
public final class GameCanvas extends Canvas {
    /**
     * Shared canvas, created on the first getInstance call.
     */
    private static GameCanvas instance;
    private Graphics graphics;
    /**
     * drawImageRegion draws from these by index, so valid indices run from 0 to 43.
     */
    public Image[] images = new Image[44];
    /**
     * When false, the background clear and the phase 1 and phase 7 layers are skipped, and only
     * the overlay part of paint runs.
     */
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
        // The first paint only captures the Graphics and draws nothing. Each later paint stores
        // its own Graphics, which the dialog paints and drawImageRegion use.
        if (this.graphics == null) { this.graphics = graphics; return; }
        this.graphics = graphics;
        // While paused, only the return screen is drawn and nothing else from the game state is
        // painted.
        if (DoudizhuGame.getInstance().paused) { drawReturnScreen(graphics); return; }

        if (drawGame) {
            graphics.setColor(0);
            // Clears the full 240×320 screen before any layer is drawn over it.
            graphics.fillRect(0, 0, 240, 320);
            // In phase 7 each later block draws over the earlier ones, so the order here is the
            // stacking order: dialog, info, badges, hands, sprites, markers, selector, plays,
            // bomb, panels, talk, effect, tip.
            if (DoudizhuGame.getInstance().phase == 1) {
                for (int i = 0; i < DoudizhuGame.getInstance().spriteCount; i++)
                    DoudizhuGame.getInstance().sprites[i].draw();
            } else if (DoudizhuGame.getInstance().phase == 7) {
                if (DoudizhuGame.getInstance().dialog != null && drawGame)
                    DoudizhuGame.getInstance().dialog.paintWidgets(this.graphics, 0, 0);
                for (int i = 0; DoudizhuGame.getInstance().infoSprites != null && i < DoudizhuGame.getInstance().infoSprites.length; i++)
                    for (int j = 0; DoudizhuGame.getInstance().infoSprites[i] != null && j < DoudizhuGame.getInstance().infoSprites[i].length; j++)
                        DoudizhuGame.getInstance().infoSprites[i][j].draw();
                for (int i = 0; DoudizhuGame.getInstance().badges != null && i < DoudizhuGame.getInstance().badges.length; i++)
                    if (DoudizhuGame.getInstance().badges[i] != null)
                        DoudizhuGame.getInstance().badges[i].draw();
                if (DoudizhuGame.getInstance().playerHandSprites != null)
                    for (int i = 0; i < DoudizhuGame.getInstance().playerHandSprites.length; i++)
                        for (int j = 0; DoudizhuGame.getInstance().playerHandSprites[i] != null && j < DoudizhuGame.getInstance().playerHandSprites[i].length; j++)
                            DoudizhuGame.getInstance().playerHandSprites[i][j].draw();
                for (int i = 0; i < DoudizhuGame.getInstance().spriteCount; i++)
                    DoudizhuGame.getInstance().sprites[i].draw();
                for (int i = 0; DoudizhuGame.getInstance().cardMarkers != null && i < DoudizhuGame.getInstance().cardMarkers.length; i++)
                    if (DoudizhuGame.getInstance().cardMarkers[i] != null)
                        DoudizhuGame.getInstance().cardMarkers[i].draw();
                // The selector appears only in sub-phase 15 while seat 0 is the current seat.
                if (DoudizhuGame.getInstance().subPhase == 15 && DoudizhuGame.getInstance().table.currentSeat == 0)
                    DoudizhuGame.getInstance().selectorSprite.draw();
                for (int i = 0; i < DoudizhuGame.getInstance().playSpriteCount; i++)
                    for (int j = 0; DoudizhuGame.getInstance().playSprites[i] != null && j < DoudizhuGame.getInstance().playSprites[i].length; j++)
                        DoudizhuGame.getInstance().playSprites[i][j].draw();
                if (DoudizhuGame.getInstance().bombSprite != null) DoudizhuGame.getInstance().bombSprite.draw();
                if (DoudizhuGame.getInstance().panelSprites != null)
                    for (int i = 0; i < DoudizhuGame.getInstance().panelCount; i++)
                        DoudizhuGame.getInstance().panelSprites[i].draw();
                // talkerIndex must index a valid entry whenever talkDelay is positive.
                if (DoudizhuGame.getInstance().talkDialogs != null && DoudizhuGame.getInstance().talkDelay > 0)
                    DoudizhuGame.getInstance().talkDialogs[DoudizhuGame.getInstance().talkerIndex].paintWidgets(this.graphics, 0, 0);
                if (DoudizhuGame.getInstance().effectSprite != null) DoudizhuGame.getInstance().effectSprite.draw();
                if (DoudizhuGame.getInstance().tipSprite != null) DoudizhuGame.getInstance().tipSprite.draw();
            }
        }

        // Only one overlay branch runs: a dialog sprite comes first, then a pending or active talk
        // bubble, and otherwise the UI dialog with its extras.
        if (DoudizhuGame.getInstance().dialogSprite != null) {
            DoudizhuGame.getInstance().dialogSprite.draw();
        } else if (DoudizhuGame.getInstance().talkQueue != null && DoudizhuGame.getInstance().talkQueue.size > 0
                || DoudizhuGame.getInstance().talkDialogs != null && DoudizhuGame.getInstance().talkDelay > 0) {
            // This branch is also reached when talkQueue is non-empty, so talkDialogs and
            // talkerIndex must be valid then too, not only while talkDelay is positive.
            DoudizhuGame.getInstance().talkDialogs[DoudizhuGame.getInstance().talkerIndex].paintWidgets(this.graphics, 0, 0);
        } else {
            DoudizhuGame.getInstance().uiDialog.paintWidgets(this.graphics, 0, 0);
            // The promo slide appears only in phase 1, when the first sprite reports 1 and the top
            // open page of uiDialog (index activePageCount - 1) is /uidata/menu.uid.
            if (DoudizhuGame.getInstance().phase == 1
                    && DoudizhuGame.getInstance().sprites[0].report[0] == 1
                    && DoudizhuGame.getInstance().uiDialog.activePageCount != 0
                    && DoudizhuGame.getInstance().uiDialog.pageWidgets != null
                    && DoudizhuGame.getInstance().uiDialog.pageWidgets[DoudizhuGame.getInstance().uiDialog.activePageCount - 1] != null
                    && DoudizhuGame.getInstance().uiDialog.currentPageNames[DoudizhuGame.getInstance().uiDialog.activePageCount - 1].equals("/uidata/menu.uid"))
                PromoCanvas.drawSlide(graphics, 0, DoudizhuGame.getInstance().images);
            for (int i = 0; i < DoudizhuGame.getInstance().handSpriteCount; i++)
                for (int j = 0; DoudizhuGame.getInstance().handSprites[i] != null && j < DoudizhuGame.getInstance().handSprites[i].length; j++)
                    DoudizhuGame.getInstance().handSprites[i][j].draw();
            if (DoudizhuGame.getInstance().overlaySprite != null)
                DoudizhuGame.getInstance().overlaySprite.draw();
            // In phase 5 the sprites are drawn here, above the UI dialog, rather than in the game
            // layer.
            if (DoudizhuGame.getInstance().phase == 5)
                for (int i = 0; i < DoudizhuGame.getInstance().spriteCount; i++)
                    DoudizhuGame.getInstance().sprites[i].draw();
        }
    }

    /**
     * Draws into the Graphics kept from the last paint, so it works only after paint has run.
     * transform must be 0 to 7 and imageIndex 0 to 43; for example, transform 1 becomes MIDP
     * constant 5.
     */
    public final void drawImageRegion(int imageIndex, int srcX, int srcY, int width, int height,
            int transform, int x, int y, int anchor) {
        // game transform index -> MIDP Sprite transform constant
        int[] transformMap = new int[]{0, 5, 3, 6, 2, 4, 1, 7};
        graphics.drawRegion(images[imageIndex], srcX, srcY, width, height,
                transformMap[transform], x, y, anchor);
    }

    private static void drawReturnScreen(Graphics graphics) {
        graphics.setColor(0);
        // White text on black, with 120,160 as the centre of the screen.
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0xFFFFFF);
        // The second string is pinned to the bottom-right corner.
        graphics.drawString("返回游戏！", 120, 160, Graphics.HCENTER | Graphics.TOP);
        // The point 238,318 leaves a two-pixel margin from the corner of the 240×320 screen.
        graphics.drawString("返回", 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Losing visibility pauses the game, so the next paint shows the return screen.
     */
    public final void hideNotify() { DoudizhuGame.getInstance().pauseGame(); }

    /**
     * Only calls DoudizhuGame.getInstance, so the game instance exists once the canvas is shown.
     */
    public final void showNotify() { DoudizhuGame.getInstance(); }
}
