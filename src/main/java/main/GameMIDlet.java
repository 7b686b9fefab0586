/*
 * Runs the game as a MIDlet. Construction records the singleton and the Display, then starts the
 * splash canvas before building the resources object. When the splash finishes it calls
 * splashExit, which creates the game, applies the music answer and shows the game canvas. A promo
 * canvas can be shown, and elseMethod(1) dismisses it, returning to the game canvas and resuming a
 * paused game. Every screen change goes through setCurrent on the stored Display.
 */
package main;

import chinaMobile.MIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.AppResources;
import unnamed.DoudizhuGame;
import unnamed.GameCanvas;
import unnamed.PromoCanvas;
import unnamed.SplashCanvas;

public class GameMIDlet extends MIDlet {

    /**
     * Set by the constructor, so getInstance returns the platform-created object instead of
     * building a second one, provided the platform constructed it first.
     */
    private static GameMIDlet instance = null;

    /**
     * 设备
     */
    private static Display display = null;

    public AppResources qqsms;

    public PromoCanvas promoCanvas;

    public GameMIDlet() {
        instance = this;
        // display is assigned before splashStart so that a later setCurrent, reached through
        // splashExit from the splash thread, has a Display to use.
        display = Display.getDisplay(this);
        splashStart();
        qqsms = new AppResources(this);
    }

    @Override
    public void startApp() {

    }

    @Override
    public void pauseApp() {

    }

    @Override
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public static synchronized GameMIDlet getInstance() {
        if (instance == null) {
            instance = new GameMIDlet();
        }
        return instance;
    }

    /**
     * 启动开场画面的方法
     */
    @Override
    public void splashStart() {
        splashCanvas = new SplashCanvas(this, -6, -7, 0, new String[]{"是否开启音乐？"});
    }

    /**
     * 结束开场画面的方法
     */
    @Override
    public void splashExit() {
        splashCanvas = null;
        DoudizhuGame.getInstance();
        // The music answer from the splash turns the sound on or off.
        DoudizhuGame.setSoundEnabled(SplashCanvas.soundEnabled);
        setCurrent(GameCanvas.getInstance());
    }
    
    public void setCurrent(Displayable disp){
        display.setCurrent(disp);
    }
    
    public void recommendGameStart() {
        promoCanvas = new PromoCanvas(this, -6, -7, 0, new String[][]{
                    {"反恐特警3", "看尽警匪恩怨", "激享火爆枪战"}, {"机甲神兵", "火爆机甲战争！", "扑朔迷离剧情！"},
                    {"麻将三国", "麻将与大富翁的完美结合!", "搞笑另类的玩法等您探索!"}
                }, new String[]{"APP_ID_1", "APP_ID_2", "APP_ID_3"});
    }
    
    public void elseMethod(int i) {
        switch (i) {
            case 1:
                promoCanvas = null;
                setCurrent(GameCanvas.getInstance());
                if(DoudizhuGame.getInstance().paused){
                    DoudizhuGame.getInstance().resume();
                }
                break;
        }
    }
    
    public void platformRequestMy(String URL){
        try {
            platformRequest(URL);
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
    }
}
