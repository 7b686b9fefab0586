package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

/** SMS purchases: the offer pages, the send, and what a failure or a payment does. */
public class SmsTest {

    static DoudizhuGame game() {
        return DoudizhuGame.getInstance();
    }

    static String text() {
        return Emu.widget("textbox0").text;
    }

    /** Pages through the offer on the sms page, sends it, sees it fail, and backs out. */
    static void failToBuy(int offer) throws Exception {
        assertEquals(offer, game().moveCount);
        assertTrue(text().startsWith(GameConfig.getInstance().promoTexts[offer].substring(0, 6)));
        for (int i = 0; Emu.widget("label4").enabled; i++) {
            assertTrue("the offer has no last page", i < 10);
            Emu.key(Emu.DOWN);
        }
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitFor("the send to fail", new Callable<Boolean>() {
            public Boolean call() {
                return game().moveIndex == 3;
            }
        });
        assertTrue(text().startsWith("发送失败！"));
        Emu.key(Emu.RIGHT_SOFT);
    }
}
