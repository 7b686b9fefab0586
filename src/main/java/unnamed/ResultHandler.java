package unnamed;

import main.GameMIDlet;

/**
 * Sends the sms of a purchase offer and reports its outcome to the sms page: moveIndex becomes 2
 * on success and 3 on failure. The number and the message text are the JAD keys SmsNumber and
 * SmsText; the offer's moveCount is appended to the text.
 */
public final class ResultHandler {

	// One sender for the whole run: each one starts a thread that never ends.
	private static SmsSender sender;

	private final DoudizhuGame game;

	public ResultHandler(DoudizhuGame game) {
		this.game = game;
	}

	public final void send(int moveCount) {
		try {
			if (sender == null) {
				sender = new SmsSender(this);
				sender.addressPrefix = "sms://";
			}
			String number = GameMIDlet.getInstance().getAppProperty("SmsNumber");
			String text = GameMIDlet.getInstance().getAppProperty("SmsText");
			if (number != null && sender.send(number, text + moveCount, null)) {
				return;
			}
		} catch (ClassNotFoundException e) {
			// 不支持短信
		}
		onSendResult(false);
	}

	public final void onSendResult(boolean ok) {
		game.moveIndex = ok ? 2 : 3;
		game.uiDialog.refreshPage("/uidata/sms.uid");
	}
}
