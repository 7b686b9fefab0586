/*
 * Drives the game through emulated key presses in name order, so each test begins on the page
 * where the one before it stopped. Test a ends on the title menu, b starts from it and leaves the
 * shop on the scene menu, c plays a round from there, and d pauses that round. The one game handle
 * is set in the class setup. toPlay lends it to RoundTest so that RoundTest's deal, bid and turn
 * helpers can run here.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import main.GameMIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Items before the deal and in play, the shop, the pause menu and an interruption, from
 * GameMIDlet and the phone's keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemsTest {

    /**
     * Set once in the class setup and shared by every test, because each test carries on from the
     * previous test's page.
     */
    static DoudizhuGame game;

    @BeforeClass
    public static void toTheFirstScene() throws Exception {
        // The flag is the one MainMenuTest passes as true to start with music.
        game = Emu.start(false);
        Emu.newGameToTheFirstScene();
    }

    /**
     * The topmost open page; tests read its selectedIndex to learn which button of a yes/no dialog
     * has focus.
     */
    static Component top() {
        return game.uiDialog.pageWidgets[game.uiDialog.activePageCount - 1];
    }

    /**
     * Text of the page's textbox0, which holds the message of the notice and question dialogs.
     */
    static String notice() {
        return Emu.widget("textbox0").text;
    }

    /** From the scene menu: 斗地主, past the task page, to the pre-deal question. */
    static void toThePreDealQuestion() throws Exception {
        Emu.select(2, Emu.DOWN);
        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/renwutishikuang.uid");
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitForPage("/uidata/shifoukuang.uid");
    }

    /**
     * Copies the handle first because awaitDeal, bidThree and awaitTurn read RoundTest.game, not
     * this class's field.
     */
    static void toPlay() throws Exception {
        RoundTest.game = game;
        RoundTest.awaitDeal();
        // The same key RoundTest.startRound presses after the deal and before bidding.
        Emu.key(Emu.RIGHT_SOFT);
        RoundTest.bidThree();
        RoundTest.awaitTurn();
    }

    @Test
    public void a_aLockedItemAndThePauseMenu() throws Exception {
        toThePreDealQuestion();
        Emu.key(Emu.FIRE);
        // Answering the question with 5 opens the pre-deal item page; RoundTest presses RIGHT
        // first to decline it.
        Emu.waitForPage("/uidata/fapaiqiandaoju.uid");
        // In the first scene the second pre-deal item is locked, so choosing it shows a notice
        // that returns to this page.
        assertEquals("未开启1", Emu.widget("button1").label);
        Emu.keys(Emu.RIGHT, Emu.FIRE);
        Emu.waitForPage("/uidata/tishikuang.uid");
        assertTrue(notice(), notice().startsWith("该道具还没有开启"));
        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/fapaiqiandaoju.uid");
        Emu.key(Emu.RIGHT_SOFT);
        toPlay();

        Emu.key(Emu.LEFT_SOFT);
        Emu.waitForPage("/uidata/menuselect.uid");
        // Opening the pause menu sets waiting; choosing its first entry at 85 clears it again.
        assertTrue(game.waiting);
        // The cursor is not reset when the task page and the shop come back here, so one DOWN
        // moves from entry 1 to 2 and two UPs from 2 reach entry 0.
        Emu.keys(Emu.DOWN, Emu.FIRE);
        Emu.waitForPage("/uidata/renwutishikuang.uid");
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitForPage("/uidata/menuselect.uid");
        Emu.keys(Emu.DOWN, Emu.FIRE);
        Emu.waitForPage("/uidata/daojvsell.uid");
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitForPage("/uidata/menuselect.uid");
        Emu.keys(Emu.UP, Emu.UP, Emu.FIRE);
        Emu.waitForPage("/uidata/mainmenu.uid");
        assertFalse(game.waiting);
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitForPage("/uidata/menuselect.uid");
        // UP from the first entry reaches the one that asks about returning to the main menu.
        // RIGHT_SOFT confirms it and leaves the title menu, where test b starts.
        Emu.keys(Emu.UP, Emu.FIRE);
        Emu.waitForPage("/uidata/shifoukuang2.uid");
        assertTrue(notice().startsWith("返回主菜单"));
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitForPage("/uidata/menu.uid");
    }

    @Test
    public void b_theShopBuysCancelsAndOffersGoldWhenTooPoor() throws Exception {
        // Continue, and unlock the other items through the intros of stages 1 to 3.
        Emu.key(Emu.FIRE);
        // 5 on the title menu's first entry leads through the instructions to stage select.
        Emu.waitForPage("/uidata/instr.uid");
        Emu.key(Emu.FIRE);
        // After each intro, UP and 5 on the scene menu return to stage select, so every pass
        // begins there.
        for (int stage = 1; stage <= 3; stage++) {
            Emu.waitForPage("/uidata/stageselect.uid");
            Emu.select(stage, Emu.DOWN);
            Emu.key(Emu.FIRE);
            Emu.introToTheSceneMenu();
            Emu.keys(Emu.UP, Emu.FIRE);
        }
        Emu.waitForPage("/uidata/stageselect.uid");
        for (int i = 0; i < 8; i++) {
            assertEquals(0, game.itemOwners[i]);
        }
        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/inselect.uid");
        Emu.keys(Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE);
        Emu.waitForPage("/uidata/daojvsell.uid");
        // Button 0 sells item 0. scores[8] holds the gold, the value RoundTest checks against the
        // saved record.
        assertEquals("购买0", Emu.widget("button0").label);
        int money = game.scores[8];

        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/shifoukuang.uid");
        // The right button cancels: gold is unchanged and the item count stays at 1.
        Emu.keys(Emu.RIGHT, Emu.FIRE);
        Emu.waitForPage("/uidata/daojvsell.uid");
        assertEquals(money, game.scores[8]);
        assertEquals(1, game.itemCounts[0]);
        // Buys while the gold covers item 0's price, at most 20 times, and each buy must take
        // exactly that price. The dialog may open on either button, so LEFT is pressed only when
        // focus is off button 0, the one that buys.
        for (int i = 0; game.scores[8] >= game.itemDefaults[0] && i < 20; i++) {
            money = game.scores[8];
            Emu.key(Emu.FIRE);
            Emu.waitForPage("/uidata/shifoukuang.uid");
            if (top().selectedIndex != 0) {
                Emu.key(Emu.LEFT);
            }
            Emu.key(Emu.FIRE);
            Emu.waitForPage("/uidata/daojvsell.uid");
            assertEquals(money - game.itemDefaults[0], game.scores[8]);
        }
        int bombs = game.itemCounts[0];
        money = game.scores[8];

        // The gold is now below the price, so the buy becomes a notice that leads to the SMS page.
        // The failed purchase leaves gold and count as they were.
        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/tishikuang.uid");
        assertTrue(notice().startsWith("您的金钱不足"));
        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/sms.uid");
        SmsTest.failToBuy(4);
        assertEquals(money, game.scores[8]);
        assertEquals(bombs, game.itemCounts[0]);

        // The last 20 gold buys a peek; broke, the scene offers 1000 gold, which fails.
        Emu.waitForPage("/uidata/daojvsell.uid");
        Emu.select(3, Emu.RIGHT);
        assertEquals("购买3", Emu.widget("button3").label);
        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/shifoukuang.uid");
        if (top().selectedIndex != 0) {
            Emu.key(Emu.LEFT);
        }
        Emu.key(Emu.FIRE);
        // Read right after 5, before the SMS page appears, so the gold is already spent.
        assertEquals(0, game.scores[8]);
        Emu.waitForPage("/uidata/sms.uid");
        SmsTest.failToBuy(1);
        Emu.waitForPage("/uidata/daojvsell.uid");
        assertEquals(0, game.scores[8]);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitForPage("/uidata/inselect.uid");
    }

    /** Waits for the notice, lets its effect end and presses 5. */
    static void acknowledge(String text) throws Exception {
        // The notice must be on top and show the expected text before the wait and the key.
        Emu.waitForPage("/uidata/tishikuang.uid");
        assertTrue(notice(), notice().startsWith(text));
        // A null dialogSprite is taken as the end of the effect; the 5 press comes only after it.
        Emu.waitFor("the effect", new Callable<Boolean>() {
            public Boolean call() {
                return game.dialogSprite == null;
            }
        });
        Emu.key(Emu.FIRE);
    }

    /** In the player's turn: the 0 key, then item i's button (items 2 to 7 are buttons 0 to 5). */
    static void useItem(int item) throws Exception {
        RoundTest.awaitTurn();
        Emu.key('0');
        Emu.waitForPage("/uidata/daojvuse.uid");
        // Focus moves with RIGHT to button item−2. For example, item 6 is button 4, labelled
        // "使用6".
        Emu.select(item - 2, Emu.RIGHT);
        assertEquals("使用" + item, Emu.widget("button" + (item - 2)).label);
        Emu.key(Emu.FIRE);
    }

    /**
     * Returns -1 when the tile is absent; the swap check relies on this to show the given tile
     * left the hand.
     */
    static int indexOf(int[] hand, int tile) {
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] == tile) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A tile is 18·suit+rank, so tile % 18 gives its rank, and the jokers 16 and 17 stay their own
     * ranks. For example, 39 = 18·2+3 counts as rank 3.
     */
    static int count(int[] hand, int rank) {
        int n = 0;
        for (int i = 0; i < hand.length; i++) {
            n += hand[i] % 18 == rank ? 1 : 0;
        }
        return n;
    }

    @Test
    public void c_eachItemKindIsUsed() throws Exception {
        toThePreDealQuestion();
        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/fapaiqiandaoju.uid");
        // The bomb was bought in test b. The rocket, on button 1, was unlocked by the stage
        // intros.
        Emu.key(Emu.FIRE);
        acknowledge("您使用了道具炸弹");
        Emu.waitForPage("/uidata/fapaiqiandaoju.uid");
        Emu.keys(Emu.RIGHT, Emu.FIRE);
        acknowledge("您使用了道具火箭");
        toPlay();
        final Bot me = game.table.players[0];
        // Holds when the hand has both jokers. The next line asks for four tiles of the rank that
        // table.wallSlots[1] names.
        assertEquals(1, count(me.hand, 16) + count(me.hand, 17) - 1);
        assertEquals(4, count(me.hand, game.table.wallSlots[1] % 18));

        int doubles = game.itemCounts[2];
        useItem(2);
        acknowledge("您使用了道具双倍");
        Emu.waitForPage("/uidata/daojvuse.uid");
        Emu.key(Emu.RIGHT_SOFT);
        // After a double, settlement[0][3] is 1 and one double fewer is owned.
        assertEquals(1, game.table.settlement[0][3]);
        assertEquals(doubles - 1, game.itemCounts[2]);
        // None left: the notice leads to the shop.
        useItem(2);
        Emu.waitForPage("/uidata/tishikuang.uid");
        assertTrue(notice().startsWith("您没有购买该道具"));
        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/daojvsell.uid");
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitForPage("/uidata/daojvuse.uid");
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitForPage("/uidata/mainmenu.uid");

        useItem(4);
        acknowledge("您使用了道具封技");
        Emu.waitForPage("/uidata/daojvuse.uid");
        Emu.key(Emu.RIGHT_SOFT);
        // Item 4 locks both computer seats.
        assertTrue(game.table.players[1].locked && game.table.players[2].locked);

        useItem(3);
        Emu.waitForPage("/uidata/mainmenu.uid");
        // While item 3 shows, pendingAction is 2; pressing 5 ends it and sets -1.
        assertEquals(2, game.pendingAction);
        Emu.key(Emu.FIRE);
        assertEquals(-1, game.pendingAction);

        final int cards = me.hand.length;
        useItem(6);
        Emu.waitFor("the discard", new Callable<Boolean>() {
            public Boolean call() {
                return me.stage == 1;
            }
        });
        // The discard waits for one picked card; 5 then removes it, shrinking the hand by one and
        // clearing pendingAction.
        Emu.key(Emu.DOWN);
        Emu.waitFor("the card to be picked", new Callable<Boolean>() {
            public Boolean call() {
                return me.countClaimed() == 1;
            }
        });
        Emu.key(Emu.FIRE);
        Emu.waitFor("the card to go", new Callable<Boolean>() {
            public Boolean call() {
                return me.hand.length == cards - 1 && game.pendingAction == -1;
            }
        });

        useItem(7);
        Emu.waitFor("the swap", new Callable<Boolean>() {
            public Boolean call() {
                return me.rankStage == 1;
            }
        });
        // The test expects the card under the cursor to be card 0, so hand[0] is the card given
        // away.
        final int given = me.hand[0];
        Emu.key(Emu.DOWN);
        Emu.waitFor("the card to be picked", new Callable<Boolean>() {
            public Boolean call() {
                return me.selection != null;
            }
        });
        Emu.key(Emu.RIGHT);
        Emu.waitFor("the next rank", new Callable<Boolean>() {
            public Boolean call() {
                return me.rankIndex == 1;
            }
        });
        final int rank = me.ranks[me.rankIndex];
        final int ofRank = count(me.hand, rank);
        Emu.key(Emu.FIRE);
        Emu.waitFor("the swap to end", new Callable<Boolean>() {
            public Boolean call() {
                return game.pendingAction == -1;
            }
        });
        assertEquals(cards - 1, me.hand.length);
        assertEquals(-1, indexOf(me.hand, given));
        // A swap keeps the size, removes the given tile and adds one tile of the chosen rank. For
        // example, giving a 5 for a 9 with two 9s held leaves three 9s. Giving a 9 for a 9 leaves
        // the count unchanged.
        assertEquals(ofRank + (rank == given % 18 ? 0 : 1), count(me.hand, rank));

        useItem(5);
        Emu.waitForPage("/uidata/mainmenu.uid");
        // pendingAction is 3 after item 5, and it must be -1 again once the player has played and
        // both computers have passed.
        assertEquals(3, game.pendingAction);
        RoundTest.awaitTurn();
        // The swap keeps its picked card picked.
        if (me.claimed[0] == 0) {
            RoundTest.pick(0);
        }
        RoundTest.play();
        Emu.waitFor("both others to pass", new Callable<Boolean>() {
            public Boolean call() {
                // A playLog entry whose [0] is -1 is a pass, so the last two entries are the
                // computers' passes before the turn returns to seat 0.
                return game.table.playLog.size >= 3 && game.table.currentSeat == 0
                    && game.table.playLog.get(game.table.playLog.size - 1)[0] == -1
                    && game.table.playLog.get(game.table.playLog.size - 2)[0] == -1;
            }
        });
        assertEquals(-1, game.pendingAction);
    }

    @Test
    public void d_aHiddenGamePausesAndTheRightSoftKeyResumes() throws Exception {
        final Display display = Display.getDisplay(GameMIDlet.getInstance());
        // Showing another screen hides the canvas, and the game must mark itself paused.
        display.setCurrent(new Form("来电"));
        Emu.waitFor("the game to pause", new Callable<Boolean>() {
            public Boolean call() {
                return game.paused;
            }
        });
        display.setCurrent(GameCanvas.getInstance());
        Emu.waitFor("the game canvas", new Callable<Boolean>() {
            public Boolean call() {
                return display.getCurrent() == GameCanvas.getInstance();
            }
        });
        // Gives frames time to paint for the screenshot. The assertion after it requires that
        // showing the canvas again does not lift the pause; only RIGHT_SOFT does.
        Thread.sleep(300);
        Emu.shot("paused");
        assertTrue(game.paused);
        Emu.key(Emu.RIGHT_SOFT);
        assertFalse(game.paused);
    }
}
