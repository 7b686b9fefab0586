package unnamed;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import main.GameMIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Boots MicroEmulator headless the way org.microemu.app.Headless does, on the 240x320 device with
 * the JAD, starts main.GameMIDlet and presses the device's keys. One game per JVM.
 */
public final class Emu {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
        RIGHT_SOFT = -7;

    /** URLs the game asked the phone to open. */
    public static final List<String> requests = new Vector<String>();

    static NoUiDisplayComponent screen;

    /** Where the record stores live: "memory", or "file" under user.home. */
    public static String rms = "memory";

    /** Starts the game and answers the music question (left soft = on, right soft = off). */
    public static DoudizhuGame start(boolean music) throws Exception {
        screen = new NoUiDisplayComponent();
        EmulatorContext context = new EmulatorContext() {
            InputMethod inputMethod = new J2SEInputMethod();
            DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return screen;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                requests.add(url);
                return false;
            }
        };
        Common emulator = new Common(context);
        List<String> params = new ArrayList<String>(Arrays.asList("--rms", rms, "--appclassloader",
            "system", "--device", "org/microemu/device/large/device.xml", "main.GameMIDlet",
            "--propertiesjad", System.getProperty("jad", "src/main/jad/Doudizhu.jad")));
        emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION,
            true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
        waitFor("the music question", new Callable<Boolean>() {
            public Boolean call() {
                SplashCanvas splash = GameMIDlet.getInstance().splashCanvas;
                return splash != null && splash.phase == 2 && current() == splash;
            }
        });
        key(music ? LEFT_SOFT : RIGHT_SOFT);
        waitFor("the main menu", new Callable<Boolean>() {
            public Boolean call() {
                return current() == GameCanvas.getInstance() && page("/uidata/menu.uid");
            }
        });
        return DoudizhuGame.getInstance();
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(GameMIDlet.getInstance()).getDisplayAccess();
    }

    public static Displayable current() {
        return Display.getDisplay(GameMIDlet.getInstance()).getCurrent();
    }

    /**
     * Waits until the game's frame thread has just finished a frame and sleeps until the next. A
     * key pressed while a frame reads and then clears the keys would be lost, as it can be on a
     * phone.
     */
    static void betweenFrames() throws Exception {
        long end = System.currentTimeMillis() + 500;
        boolean working = false;
        while (System.currentTimeMillis() < end) {
            boolean sleeping = false;
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                StackTraceElement[] stack = e.getValue();
                for (int i = 1; i < stack.length && i < 4
                        && stack[0].getMethodName().startsWith("sleep"); i++) {
                    sleeping |= stack[i].getClassName().equals(DoudizhuGame.class.getName());
                }
            }
            if (sleeping && working) {
                return;
            }
            working |= !sleeping;
            Thread.sleep(1);
        }
    }

    /** Presses and releases a key between two frames, then lets the game run three frames. */
    public static void key(int code) throws Exception {
        betweenFrames();
        display().keyPressed(code);
        Thread.sleep(40);
        display().keyReleased(code);
        Thread.sleep(260);
    }

    public static void keys(int... codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            key(codes[i]);
        }
    }

    /** Types a name into the name form and presses its OK command. */
    public static void enterName(String name) throws Exception {
        waitForScreen(NameEntryForm.class);
        NameEntryForm form = (NameEntryForm) current();
        ((TextField) form.get(0)).setString(name);
        Field ok = NameEntryForm.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        display().commandAction((Command) ok.get(form), form);
        Thread.sleep(300);
    }

    /**
     * From the menu at first launch: a new game as Tom, the intro, the first stage and its story
     * (the six-way choice takes its first entry), up to the stage's scene menu.
     */
    public static void newGameToTheFirstScene() throws Exception {
        key(FIRE);
        enterName("Tom");
        waitForPage("/uidata/instr.uid");
        keys(FIRE, FIRE);
        waitForPage("/uidata/duihuakuang.uid");
        keys(FIRE, FIRE, FIRE, FIRE, FIRE, '0', '0');
        waitForPage("/uidata/inselect.uid");
    }

    /** Presses the key (at most 12 times) until the top page's selection is the index. */
    public static void select(int index, int key) throws Exception {
        UiFlowController ui = DoudizhuGame.getInstance().uiDialog;
        for (int i = 0; ui.pageWidgets[ui.activePageCount - 1].selectedIndex != index; i++) {
            if (i == 12) {
                throw new AssertionError("selection stuck at " + ui.pageWidgets[ui.activePageCount - 1].selectedIndex);
            }
            key(key);
        }
    }

    /** From a later stage's opening dialogue: fire three times and 0 twice, to its scene menu. */
    public static void introToTheSceneMenu() throws Exception {
        waitForPage("/uidata/duihuakuang.uid");
        keys(FIRE, FIRE, FIRE, '0', '0');
        waitForPage("/uidata/inselect.uid");
    }

    /** Whether the top page is the named one. */
    public static boolean page(String name) {
        UiFlowController ui = DoudizhuGame.getInstance().uiDialog;
        return ui.activePageCount > 0 && name.equals(ui.currentPageNames[ui.activePageCount - 1]);
    }

    public static Component widget(String name) {
        UiFlowController ui = DoudizhuGame.getInstance().uiDialog;
        return ui.pageWidgets[ui.activePageCount - 1].findItem(name);
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                shot("timeout-" + what.replace('/', '_').replace(' ', '_'));
                throw new AssertionError("waited in vain for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Waits until the phone shows a screen of the type. */
    public static void waitForScreen(final Class<?> type) throws Exception {
        waitFor(type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(current());
            }
        });
    }

    public static void waitForPage(final String name) throws Exception {
        waitFor(name, new Callable<Boolean>() {
            public Boolean call() {
                return page(name);
            }
        });
    }

    /** Saves what the screen shows as target/screens/NAME.png. */
    public static void shot(String name) throws Exception {
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        ImageIO.write((java.awt.image.RenderedImage) ((J2SEMutableImage) screen.getDisplayImage()).getImage(), "png", file);
    }
}
