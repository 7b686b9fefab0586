/*
 * Abstract MIDlet base that declares the hooks a game MIDlet must supply: splash start and exit,
 * numbered actions, screen switching and platform requests. destroyApp only reports destruction to
 * the platform.
 */
package chinaMobile;

import javax.microedition.lcdui.Displayable;

import unnamed.SplashCanvas;

public abstract class MIDlet extends javax.microedition.midlet.MIDlet {

    public SplashCanvas splashCanvas;

    public abstract void splashStart();
    public abstract void splashExit();
    public abstract void elseMethod(int i);
    public abstract void setCurrent(Displayable disp);
    public abstract void platformRequestMy(String URL);

    public void destroyApp(boolean conditional) {
        notifyDestroyed();
    }

}
