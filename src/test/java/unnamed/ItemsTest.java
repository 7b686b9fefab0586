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

    static DoudizhuGame game;

    @BeforeClass
    public static void toTheFirstScene() throws Exception {
        game = Emu.start(false);
        Emu.newGameToTheFirstScene();
    }

    static Component top() {
        return game.uiDialog.pageWidgets[game.uiDialog.activePageCount - 1];
    }

    static String notice() {
        return Emu.widget("textbox0").text;
    }

    /** From the scene menu: 斗地主, past the task page, to the pre-deal question. */
    static void toThePreDealQuestion() throws Exception {
        Emu.keys(Emu.DOWN, Emu.DOWN, Emu.FIRE);
        Emu.waitForPage("/uidata/renwutishikuang.uid");
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitForPage("/uidata/shifoukuang.uid");
    }

    static void toPlay() throws Exception {
        RoundTest.game = game;
        Emu.waitFor("the deal", new Callable<Boolean>() {
            public Boolean call() {
                return game.subPhase == 9;
            }
        });
        Emu.key(Emu.RIGHT_SOFT);
        RoundTest.bidThree();
        RoundTest.awaitTurn();
    }

    @Test
    public void a_aLockedItemAndThePauseMenu() throws Exception {
        toThePreDealQuestion();
        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/fapaiqiandaoju.uid");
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
        assertTrue(game.waiting);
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
        Emu.waitForPage("/uidata/instr.uid");
        Emu.key(Emu.FIRE);
        for (int stage = 1; stage <= 3; stage++) {
            Emu.waitForPage("/uidata/stageselect.uid");
            while (game.uiDialog.pageWidgets[0].selectedIndex != stage) {
                Emu.key(Emu.DOWN);
            }
            Emu.key(Emu.FIRE);
            Emu.waitForPage("/uidata/duihuakuang.uid");
            Emu.keys(Emu.FIRE, Emu.FIRE, Emu.FIRE, '0', '0');
            Emu.waitForPage("/uidata/inselect.uid");
            Emu.keys(Emu.UP, Emu.FIRE);
        }
        Emu.waitForPage("/uidata/stageselect.uid");
        for (int i = 0; i < 8; i++) {
            assertEquals(0, game.itemOwners[i]);
        }
        Emu.keys(Emu.DOWN, Emu.FIRE);
        Emu.waitForPage("/uidata/inselect.uid");
        Emu.keys(Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE);
        Emu.waitForPage("/uidata/daojvsell.uid");
        assertEquals("购买0", Emu.widget("button0").label);
        int money = game.scores[8];

        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/shifoukuang.uid");
        Emu.keys(Emu.RIGHT, Emu.FIRE);
        Emu.waitForPage("/uidata/daojvsell.uid");
        assertEquals(money, game.scores[8]);
        assertEquals(1, game.itemCounts[0]);
        while (game.scores[8] >= game.itemDefaults[0]) {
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

        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/tishikuang.uid");
        assertTrue(notice().startsWith("您的金钱不足"));
        Emu.key(Emu.FIRE);
        Emu.waitForPage("/uidata/sms.uid");
        SmsTest.failToBuy(4);
        Emu.waitForPage("/uidata/daojvsell.uid");
        assertEquals(money, game.scores[8]);
        assertEquals(bombs, game.itemCounts[0]);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitForPage("/uidata/inselect.uid");
    }
}
