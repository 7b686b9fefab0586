/*
 * Drives a fresh game through the emulator's key presses, from the name form and intro, through
 * stage select, into the first stage's dialogue and scene menu, and back out to the menu. All
 * tests share one game, started once without music, and run in name order. Each test begins on the
 * page the previous one left, so running one alone or reordering them breaks the chain.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new game from the first launch: the name form, the intro, stage select and the first stage's
 * story, from GameMIDlet and the phone's keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {

    /**
     * Shared by every test and set once, by startWithoutMusic, before any of them runs.
     */
    static DoudizhuGame game;

    @BeforeClass
    public static void startWithoutMusic() throws Exception {
        // The false argument goes with the zero volume that the first test checks.
        game = Emu.start(false);
    }

    static String text() {
        // The box id comes from the game at each call, so the text follows whichever box is active
        // at the time.
        return Emu.widget(game.activeBoxId).text;
    }

    @Test
    public void a_newGameAsksForANameAndShowsTheIntro() throws Exception {
        assertEquals(0, SoundManager.volume);
        assertEquals(0, game.uiDialog.pageWidgets[0].selectedIndex);
        Emu.key(Emu.FIRE);
        // An empty name keeps the name form on screen; only "Tom" moves on to the canvas, and
        // later greetings quote that name.
        Emu.enterName("");
        assertTrue(Emu.current() instanceof NameEntryForm);
        Emu.enterName("Tom");
        assertSame(GameCanvas.getInstance(), Emu.current());
        assertEquals("Tom", game.playerName);
        Emu.waitForPage("/uidata/instr.uid");
        assertTrue(text().contains("繁华的城市"));
        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/stageselect.uid");
    }

    @Test
    public void b_stageSelectMovesTheMarkerAndEntersAStage() throws Exception {
        assertEquals(0, game.uiDialog.pageWidgets[0].selectedIndex);
        Emu.key(Emu.DOWN);
        assertEquals(1, game.uiDialog.pageWidgets[0].selectedIndex);
        // The marker sprite is centred on label11: its x equals label11's originX plus half its
        // boxWidth.
        assertEquals(Emu.widget("label11").originX + Emu.widget("label11").boxWidth / 2, game.sprites[0].x);
        // UP goes back to entry 0 before FIRE, so the first stage is entered, as roundIndex 0
        // confirms.
        Emu.keys(Emu.UP, Emu.FIRE);
        Emu.waitForPage("/uidata/duihuakuang.uid");
        assertEquals(0, game.roundIndex);
        assertTrue(text(), text().contains("欢迎来到游泳池！我是郑允儿。Tom，"));
    }

    @Test
    public void c_theIntroPagesItsLinesAndBranchesOnTheSixWayChoice() throws Exception {
        Emu.key(Emu.FIRE);
        assertTrue(text(), text().contains("好啊，郑允儿"));
        Emu.key(Emu.FIRE);
        assertTrue(text(), text().contains("我是索菲亚"));
        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/selectdialog6.uid");
        // One step RIGHT on the six-way choice picks the option whose reply is checked next.
        Emu.keys(Emu.RIGHT, Emu.FIRE);
        Emu.waitForPage("/uidata/duihuakuang.uid");
        assertTrue(text(), text().contains("你选了索菲亚"));
        Emu.key(Emu.FIRE);
        assertTrue(text(), text().contains("获得道具：炸弹"));
        // Two '0' presses end the dialogue and reach the scene menu, where the owners, counts and
        // card list are then checked.
        Emu.keys('0', '0');
        Emu.waitForPage("/uidata/inselect.uid");
        assertEquals(0, game.itemOwners[0]);
        assertEquals(1, game.itemCounts[2]);
        assertEquals(1, game.playerCards.size);
    }

    /** Talks once and picks choice k of the two-way question; returns the reply. */
    static String talk(int choice) throws Exception {
        // The helper starts and ends on the scene menu, so it can be called twice in a row; a
        // choice of 1 presses DOWN once, and any other value keeps the first option.
        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/duihuakuang.uid");
        assertTrue(text(), text().startsWith("Tom，今天手气怎么样"));
        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/selectdialog2.uid");
        if (choice == 1) {
            Emu.key(Emu.DOWN);
        }
        Emu.key('0');
        Emu.waitForPage("/uidata/duihuakuang.uid");
        String reply = text();
        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/inselect.uid");
        return reply;
    }

    @Test
    public void d_talkTakesEachBranchOfTheTwoWayChoice() throws Exception {
        assertTrue(talk(0).contains("口气不小嘛"));
        assertTrue(talk(1).contains("我会温柔一点的"));
    }

    @Test
    public void e_theProfileOpensAndCloses() throws Exception {
        Emu.keys(Emu.DOWN, Emu.FIRE);
        Emu.waitForPage("/uidata/ziliao.uid");
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitForPage("/uidata/inselect.uid");
    }

    @Test
    public void f_leavingGoesBackToStageSelectAndItsRightSoftToTheMenu() throws Exception {
        // Three DOWNs from the first scene-menu entry reach the leave entry.
        Emu.keys(Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE);
        Emu.waitForPage("/uidata/stageselect.uid");
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitForPage("/uidata/menu.uid");
        assertEquals(1, game.uiDialog.pageWidgets[0].selectedIndex);
    }
}
