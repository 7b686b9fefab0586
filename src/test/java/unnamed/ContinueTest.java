package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Continue loads the save an earlier start of the game wrote; a new game over a save asks first.
 * The earlier start runs in its own JVM (main below), with the record stores in files under a
 * user.home of its own.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContinueTest {

    static final File HOME = new File("target/continue-home").getAbsoluteFile();

    static DoudizhuGame game;

    /** The earlier start: a new game as Tom through the first stage's intro, then exit. */
    public static void main(String[] args) throws Exception {
        System.setProperty("user.home", HOME.getPath());
        Emu.rms = "file";
        Emu.start(false);
        Emu.newGameToTheFirstScene();
        Emu.keys(Emu.UP, Emu.FIRE);
        Emu.waitForPage("/uidata/stageselect.uid");
        System.exit(0);
    }

    @BeforeClass
    public static void continueAfterAnEarlierStart() throws Exception {
        delete(HOME);
        Process earlier = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-Djava.awt.headless=true", "-Djad=" + System.getProperty("jad"),
            "-cp", System.getProperty("java.class.path"), ContinueTest.class.getName())
            .inheritIO().start();
        assertEquals(0, earlier.waitFor());
        System.setProperty("user.home", HOME.getPath());
        Emu.rms = "file";
        game = Emu.start(false);
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    @Test
    public void a_continueLoadsTheSave() throws Exception {
        assertEquals(1, game.uiDialog.pageWidgets[0].selectedIndex);
        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/instr.uid");
        assertTrue(Emu.current() == GameCanvas.getInstance());
        assertEquals("Tom", game.playerName);
        assertEquals(0, game.itemOwners[0]);
        assertEquals(1, game.itemCounts[2]);
        assertEquals(-1, game.itemOwners[1]);
        assertEquals(1, game.playerCards.size);
        assertEquals(80, game.scores[8]);
        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/stageselect.uid");
        assertEquals(0, game.uiDialog.pageWidgets[0].selectedIndex);
        // The intro has ended for good: the stage opens on its scene menu.
        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/inselect.uid");
        Emu.keys(Emu.UP, Emu.FIRE);
        Emu.waitForPage("/uidata/stageselect.uid");
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitForPage("/uidata/menu.uid");
    }

    @Test
    public void b_aNewGameOverTheSaveAsksFirst() throws Exception {
        Emu.key(Emu.UP);
        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/shifoukuang2.uid");
        assertTrue(Emu.widget("textbox0").text.startsWith("删除存档"));
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitForPage("/uidata/menu.uid");
        assertEquals("Tom", game.playerName);
        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/shifoukuang2.uid");
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitForScreen(NameEntryForm.class);
        assertEquals(-1, game.itemOwners[0]);
        assertEquals(0, game.playerCards.size);
    }

    @Test
    public void c_aSavedListOfAnyLengthReadsBack() {
        int[][] list = {new int[40000]};
        byte[] saved = ByteUtils.packIntArrays(list);
        assertEquals(40000, ByteUtils.readIntArrays(saved, null, new int[] {0})[0].length);
    }
}
