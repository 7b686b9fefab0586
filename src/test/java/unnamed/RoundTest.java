package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A round of the first stage from its scene menu to the result, with fixed hands, from
 * GameMIDlet and the phone's keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoundTest {

    static DoudizhuGame game;

    @BeforeClass
    public static void toTheFirstScene() throws Exception {
        game = Emu.start(false);
        Emu.newGameToTheFirstScene();
    }

    static int tile(int rank, int suit) {
        return rank >= 16 ? rank : 18 * suit + rank;
    }

    /**
     * During the deal, gives the player a 3, Q, K, A in all suits, three 2s and the small joker
     * (the bottom cards are the last 2, the big joker and a J), and each computer pairs of 4 to 10
     * with 3s and Js: only the player holds bombs (see playerStrong).
     */
    static void dealFixedHands() throws Exception {
        awaitDeal();
        Emu.betweenFrames();
        int[][] hands = new int[3][];
        hands[0] = new int[] {tile(3, 0), 16, tile(15, 0), tile(15, 1), tile(15, 2)};
        hands[1] = new int[] {tile(3, 1), tile(3, 2), tile(11, 1)};
        hands[2] = new int[] {tile(3, 3), tile(11, 2), tile(11, 3)};
        for (int rank = 12; rank <= 14; rank++) {
            for (int suit = 0; suit < 4; suit++) {
                hands[0] = TileRuns.concatSorted(hands[0], new int[] {tile(rank, suit)});
            }
        }
        for (int rank = 4; rank <= 10; rank++) {
            hands[1] = TileRuns.concatSorted(hands[1], new int[] {tile(rank, 0), tile(rank, 1)});
            hands[2] = TileRuns.concatSorted(hands[2], new int[] {tile(rank, 2), tile(rank, 3)});
        }
        for (int s = 0; s < 3; s++) {
            game.table.players[s].hand = hands[playerStrong ? s : (s + 1) % 3];
        }
        game.table.bottomTiles = new int[] {tile(11, 0), tile(15, 3), 17};
    }

    /** When false, the first computer gets the player's hand and the player the second's. */
    static boolean playerStrong = true;

    /** Waits for the deal. */
    static void awaitDeal() throws Exception {
        Emu.waitFor("the deal", new Callable<Boolean>() {
            public Boolean call() {
                return game.subPhase == 9;
            }
        });
    }

    /** Bids three on whichever bid page comes up. */
    static void bidThree() throws Exception {
        Emu.waitFor("the bid page", new Callable<Boolean>() {
            public Boolean call() {
                return game.subPhase == 11 && game.table.turn == 0 && game.uiDialog.activePageCount == 1;
            }
        });
        for (int i = 0; i < 2 - game.table.bestScore; i++) {
            Emu.key(Emu.RIGHT);
        }
        Emu.key(Emu.FIRE);
    }

    static Bot me() {
        return game.table.players[0];
    }

    /** Waits for the player's turn (nothing shown or spoken any more), or the round's end. */
    static boolean awaitTurn() throws Exception {
        Emu.waitFor("the player's turn", new Callable<Boolean>() {
            public Boolean call() {
                if (game.talkDelay > 0) {
                    bubble = game.talkDialogs[game.talkerIndex].pageWidgets[0].findItem("textbox0").text;
                }
                return game.table.declared || game.subPhase == 15 && game.table.currentSeat == 0
                    && game.effectSprite == null && game.talkDelay == 0 && game.talkQueue.size == 0
                    && me().phase == 1;
            }
        });
        return !game.table.declared;
    }

    static String bubble;

    /** Moves the cursor to card i (the left key moves towards higher indexes) and toggles it. */
    static void pick(final int i) throws Exception {
        for (int n = 0; me().cursor != i; n++) {
            assertTrue("the cursor is stuck", n < 25);
            Emu.key(me().cursor < i ? Emu.LEFT : Emu.RIGHT);
        }
        final int picked = me().claimed[i];
        Emu.key(Emu.DOWN);
        Emu.waitFor("the card to toggle", new Callable<Boolean>() {
            public Boolean call() {
                return me().claimed[i] != picked;
            }
        });
    }

    /** Presses 5 and waits until the play is made or refused. */
    static void play() throws Exception {
        final int before = me().hand.length;
        Emu.key(Emu.FIRE);
        Emu.waitFor("the play", new Callable<Boolean>() {
            public Boolean call() {
                return me().hand.length < before || Emu.page("/uidata/tishikuang.uid");
            }
        });
    }

    /** Plays the lowest card when leading and the highest when answering, to the result page. */
    static void playToTheResult() throws Exception {
        for (int turn = 0; turn < 40 && awaitTurn(); turn++) {
            boolean leading = game.table.bestSeat == 0;
            if (me().countClaimed() == 0) {
                pick(leading ? 0 : me().hand.length - 1);
            }
            play();
            if (Emu.page("/uidata/tishikuang.uid")) {
                // Refused: clear the pick with the right soft key, then pass.
                Emu.key(Emu.FIRE);
                awaitTurn();
                Emu.key(Emu.RIGHT_SOFT);
                Emu.waitFor("the pick to clear", new Callable<Boolean>() {
                    public Boolean call() {
                        return me().phase == 1 && me().countClaimed() == 0;
                    }
                });
                Emu.key(Emu.FIRE);
                Emu.waitForPage("/uidata/shifoukuang.uid");
                Emu.key(Emu.FIRE);
            }
        }
        Emu.waitForPage("/uidata/jieguo.uid");
        Emu.waitFor("the bubbles to end", new Callable<Boolean>() {
            public Boolean call() {
                return game.talkDelay == 0 && game.talkQueue.size == 0;
            }
        });
    }

    /**
     * From the scene menu: 斗地主, the task page if the stage has tasks, no items, the fixed deal
     * and a bid of three, to the player's first turn.
     */
    static void startRound() throws Exception {
        Emu.select(2, Emu.DOWN);
        Emu.key(Emu.FIRE);
        Emu.waitFor("the task page or the item question", new Callable<Boolean>() {
            public Boolean call() {
                return Emu.page("/uidata/renwutishikuang.uid") || Emu.page("/uidata/shifoukuang.uid");
            }
        });
        if (Emu.page("/uidata/renwutishikuang.uid")) {
            Emu.key(Emu.LEFT_SOFT);
            Emu.waitForPage("/uidata/shifoukuang.uid");
        }
        Emu.keys(Emu.RIGHT, Emu.FIRE);
        dealFixedHands();
        Emu.key(Emu.RIGHT_SOFT);
        bidThree();
        awaitTurn();
    }

    @Test
    public void a_aRoundThePlayerWinsEndsOnTheResultAndIsSaved() throws Exception {
        int money = game.scores[8];
        startRound();
        assertEquals(0, game.table.landlordSeat);
        assertEquals(20, me().hand.length);

        // A picked card stays picked; a 3 with a J is refused with its notice.
        pick(0);
        assertEquals(1, me().claimed[0]);
        pick(1);
        play();
        assertTrue(Emu.widget("textbox0").text.startsWith("错误的牌型！"));
        Emu.key(Emu.FIRE);
        assertTrue(awaitTurn());
        assertEquals(20, me().hand.length);
        assertEquals(1, me().claimed[0]);
        pick(1);
        play();

        playToTheResult();
        Emu.shot("result");
        assertEquals(0, game.table.bestSeat);
        assertTrue(game.scores[8] > money);
        assertEquals(game.scores[8], ByteUtils.bytesToInts(new DataStore("doudizhu").readRecord(2))[8]);
        assertTrue(bubble, bubble != null && bubble.length() > 0);
    }

    @Test
    public void b_theDoneTaskFinishesTheStageAndStageSelectMovesOn() throws Exception {
        assertEquals(1, game.discardPile.size);
        assertEquals(0, game.playHistory.size);
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitForPage("/uidata/renwutishikuang.uid");
        assertTrue(Emu.widget("textbox0").text.contains("(已完成)"));
        assertEquals(0x32f8c2, Emu.widget("textbox0").textColor);
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitForPage("/uidata/stageselect.uid");
        assertTrue((game.flagBits[0] & 64) != 0);
        assertEquals(1, game.uiDialog.pageWidgets[0].selectedIndex);
    }

    @Test
    public void c_whenAllThreePassTheBidComesBackToThePlayer() throws Exception {
        Emu.key(Emu.FIRE);
        Emu.introToTheSceneMenu();
        Emu.keys(Emu.DOWN, Emu.DOWN, Emu.FIRE);
        Emu.waitForPage("/uidata/renwutishikuang.uid");
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitForPage("/uidata/shifoukuang.uid");
        Emu.keys(Emu.RIGHT, Emu.FIRE);
        dealFixedHands();
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitForPage("/uidata/bujiao0fen.uid");
        Emu.keys(Emu.RIGHT, Emu.RIGHT, Emu.RIGHT, Emu.FIRE);
        bidThree();
        assertTrue(awaitTurn());
        assertEquals(0, game.table.landlordSeat);
    }
}
