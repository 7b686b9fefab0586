/*
 * Tests the title menu's entries through key presses on one game started with music. Name order
 * matters because every test starts and ends on the title menu, except the exit test, which ends
 * the MIDlet and so sorts last. Sound settings are checked through SoundManager.volume. The
 * more-games screen and the game centre are checked through the requests the emulator records in
 * Emu.requests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The main menu's jobs, from GameMIDlet and the phone's keys. Each test starts and ends on the
 * main menu; exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

    /**
     * Set once by the class setup and used by every test in turn.
     */
    static DoudizhuGame game;

    @BeforeClass
    public static void startWithMusic() throws Exception {
        game = Emu.start(true);
    }

    /** Moves the menu cursor to entry i and confirms it. */
    static void choose(int entry) throws Exception {
        // Counts entries from the top with DOWN presses: 2 is help, 3 settings, 4 about, 5 exit
        // and 6 the game centre.
        Emu.select(entry, Emu.DOWN);
        Emu.key(Emu.FIRE);
    }

    /**
     * label13 shows the page counter as current/total, for example 1/2.
     */
    static String counter() {
        return Emu.widget("label13").text;
    }

    @Test
    public void a_startAsksForMusicAndShowsTheMenu() throws Exception {
        // With music on at start, volume is 5; test c turns it off and back to this value.
        assertEquals(5, SoundManager.volume);
        assertEquals(1, game.phase);
        assertTrue(Emu.page("/uidata/menu.uid"));
        Emu.shot("menu");
    }

    @Test
    public void a_theMenuPaintsIntoEachPaintsGraphics() throws Exception {
        final Image image = Image.createImage(240, 320);
        final Graphics g = image.getGraphics();
        // callSerially only queues the paint on the event thread and returns at once, so the sleep
        // below gives it time to draw into the offscreen image.
        Display.getDisplay(GameMIDlet.getInstance()).callSerially(new Runnable() {
            public void run() {
                GameCanvas.getInstance().paint(g);
            }
        });
        Thread.sleep(300);
        // The title, 斗地主, is drawn in the band 30 to 60.
        int[] band = new int[240 * 30];
        // Reads rows 30 to 59 across the full width. Masking off alpha means any pixel with a
        // nonzero RGB value counts as drawn.
        image.getRGB(band, 0, 240, 0, 30, 240, 30);
        boolean drawn = false;
        for (int i = 0; i < band.length; i++) {
            drawn |= (band[i] & 0xffffff) != 0;
        }
        assertTrue(drawn);
        // A list's last item needs no trailing comma.
        assertEquals(2, new ListBox("list", "a,b", 0, 0, 100, 100).count);
    }

    @Test
    public void b_helpPagesForwardAndBack() throws Exception {
        choose(2);
        Emu.waitForPage("/uidata/help.uid");
        assertEquals("1/2", counter());
        // Help has two pages: DOWN goes forward, UP goes back, and RIGHT_SOFT returns to the menu.
        Emu.key(Emu.DOWN);
        assertEquals("2/2", counter());
        Emu.shot("help");
        Emu.key(Emu.UP);
        assertEquals("1/2", counter());
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitForPage("/uidata/menu.uid");
    }

    @Test
    public void c_settingsTurnMusicOffAndOn() throws Exception {
        choose(3);
        Emu.waitForPage("/uidata/option.uid");
        // The second option with LEFT_SOFT applies music off, leaving volume 0.
        Emu.keys(Emu.DOWN, Emu.LEFT_SOFT);
        Emu.waitForPage("/uidata/menu.uid");
        assertEquals(0, SoundManager.volume);
        choose(3);
        Emu.waitForPage("/uidata/option.uid");
        // On reopening, the settings page still focuses the option chosen last time.
        assertEquals(1, game.uiDialog.pageWidgets[0].selectedIndex);
        Emu.keys(Emu.UP, Emu.LEFT_SOFT);
        Emu.waitForPage("/uidata/menu.uid");
        assertEquals(5, SoundManager.volume);
        // The right soft key leaves without applying.
        choose(3);
        Emu.keys(Emu.DOWN, Emu.RIGHT_SOFT);
        Emu.waitForPage("/uidata/menu.uid");
        assertEquals(5, SoundManager.volume);
    }

    @Test
    public void d_aboutShowsTheCredits() throws Exception {
        choose(4);
        Emu.waitForPage("/uidata/about.uid");
        assertTrue(counter().startsWith("1/"));
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitForPage("/uidata/menu.uid");
    }

    @Test
    public void e_moreGamesDownloadsAndComesBack() throws Exception {
        // RIGHT_SOFT on the title menu opens PromoCanvas. RIGHT and LEFT_SOFT start a download
        // whose request must name APP_ID_2. RIGHT_SOFT leaves, and the game must return unpaused.
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitForScreen(PromoCanvas.class);
        Emu.keys(Emu.RIGHT, Emu.LEFT_SOFT);
        assertTrue(Emu.requests.toString(), Emu.requests.get(Emu.requests.size() - 1).contains("resId=APP_ID_2"));
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitFor("the game canvas", new Callable<Boolean>() {
            public Boolean call() {
                return Emu.current() == GameCanvas.getInstance();
            }
        });
        assertTrue(Emu.page("/uidata/menu.uid"));
        assertFalse(game.paused);
    }

    @Test
    public void f_gameCentreOpensTheJadUrl() throws Exception {
        choose(6);
        // The last recorded request must be the game centre address that the emulator serves as
        // the JAD's value.
        assertEquals("http://localhost:8080/gamecenter", Emu.requests.get(Emu.requests.size() - 1));
        assertTrue(Emu.page("/uidata/menu.uid"));
    }

    @Test
    public void g_exitAsksThenEnds() throws Exception {
        // LEFT_SOFT cancels the exit question back to the menu. RIGHT_SOFT confirms it, and the
        // test waits until the emulator no longer holds this MIDlet as current.
        choose(5);
        Emu.waitForPage("/uidata/shifoukuang2.uid");
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitForPage("/uidata/menu.uid");
        choose(5);
        Emu.waitForPage("/uidata/shifoukuang2.uid");
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitFor("the MIDlet to end", new Callable<Boolean>() {
            public Boolean call() {
                return MIDletBridge.getCurrentMIDlet() != GameMIDlet.getInstance();
            }
        });
        assertNotSame(GameMIDlet.getInstance(), MIDletBridge.getCurrentMIDlet());
    }
}
