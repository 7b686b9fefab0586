package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The trial: three finished rounds, then every stage opens with the trial-over offer, which
 * fails on the emulator and leads back to stage select. Only a payment reported by the tests
 * themselves unlocks the game; then item uses stay at one a round, with offers for more.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrialTest {

    static DoudizhuGame game;

    @BeforeClass
    public static void toTheFirstScene() throws Exception {
        game = Emu.start(false);
        RoundTest.game = game;
        Emu.newGameToTheFirstScene();
    }

    /** A round won with the fixed hands, then the result and the task page left. */
    static void winARound(int uses) throws Exception {
        RoundTest.startRound();
        assertEquals(uses, game.usesLeft);
        RoundTest.playToTheResult();
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitForPage("/uidata/renwutishikuang.uid");
        Emu.key(Emu.LEFT_SOFT);
    }

    /** From stage select: the selected stage. */
    static void enterTheStage() throws Exception {
        Emu.waitForPage("/uidata/stageselect.uid");
        Emu.key(Emu.FIRE);
    }

    @Test
    public void a_afterThreeRoundsTheTrialOfferFailsBackToStageSelect() throws Exception {
        for (int round = 1; round <= 3; round++) {
            winARound(3);
            assertEquals(round, game.smsFlags[0]);
            if (round < 3) {
                enterTheStage();
                Emu.introToTheSceneMenu();
            }
        }
        // The third result restarts the stage, which opens on the offer.
        Emu.waitForPage("/uidata/sms.uid");
        SmsTest.failToBuy(0);
        Emu.waitForPage("/uidata/stageselect.uid");
        assertEquals(3, game.smsFlags[0]);

        // Refusing it (right soft on the offer) leads back too.
        enterTheStage();
        Emu.waitForPage("/uidata/sms.uid");
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitForPage("/uidata/stageselect.uid");
    }

    @Test
    public void b_aPaymentReportedByTheTestsUnlocksTheGame() throws Exception {
        int money = game.scores[8];
        enterTheStage();
        Emu.waitForPage("/uidata/sms.uid");
        game.netLink.onSendResult(true);
        assertTrue(SmsTest.text().startsWith(GameConfig.getInstance().purchaseResultTexts[0].substring(0, 4)));
        assertEquals(-1, game.smsFlags[0]);
        Emu.key(Emu.RIGHT_SOFT);
        // The stage whose task was done before the offer now ends; the next one is open.
        Emu.waitForPage("/uidata/stageselect.uid");
        assertEquals(money + 20, game.scores[8]);
        assertEquals(-1, new DataStore("doudizhu_sms").readRecord(1)[0]);
        assertEquals(3, game.uiDialog.pageWidgets[0].selectedIndex);
        enterTheStage();
        Emu.introToTheSceneMenu();

        // One use per item and round now; a second offers three uses, which fails.
        RoundTest.playerStrong = false;
        RoundTest.startRound();
        assertEquals(1, game.usesLeft);
        ItemsTest.game = game;
        ItemsTest.useItem(2);
        ItemsTest.acknowledge("您使用了道具双倍");
        Emu.waitForPage("/uidata/daojvuse.uid");
        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/tishikuang.uid");
        assertTrue(SmsTest.text().startsWith("双倍道具使用次数已达上限1次"));
        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/sms.uid");
        SmsTest.failToBuy(3);
        Emu.waitForPage("/uidata/daojvuse.uid");
        assertEquals(1, game.usesLeft);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitForPage("/uidata/mainmenu.uid");

        // A lost round leaves the task open: the task page offers to pass it, which fails.
        RoundTest.playToTheResult();
        assertTrue(game.table.bestSeat != 0);
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitForPage("/uidata/renwutishikuang.uid");
        assertEquals("0键离开", Emu.widget("label17").text);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitForPage("/uidata/sms.uid");
        SmsTest.failToBuy(2);
        Emu.waitForPage("/uidata/renwutishikuang.uid");
        assertEquals(1, game.playHistory.size);
        Emu.key('0');
        // Left broke by the loss, the scene offers 1000 gold first.
        Emu.waitFor("the scene menu", new Callable<Boolean>() {
            public Boolean call() {
                return Emu.page("/uidata/inselect.uid") || Emu.page("/uidata/sms.uid");
            }
        });
        if (Emu.page("/uidata/sms.uid")) {
            assertEquals(0, game.scores[8]);
            SmsTest.failToBuy(1);
            Emu.waitForPage("/uidata/inselect.uid");
        }
    }
}
