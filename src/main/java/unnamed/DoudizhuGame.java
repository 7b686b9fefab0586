/*
 * Runs a card game laid out for three seats as a single object whose own thread calls update about
 * every 80 ms. Each frame reads input, updates the UI page stacks, advances a scene state machine
 * keyed by phase (and by subPhase inside phase 7), then repaints the 240 by 320 canvas. Phases 0
 * to 6 build the menu, instructions, stage select and image slots; phase 7 runs a stage's story,
 * deal, bidding, play and settlement. Byte-coded event scripts loaded per stage drive dialogue and
 * set phase and subPhase themselves, while Table holds cards and seats. Progress bits, scores,
 * items, task lists and the player name are kept in DataStore records 1 to 7, with a one-byte
 * counter in a second store.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;

import main.GameMIDlet;

/**
 * Runnable whose run method is the frame loop, started from the constructor. The fields are
 * public, and the loop reads and writes them every frame, so a change made from another thread is
 * seen within one frame.
 */
public final class DoudizhuGame implements Runnable {
	/**
	 * Chooses the branch of applyPendingSave. Script op 33 sets it to 0 and op 35 sets it to 1
	 * just before the sms page is pushed.
	 */
	public int moveCount = 0;
	/**
	 * Reset to 0 together with moveCount whenever the sms page is opened by a script.
	 */
	public int moveIndex = 0;
	/**
	 * 短信存档
	 */
	public DataStore smsStore;
	/**
	 * Created in loadGameData with this object, so it exists only after the save data has been
	 * opened.
	 */
	public ResultHandler netLink;
	/**
	 * 短信存档标记
	 */
	public byte[] smsFlags;
	/**
	 * Threshold on smsFlags[0]. initRound grants maxUsesUpgraded item uses while the counter is
	 * neither -1 nor at this limit, and script op 32 branches on the counter compared with it.
	 */
	public static int useLimit = 3;
	/**
	 * 暂停状态
	 */
	public boolean paused = false;
	/**
	 * 单例
	 */
	private static DoudizhuGame instance;
	/**
	 * 帧间隔时间
	 */
	private long frameDelay = 80;
	/**
	 * 程序停止标记
	 */
	public boolean stopped = false;
	/**
	 * 程序阶段
	 */
	public int phase = 0;
	/**
	 * 程序子阶段
	 */
	public int subPhase = 0;
	/**
	 * 等待标记
	 */
	public boolean waiting = false;
	/**
	 * 游戏存档
	 */
	public DataStore saveStore;
	/**
	 * 初次启动标记
	 */
	public boolean firstLaunch;
	/**
	 * 通用计数器
	 */
	public int[] counters;
	/**
	 * 任务来源
	 */
	public IntArrayList playHistory;
	/**
	 * 任务条件
	 */
	public IntArrayList playerCards;
	/**
	 * 已完成的任务条件
	 */
	public IntArrayList discardPile;
	/**
	 * Filled by script op 10 with the first byte of each operand, one entry per operand.
	 */
	public int[] selectedCards;
	/**
	 * 脚本列表
	 */
	public ScriptReader[] scripts;
	/**
	 * 脚本号
	 */
	public int scriptId;
	/**
	 * 当前事件名
	 */
	public String pendingEvent;
	/**
	 * 当前脚本序号
	 */
	public int scriptPos = 0;
	/**
	 * 脚本运行标记
	 */
	public boolean scriptRunning = false;
	/**
	 * 事件完成标记
	 */
	public byte[] flagBits;
	/**
	 * 精灵ID常量
	 */
	public static int spriteBase = 3;
	/**
	 * Each base is the first animation sequence of a group. Code adds an offset to it, e.g.
	 * markerBase + score or hintBase + hint.
	 */
	public static int cardBackBase = 58;
	/**
	 * A computer's bid is drawn as markerBase + table.score, so bids 0 to 3 use sequences 73 to
	 * 76.
	 */
	public static int markerBase = 73;
	/**
	 * Drawn in badge slot 2 over landlordSeat's seat when play begins.
	 */
	public static int shieldBase = 77;
	/**
	 * addSpriteRow draws a digit as cardBase + offset * 11 + digit, so each of the three digit
	 * styles (offset 0, 1, 2) spans 11 sequences.
	 */
	public static int cardBase = 78;
	/**
	 * resultBase + 0 is shown when table.playerSideWon() is true, resultBase + 1 otherwise.
	 */
	public static int resultBase = 111;
	/**
	 * The value returned by table.classifyDiscard is added to this when no other effect is
	 * playing.
	 */
	public static int hintBase = 113;
	/**
	 * Offset by the pre-deal item action (0 or 1), by 15 for the look item, by 6 for the seal and
	 * by 2 for the double.
	 */
	public static int effectBase = 120;
	/**
	 * The swap item plays arrowBase + 1 and then arrowBase + 2; a computer's swap shows arrowBase
	 * as its overlay.
	 */
	public static int arrowBase = 123;
	/**
	 * The discard item uses bombBase as the overlay, bombBase + target + 1 when the player throws
	 * a card, and bombBase + 4 to + 7 for the computer seats' two directions.
	 */
	public static int bombBase = 127;
	/**
	 * Card markers use badgeBase for seat 0 and badgeBase + 1 for any other seat.
	 */
	public static int badgeBase = 136;
	/**
	 * crownBase is the pass item's overlay; crownBase + 1 marks a seat whose last discard entry is
	 * null in layoutRoles.
	 */
	public static int crownBase = 139;
	/**
	 * Drawn as the first sprite on stage select and as the card selector above the player's hand.
	 */
	public static int tipBase = 141;
	/**
	 * Badge for a seat that has two cards or fewer, placed by addBadgeIfNeeded.
	 */
	public static int trophyBase = 142;
	public static int frameBase = 143;
	public static int bubbleBase = 145;
	/**
	 * Seal mark stored in badge slots 6 to 8 by the seat that used the seal item.
	 */
	public static int ghostBase = 146;
	public static int flashBase = 147;
	public static int coinBase = 148;
	public static int starBase = 149;
	/**
	 * Label placed 40 px left of the base score digits.
	 */
	public static int nameBase = 150;
	/**
	 * Label placed 40 px left of the multiplier digits.
	 */
	public static int plusBase = 151;
	/**
	 * Replaces the first digit sprite of a score row, then is moved 5 px left.
	 */
	public static int countBase = 152;
	/**
	 * addSpriteRowFlagged puts this in place of a row's first digit when its flag is 0.
	 */
	public static int lockBase = 153;
	/**
	 * Overlay started by script op 28; while it exists, op 29 keeps its script waiting.
	 */
	public static int cursorBase = 154;
	/**
	 * 主精灵列表
	 */
	public AnimPlayer[] sprites;
	/**
	 * Number of filled slots in sprites. addSprite grows the array by 100 slots when it is full,
	 * and every advance loop walks only this many.
	 */
	public int spriteCount;
	/**
	 * 效果精灵
	 */
	public AnimPlayer effectSprite;
	/**
	 * 徽章精灵列表
	 */
	public AnimPlayer[] badges;
	/**
	 * Size of badges. Slot 2 holds the landlord shield, 3 to 5 the trophy per seat, 6 to 8 the
	 * seal per seat and 9 the pending item.
	 */
	public static int BADGE_COUNT = 10;
	/**
	 * 精灵子数组
	 */
	public AnimPlayer[][] handSprites;
	/**
	 * Number of filled rows in handSprites. buildHandSprites and buildMoneySprites set it from the
	 * value addSpriteRow returns.
	 */
	public int handSpriteCount = 0;
	/**
	 * One digit row per settlement row, built in subPhase 15 once the round is declared. During
	 * the first few frames of counters[2] these rows rise on screen.
	 */
	public AnimPlayer[][] playSprites;
	public int playSpriteCount = 0;
	/**
	 * Three rows: 0 holds the base score digits, 1 the multiplier settlement[0][3] + 1, and 2 the
	 * two labels placed 40 px to their left.
	 */
	public AnimPlayer[][] infoSprites;
	/**
	 * One score row per seat, filled by buildPlayerHands from scores[table.codes[seat]].
	 */
	public AnimPlayer[][] playerHandSprites;
	/**
	 * 面板精灵
	 */
	public AnimPlayer[] panelSprites;
	/**
	 * Number of panelSprites entries that updateAllSprites advances. It is zeroed when the swap
	 * item finishes or is cancelled.
	 */
	public int panelCount = 0;
	/**
	 * 单一精灵
	 */
	public AnimPlayer selectorSprite;
	/**
	 * Played to its end by clearBubble each frame. While it is set, layoutBattle does not lay out
	 * the opened computer hands for the look item.
	 */
	public AnimPlayer dialogSprite;
	/**
	 * One-shot overlay for an item's use. updateAllSprites drops it once its animation reports
	 * done.
	 */
	public AnimPlayer bombSprite;
	/**
	 * Advanced alongside effectSprite. It is set to panelSprites[1], raised 10 px, between the two
	 * swap animations, and cleared after the second one.
	 */
	public AnimPlayer tipSprite;
	/**
	 * 卡牌标记列表
	 */
	public AnimPlayer[] cardMarkers;
	/**
	 * 覆盖精灵
	 */
	public AnimPlayer overlaySprite;
	/**
	 * 牌桌
	 */
	public Table table;
	/**
	 * 主对话框
	 */
	public UiFlowController dialog;
	/**
	 * UI对话框管理器
	 */
	public UiFlowController uiDialog = new UiFlowController();
	/**
	 * 道具可用标记
	 */
	public boolean toolAvailable = true;
	/**
	 * 角色座次
	 */
	public int[] roleSeats;
	/**
	 * 待处理操作
	 */
	public IntArrayList pendingOps;
	/**
	 * Set to true by resetFlags and by script op 24.
	 */
	public boolean loadedDialog = true;
	/**
	 * 数字位数
	 */
	public static int wordLimit = 10;
	/**
	 * 玩家名称
	 */
	public String playerName;
	/**
	 * 道具修改标记
	 */
	public boolean itemChanged = false;
	/**
	 * 当前操作
	 */
	public int pendingAction = -1;
	/**
	 * 道具数量
	 */
	public int[] itemCounts;
	/**
	 * 玩家总分数据
	 */
	public int[] scores;
	public int[] itemDefaults = new int[] { 6, 8, 5, 2, 3, 3, 3, 3 };
	/**
	 * Record 4 of the save, one entry per item type. A fresh save holds -1 in each entry, and
	 * script op 30 sets an entry to 0 when it grants that item. Pre-deal selection is skipped when
	 * entries 0 and 1 are both -1.
	 */
	public int[] itemOwners;
	/**
	 * 道具索引
	 */
	public int[] itemTypeMap = new int[] { 6, 7, 3, 5, 2 };
	/**
	 * Item type is the index here and in itemCounts, usedCounts and itemOwners. A pending player
	 * item maps through itemTypeMap, so action 0 counts against type 6, action 1 against type 7
	 * and action 3 against type 5.
	 */
	public String[] itemNames = { "炸弹", "火箭", "双倍", "透视", "封技", "过牌", "丢牌", "换牌" };
	/**
	 * Parallel to itemNames: entry k describes item type k.
	 */
	public String[] itemDescriptions = {
			"发牌时得到一组随机炸弹。",
			"发牌时得到双王。",
			"当前牌局输赢分数翻倍。每个翻一倍。",
			"查看对面两位美女的全部牌。",
			"本局内除了自己都不能使用技能。",
			"本轮打出的一手牌，其他人一定过牌。",
			"选择一张牌，丢给目前牌最少的人。",
			"选择一张牌，换成指定的另一张牌。"
	};
	public int[] scoreDeltas = new int[5];
	/**
	 * 加强后的使用次数
	 */
	public static int maxUsesUpgraded = 3;
	/**
	 * 提示文本
	 */
	public static String usageTip = "一局只能使用一次。可增为三次。";
	/**
	 * 默认使用次数
	 */
	public static int defaultUses = 1;
	/**
	 * Uses of each item type in the current round. initRound allocates it and resetTable drops it.
	 */
	public int[] usedCounts;
	/**
	 * 剩余可用次数
	 */
	public int usesLeft = 0;
	/**
	 * 控制对话框的说话人
	 */
	public int talkerIndex = -1;
	/**
	 * 控制对话框的出现时间
	 */
	public int talkDelay = 0;
	/**
	 * One bubble page stack per seat, built by initTalkDialogs: seat 0 below, seat 1 on the right
	 * and seat 2 on the left.
	 */
	public UiFlowController[] talkDialogs;
	/**
	 * Queue of bubbles {seat, delay in frames, text table, index}. Table 0 is praiseTexts and
	 * table 1 is gestureTexts. processTalk shows the head entry and waits for its delay before it
	 * shows the next.
	 */
	public IntArrayList talkQueue;
	/**
	 * Used as the delay slot of the reaction bubbles queued during play, so those stay 15 frames
	 * against emoteDelay's 20.
	 */
	public static int bombEmoteId = 15;
	/**
	 * Frames a bubble stays before processTalk takes the next one from talkQueue.
	 */
	public static int emoteDelay = 20;
	/**
	 * Indexed by the code in fixed groups: 0-2 and 3-4 for the first pre-deal action and its
	 * reply, 5-7 and 8-9 for the second, 10-12 double, 15-17 look, 20-22 seal, 30-32 and 33-34
	 * discard thrower and target, 35-37 and 38-39 swap user and target.
	 */
	public String[] praiseTexts = { "炸弹哦，快捂住耳朵！", "好美的烟花呀~", "其实我更想把炸弹扔给杨叫兽~", "上帝，出来看烟花啊~", "饶命呐……", "火箭是我的。", "惊喜不？意外不？开心不？", "这可是最厉害的哦。",

			"不许老用这招……", "你怎么还用这招呢……", "这样玩着才刺激吧！", "输的多，赢得也多。", "年青人，要舍得下本钱。", "这把一定要赢~", "淡定，一定要淡定！", "让我看看你的牌。", "透视，关键时刻很有用！", "借我一双慧眼吧~", "你又看我的牌。",

			"你让我情何以堪。", "大家都不许用特技哦~", "这一盘大家都靠实力啦~", "看招！封技~", "不用特技算是好事么", "那就这样打吧。", "不要压我哦~", "这手牌，就不让你管", "当女生是有很多特权的~", "你们欺人太甚啦", "欺负的就是你！",

			"这张牌我不想要,给你吧", "这张牌你会喜欢吗？", "小小礼物，请您笑纳~", "惨啊，多了张牌，眼花了", "能给我张好点的牌吗？", "我搓、我搓、我搓搓搓……", "这招我是跟发哥学的哦~", "其实我比刘谦厉害的多呢", "能给我个有用的吗", "咦，我刚才那张牌呢" };
	/**
	 * Split into five consecutive groups whose sizes are soundBases. A line is picked as the sum
	 * of the earlier group sizes from sumRange plus a random index below that group's size.
	 */
	public String[] gestureTexts = { "太好了，就是等的这个！", "呵呵，你还挺会配合！", "嚣张不起来了吧！", "压你的牌，生气了吧?", "给你点颜色瞧瞧", "我的牌还不错吧 ", "不好意思啦", "有人帮我了。", "好样的！", "呵呵，心有灵犀啊！", "哼，一会有你好看。 ", "糟糕啊…", "真是难缠的家伙啊。", "真坏啊，不要欺负人家嘛…", "这回可被你害惨了！ ", "真是的，你也太狠心了吧。", "哦，真可惜…", "哼，算你狠！", "我这牌也真没办法。", "中奖啦！这么棒的牌！。", "这牌还不错…", "这么好的牌呀！你要小心了呀。", "好像还不错哦…嘻嘻……", "这回的牌不错呀！ ", "恩，还好，还好。", "好久都没这么好的牌啦。 ", "这牌好像还不错耶！", "这牌我赢定了！ ", "这牌还像样点。", "看你有没有还手的机会！ ", "你可要小心了，呵呵。", "这牌想输都有点难度哦！", "哦，看来你们的运气不好呀。", "这牌我赢定了哦！", "真的是很好的牌呀。", "不要高兴的太早哦。 ", "呵呵，还是输了…", "输你一盘而已啦，等着瞧！", "哎呀，又输了，让我点嘛！", "下盘一定要摸好牌啦。", "哎呀，怎么能输了呢。", "今天运气真背。 ", "输的没脸见人了。", "你运气也太好了吧！", "哦，真可惜！", "就不信你还能赢！", "差一点就赢了。", "下局一定要赢你！", "输掉一盘而已，大惊小怪的！", "不能再输了啊。", "还是我厉害吧。", "嘿嘿，你们是不是大意了啊…", "叫你不要高兴的太早吧，呵呵。", "你们现在好像不在状态哦。", "呵呵，你们一定让我了吧！", "我赢了哦，呵呵。", "这次打得不错吧！还要加油哦。", "终于赢了一盘。", "叫你看看我实力。", "呵呵，这么打下去就没问题了。", "我要叫你看我的 厉害。哼哼", "好像没我想象的厉害喔。", "真正的比赛要开始了，呵呵。\t", "恩，轮到我赢了吧！", "看你有没有什么话说。", "看来我最近的运气不错哦！" };
	/**
	 * 各组台词的条数
	 */
	public int[] soundBases = { 10, 9, 16, 15, 16 };
	/**
	 * Filled by PromoCanvas.loadMoreImages in phase 0 and dropped when phase 2 starts.
	 */
	public Image[] images;
	/**
	 * Used three ways. On the menu it holds the selected entry, starting at 0 for a new save and 1
	 * otherwise. On stage select it becomes the selected stage. In phase 7 it names the stage's
	 * page files, script id and music track.
	 */
	public int roundIndex;
	/**
	 * Set when playHistory or playerCards change. The next save point writes records 5 and 6
	 * through saveHands and clears the flag.
	 */
	public boolean handsDirty = false;
	/**
	 * Set by script ops 27 and 30. When the script ends, scores, itemCounts and itemOwners are
	 * written to records 2 to 4.
	 */
	public boolean countsDirty = false;
	/**
	 * 处理页面组件
	 */
	public String activeBoxId;

	/**
	 * Field initializers have already run, so the frame thread sees uiDialog and the text tables.
	 * Create DoudizhuGame only through getInstance(). Its lock holds the thread's own getInstance()
	 * calls until instance is assigned.
	 */
	public DoudizhuGame() {
		// Sound is registered before the thread starts, and initMusic leaves phase at 0, so the
		// thread's first frame runs the menu setup.
		initMusic();
		startThread();
	}

	/**
	 * Lazily creates the single instance under the class lock. The frame thread's own calls wait
	 * until the constructor returns and instance is set.
	 */
	public static synchronized DoudizhuGame getInstance() {
		if (instance == null)
			instance = new DoudizhuGame();
		return instance;
	}

	/**
	 * Each frame runs update and then sleeps for what is left of frameDelay: an update taking 30
	 * ms is followed by a 50 ms sleep, and one taking 80 ms or more by none. An exception from any
	 * frame ends the loop.
	 */
	public final void run() {
		try {
			while (!stopped) {
				long start = now();
				update();
				long end;
				// end is assigned inside the condition so the sleep below reuses the same reading.
				if ((end = now()) - start < frameDelay)
					Thread.sleep(frameDelay - (end - start));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached both when stopped is set and after an exception, so either way the application
		// is shut down.
		GameMIDlet.getInstance().destroyApp(true);
	}

	private void startThread() {
		new Thread(this).start();
	}

	/**
	 * Registers eight MIDI tracks. The play calls use 0 to 3 for stage music by roundIndex (2 also
	 * for the menu), 4 when a round starts, 5 after a win and 6 after a loss.
	 */
	private void initMusic() {
		new SoundManager(
				0,
				"music",
				new String[] { "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi",
						"audio/midi", "audio/midi" },
				new int[] { -1, -1, -1, -1, 1, 1, 1, 1 },
				5
		);
		phase = 0; // 设置初始阶段
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	/**
	 * The order matters. Input and both dialogs see this frame's key presses before the scene
	 * logic runs, and the key state is cleared and aged only afterwards. serviceRepaints then
	 * waits for the paint, so each frame is drawn before the next update starts.
	 */
	private void update() {
		updateInput();
		if (dialog != null) {
			dialog.updateWidgets();
		}
		uiDialog.updateWidgets();
		clearBubble();
		updateScene();
		KeyState.getInstance().clearPressed();
		KeyState.getInstance().updateTimers();
		KeyState.getInstance().flushReleased();
		GameCanvas.getInstance().repaint(0, 0, 240, 320);
		GameCanvas.getInstance().serviceRepaints();

	}

	/**
	 * Clears paused and lets SoundManager play what it queued. Paused state stops both the scene
	 * and input handling apart from key 7.
	 */
	public final void resume() {
		paused = false;
		SoundManager.playQueued();
	}

	/**
	 * While paused, only key 7 is looked at, and it resumes the game. Otherwise the pages refresh
	 * their states and two phase 7 cases are handled: skipping the deal animation and the player's
	 * own turn during play, including choosing the cards for the discard and swap items.
	 */
	private void updateInput() {
		if (paused) {
			if (KeyState.getInstance().isPressed(7)) {
				resume();
				return;
			}
		} else {
			uiDialog.refreshPageStates();
			// During the deal animation, key 7 jumps counters[0] to counters[10], so the next
			// scene update leaves the per-card dealing loop.
			if (subPhase == 9 && phase == 7) {
				if (KeyState.getInstance().isPressed(7)
						&& counters[0] < counters[10]) {
					counters[0] = counters[10];
					return;
				}
			} else if (subPhase == 15 && phase == 7) {
				switch (subPhase) {
					case 15 :
						if (table.currentSeat == 0) {
							// Items 0 (discard) and 1 (swap) need cards chosen. Item 2 only waits
							// for key 5 to cancel. Item 3 is handled with normal play further
							// down.
							if (pendingAction >= 0 && pendingAction != 3) {
								switch (pendingAction) {
									case 0 :
										// Stage 1 is the step where the player chooses the card to
										// throw. claimedBefore lets the main page refresh only
										// when the number of chosen cards actually changed.
										if (table.players[table.currentSeat].stage == 1) {
											int claimedBefore = table.players[table.currentSeat]
													.countClaimed();
											// When findBlinkKey returns 0 or 1, the else branch
											// below toggles the card under the cursor. Any other
											// result sends keys 3, 4 and 5 to handleInput, and key
											// 7 cancels the item.
											if (KeyState.getInstance()
													.findBlinkKey() != 0
													&& KeyState.getInstance()
															.findBlinkKey() != 1) {
												if (KeyState.getInstance()
														.isPressed(3)) {
													table.players[table.currentSeat]
															.handleInput(0);
													if (table.players[table.currentSeat]
															.countClaimed() != claimedBefore)
														uiDialog
																.refreshPage("/uidata/mainmenu.uid");
												} else if (KeyState
														.getInstance()
														.isPressed(4)) {
													table.players[table.currentSeat]
															.handleInput(1);
													if (table.players[table.currentSeat]
															.countClaimed() != claimedBefore)
														uiDialog
																.refreshPage("/uidata/mainmenu.uid");
												} else if (KeyState
														.getInstance()
														.isPressed(5)) {
													table.players[table.currentSeat]
															.handleInput(2);
												} else if (KeyState
														.getInstance()
														.isPressed(7)) {
													// Cancelling pushes the item-use page with the hint
													// box above it. toolAvailable is cleared, which
													// keeps the item branch for normal play closed until
													// resetTable runs for the next stage.
													uiDialog
															.pushPages(
																	new String[]{
																			"/uidata/daojvuse.uid",
																			"/uidata/tishikuang.uid"},
																	new int[][]{
																			{0,
																					-1},
																			{2,
																					-1}},
																	1,
																	uiDialog
																			.collectWidgetStates());
													getInstance().toolAvailable = false;
													table.players[table.currentSeat].stage = 0;
													table.players[table.currentSeat].phase = 0;
													pendingAction = -1;
													badges[9] = null;
													bombSprite = null;
												}
											} else {
												// 1 - value flips the cursor card's flag between 0
												// and 1.
												table.players[table.currentSeat].claimed[table.players[table.currentSeat].cursor] = 1 - table.players[table.currentSeat].claimed[table.players[table.currentSeat].cursor];
												if (table.players[table.currentSeat]
														.countClaimed() != claimedBefore)
													uiDialog
															.refreshPage("/uidata/mainmenu.uid");
											}
										}
										break;
									case 1 :
										// Same flow as the discard item, but it follows rankStage
										// and handleRankInput. Its cancel also hides the swap
										// panel by zeroing panelCount.
										if (table.players[table.currentSeat].rankStage == 1) {
											int claimedBefore = table.players[table.currentSeat]
													.countClaimed();
											if (KeyState.getInstance()
													.findBlinkKey() != 0
													&& KeyState.getInstance()
															.findBlinkKey() != 1) {
												if (KeyState.getInstance()
														.isPressed(3)) {
													table.players[table.currentSeat]
															.handleRankInput(0);
													if (table.players[table.currentSeat]
															.countClaimed() != claimedBefore)
														uiDialog
																.refreshPage("/uidata/mainmenu.uid");
												} else if (KeyState
														.getInstance()
														.isPressed(4)) {
													table.players[table.currentSeat]
															.handleRankInput(1);
													if (table.players[table.currentSeat]
															.countClaimed() != claimedBefore)
														uiDialog
																.refreshPage("/uidata/mainmenu.uid");
												} else if (KeyState
														.getInstance()
														.isPressed(5)) {
													table.players[table.currentSeat]
															.handleRankInput(2);
												} else if (KeyState
														.getInstance()
														.isPressed(7)) {
													uiDialog
															.pushPages(
																	new String[]{
																			"/uidata/daojvuse.uid",
																			"/uidata/tishikuang.uid"},
																	new int[][]{
																			{0,
																					-1},
																			{2,
																					-1}},
																	1,
																	uiDialog
																			.collectWidgetStates());
													getInstance().toolAvailable = false;
													table.players[table.currentSeat].rankStage = 0;
													table.players[table.currentSeat].phase = 0;
													pendingAction = -1;
													badges[9] = null;
													panelCount = 0;
													bombSprite = null;
												}
											} else {
												table.players[table.currentSeat].claimed[table.players[table.currentSeat].cursor] = 1 - table.players[table.currentSeat].claimed[table.players[table.currentSeat].cursor];
												if (table.players[table.currentSeat]
														.countClaimed() != claimedBefore)
													uiDialog
															.refreshPage("/uidata/mainmenu.uid");
											}
										}
										break;
									// Only key 5 is handled here. It drops the pending item
									// without touching the counts.
									case 2 :
										if (KeyState.getInstance().isPressed(5)) {
											pendingAction = -1;
											badges[9] = null;
											uiDialog
													.refreshPage("/uidata/mainmenu.uid");
										}
										break;
									default :
										break;
								}
								// While an item other than 3 is pending, no other input is handled
								// this frame.
								return;
							}
							// Normal card choosing happens while the player's phase is 1 and items
							// are still allowed. With the pass item pending, key 7 cancels it the
							// same way the other items do.
							if (table.players[table.currentSeat].phase == 1
									&& toolAvailable) {
								if (pendingAction == 3
										&& KeyState.getInstance()
												.isPressed(7)) {
									uiDialog
											.pushPages(
													new String[]{
															"/uidata/daojvuse.uid",
															"/uidata/tishikuang.uid"},
													new int[][]{
															{0, -1},
															{2, -1}}, 1,
													uiDialog
															.collectWidgetStates());
									toolAvailable = false;
									pendingAction = -1;
									badges[9] = null;
									bombSprite = null;
									return;
								}
								// Keys 3, 4, 5 and 7 become navigation codes 0 to 3 for the
								// player.
								if (KeyState.getInstance()
										.findBlinkKey() != 0
										&& KeyState.getInstance()
												.findBlinkKey() != 1) {
									if (KeyState.getInstance()
											.isPressed(3)) {
										table.players[table.currentSeat]
												.setNavigation(0);
										return;
									}
									if (KeyState.getInstance()
											.isPressed(4)) {
										table.players[table.currentSeat]
												.setNavigation(1);
										return;
									}
									if (KeyState.getInstance()
											.isPressed(5)) {
										table.players[table.currentSeat]
												.setNavigation(2);
										return;
									}
									if (KeyState.getInstance()
											.isPressed(7))
										table.players[table.currentSeat]
												.setNavigation(3);
									// Leaves the switch, which ends updateInput for this frame.
									break;
								}
								// The cursor card is toggled. Only when it becomes selected does
								// computeClaimPlan complete the selection.
								table.players[table.currentSeat].claimed[table.players[table.currentSeat].cursor] = 1 - table.players[table.currentSeat].claimed[table.players[table.currentSeat].cursor];
								if (table.players[table.currentSeat].claimed[table.players[table.currentSeat].cursor] == 1) {
									table.players[table.currentSeat]
											.computeClaimPlan();
									return;
								}
							}
						}
						break;
					default :
						break;
				}
			}
		}
	}

	/**
	 * Setup cases run once and move to a waiting case that is polled every frame. Phase 7 nests
	 * its own machine on subPhase. A pause returns before anything happens, so sprites freeze too.
	 * updateAllSprites runs at the end of every unpaused frame.
	 */
	private void updateScene() {
		if (paused)
			return;

		switch (phase) {
			// Menu setup. GameCanvas.images is replaced by a fresh 44-slot array in every setup
			// phase, so only the slots loaded here stay filled.
			case 0 :
				resetSprites();/* reset sprite list */
				resetTable();/* reset table buffer */
				resetFlags();
				resetCounters();/* reset counters */
				SoundManager.stopAll();/* stop music */
				SoundManager.play(2);/* play phase music */
				GameCanvas.getInstance().images = new Image[44];

				GameCanvas.getInstance().images[0] = loadImage("/menu/000.png");
				GameCanvas.getInstance().images[1] = loadImage("/menu/001.png");
				GameCanvas.getInstance().images[2] = loadImage("/menu/002.png");
				// firstLaunch is true only when the save was created just now. A new save
				// preselects the first menu entry and an existing one the second.
				firstLaunch = loadGameData(false);
				images = PromoCanvas.loadMoreImages(images);
				if (firstLaunch)
					roundIndex = 0;
				else
					roundIndex = 1;
				uiDialog.historyDepth = 0;
				uiDialog.pushPages(
						new String[]{"/uidata/menu.uid",
								"/uidata/shifoukuang2.uid"}, new int[][]{
								{0, -1}, {2, -1}}, 0, null);

				// The intro animation plays at the screen centre (120, 160 on the 240 by 320
				// canvas).
				addSprite(new AnimPlayer(120, 160, 0));
				phase = 1;
				break;
			// The code treats report[0] == 0 as still playing. Sprite 0 plays first, then the menu
			// page opens with sprite 1 at its label3. After that, sprite 1 is rebuilt whenever the
			// selection changes: entry 3 gives sequence 1 + 3 % 2 = 2, entry 2 gives sequence 1.
			case 1 :
				if (sprites[0].report[0] == 0)
					sprites[0].advance();
				else if (uiDialog.activePageCount == 0) {
					uiDialog.activePageCount = 1;
					addSprite(new AnimPlayer(
							uiDialog.pageWidgets[uiDialog.activePageCount - 1]
									.findItem("label3").originX,
							uiDialog.pageWidgets[uiDialog.activePageCount - 1]
									.findItem("label3").originY, 1));
				} else if (sprites[1].report[0] == 0)
					sprites[1].advance();
				else if (roundIndex != uiDialog.pageWidgets[uiDialog.activePageCount - 1].selectedIndex
						&& uiDialog.currentPageNames[uiDialog.activePageCount - 1]
								.equals("/uidata/menu.uid")) {
					roundIndex = uiDialog.pageWidgets[uiDialog.activePageCount - 1].selectedIndex;
					sprites[1] = new AnimPlayer(
							uiDialog.pageWidgets[uiDialog.activePageCount - 1]
									.findItem("label3").originX,
							uiDialog.pageWidgets[uiDialog.activePageCount - 1]
									.findItem("label3").originY,
							1 + roundIndex % 2);
					sprites[1].advance();
				}
				break;
			// Loads event script 4 and the result images in slots 25 to 35, then opens the
			// instructions page. On a first launch, or with no stored name, the name form is shown
			// and the script waits until setPlayerName sets scriptRunning again.
			case 2 :
				images = null;
				SoundManager.stopAll();/* stop all sounds */
				resetSprites();/* reset sprite list */
				resetTable();/* reset table buffer */
				resetFlags();
				resetCounters();/* reset counters */
				loadScript("event", 4);// 读取基本事件
				scriptRunning = true;
				GameCanvas.getInstance().images = new Image[44];
				GameCanvas.getInstance().images[25] = loadImage("/gameend/000.png");
				GameCanvas.getInstance().images[26] = loadImage("/gameend/001.png");
				GameCanvas.getInstance().images[27] = loadImage("/gameend/002.png");
				GameCanvas.getInstance().images[28] = loadImage("/gameend/003.png");
				GameCanvas.getInstance().images[29] = loadImage("/gameend/004.png");
				GameCanvas.getInstance().images[30] = loadImage("/gameend/005.png");
				GameCanvas.getInstance().images[31] = loadImage("/gameend/006.png");
				GameCanvas.getInstance().images[32] = loadImage("/gameend/007.png");
				GameCanvas.getInstance().images[33] = loadImage("/gameend/008.png");
				GameCanvas.getInstance().images[34] = loadImage("/gameend/009.png");
				GameCanvas.getInstance().images[35] = loadImage("/gameend/010.png");
				// 加载说明界面
				uiDialog.historyDepth = 0;
				uiDialog.pushPages(new String[]{"/uidata/instr.uid"},
						new int[][]{{0, -1}}, 0, null);
				// 首次进入或没有名字时先输入玩家名
				if (firstLaunch || playerName.equals("")) {
					GameMIDlet.getInstance().setCurrent(new NameEntryForm(GameMIDlet.getInstance()));
					scriptRunning = false;
					// Cleared so that the name form is shown at most once for a newly created
					// save.
					firstLaunch = false;
				}

				phase = 3;
				break;
			// A running overlay from op 28 holds the script. Once the overlay ends it is dropped
			// and the script resumes.
			case 3 :
				if (overlaySprite != null)
					if (overlaySprite.report[0] == 0)
						overlaySprite.advance();
					else {
						overlaySprite = null;
						scriptRunning = true;
					}

				if (scriptRunning)
					runScriptEvents();

				break;
			// Preselects the first unfinished stage. Stage s counts as finished when its
			// completion byte flagBits[s * 8] has the bit of script 1, 3, 2 or 2 set (masks 64,
			// 16, 32, 32 are 128 >>> 1, 3, 2, 2). With stages 0 and 1 finished, stage 2 is
			// preselected; with all four, it wraps to 0.
			case 4 :
				SoundManager.stopAll();/* stop all sounds */
				resetSprites();/* reset sprite list */
				resetTable();/* reset table buffer */
				resetFlags();
				addSprite(new AnimPlayer(0, 0, tipBase));
				roundIndex = 0;
				for (int stage = 0; stage < 4; ++stage) {
					byte[] masks = new byte[]{64, 16, 32, 32};
					if ((flagBits[stage * 8] & masks[stage]) > 0)
						++roundIndex;

				}

				if (roundIndex >= 4)
					roundIndex = 0;

				GameCanvas.getInstance().images = new Image[44];
				GameCanvas.getInstance().images[14] = loadImage("/texiao/007.png");
				uiDialog.historyDepth = 0;
				uiDialog.pushPages(new String[]{"/uidata/stageselect.uid"},
						new int[][]{{0, -1}}, 1, null);
				uiDialog.pageWidgets[uiDialog.activePageCount - 1].selectedIndex = (byte) roundIndex;
				uiDialog.refreshPage("/uidata/stageselect.uid");
				phase = 5;
				break;
			// Keeps roundIndex equal to the page's selection and refreshes the page when it
			// changes.
			case 5 :
				if (roundIndex != uiDialog.pageWidgets[uiDialog.activePageCount - 1].selectedIndex) {

					roundIndex = uiDialog.pageWidgets[uiDialog.activePageCount - 1].selectedIndex;
					uiDialog.refreshPage("/uidata/stageselect.uid");
				}

				if (sprites[0] != null)
					sprites[0].advance();

				break;
			// Loads the images used during play into fixed slots. The fresh array drops the result
			// images loaded in phase 2.
			case 6 :
				resetSprites();/* reset sprite list */
				GameCanvas.getInstance().images = new Image[44];
				GameCanvas.getInstance().images[3] = loadImage("/font/1fen.png");
				GameCanvas.getInstance().images[4] = loadImage("/font/2fen.png");
				GameCanvas.getInstance().images[5] = loadImage("/font/3fen.png");
				GameCanvas.getInstance().images[6] = loadImage("/font/bujiaoo.png");
				GameCanvas.getInstance().images[7] = loadImage("/daojv/dizhu.png");
				GameCanvas.getInstance().images[8] = loadImage("/tu/018.png");
				GameCanvas.getInstance().images[9] = loadImage("/font/num0.png");
				GameCanvas.getInstance().images[10] = loadImage("/texiao/010.png");
				GameCanvas.getInstance().images[11] = loadImage("/texiao/002.png");
				GameCanvas.getInstance().images[12] = loadImage("/texiao/005.png");
				GameCanvas.getInstance().images[13] = loadImage("/texiao/006.png");
				GameCanvas.getInstance().images[14] = loadImage("/texiao/007.png");
				GameCanvas.getInstance().images[15] = loadImage("/font/num1.png");
				GameCanvas.getInstance().images[16] = loadImage("/font/num2.png");
				GameCanvas.getInstance().images[17] = loadImage("/daojv/2.png");
				GameCanvas.getInstance().images[18] = loadImage("/daojv/3.png");
				GameCanvas.getInstance().images[19] = loadImage("/daojv/4.png");
				GameCanvas.getInstance().images[20] = loadImage("/daojv/5.png");
				GameCanvas.getInstance().images[21] = loadImage("/daojv/6.png");
				GameCanvas.getInstance().images[22] = loadImage("/daojv/7.png");
				GameCanvas.getInstance().images[23] = loadImage("/font/difen.png");
				GameCanvas.getInstance().images[24] = loadImage("/font/beilv.png");
				GameCanvas.getInstance().images[36] = loadImage("/font/denghao.png");
				GameCanvas.getInstance().images[37] = loadImage("/tu/puke.png");
				GameCanvas.getInstance().images[38] = loadImage("/texiao/003.png");
				GameCanvas.getInstance().images[39] = loadImage("/texiao/004.png");
				GameCanvas.getInstance().images[40] = loadImage("/texiao/008.png");
				GameCanvas.getInstance().images[41] = loadImage("/texiao/009.png");
				GameCanvas.getInstance().images[42] = loadImage("/texiao/001.png");
				GameCanvas.getInstance().images[43] = loadImage("/tu/012.png");
				resetCounters();
				phase = 7;
				subPhase = 0;
				break;
			case 7 :
				switch (subPhase) {
					// Example with roundIndex 2: pages /uidata/02in.uid, the dialogue box and the
					// two-option choice, event script 2 and music track 2. The script then takes
					// over from subPhase 1.
					case 0 :	// 剧情模式下加载剧情
						resetSprites();/* reset sprite list */
						resetTable();/* reset table buffer */
						resetFlags();
						pendingOps = new IntArrayList();
						uiDialog.historyDepth = 0;
						uiDialog.pushPages(new String[]{
								"/uidata/0" + roundIndex + "in.uid",
								"/uidata/duihuakuang.uid",
								"/uidata/selectdialog2.uid"}, new int[][]{
								{0, -1}, {2, -1}, {2, -1}}, 1, null);

						loadScript("event", roundIndex);

						scriptRunning = true;

						SoundManager.stopAll();
						SoundManager.play(0 + roundIndex);
						subPhase = 1;// 剧情对话中
						break;
					// The script keeps running here until one of its ops changes subPhase or
					// phase.
					case 1 :
						if (scriptRunning)
							runScriptEvents();
						break;
					// Reopens the stage page with the in-stage choice page on top, with two pages
					// active.
					case 2 :
						resetSprites();/* reset sprite list */
						resetTable();
						uiDialog.historyDepth = 0;
						uiDialog.pushPages(new String[]{
								"/uidata/0" + roundIndex + "in.uid",
								"/uidata/inselect.uid"}, new int[][]{
								{0, -1}, {2, -1}}, 2, null);
						scriptRunning = true;
						subPhase = 3;
						break;
					case 3 :
						if (scriptRunning)
							runScriptEvents();
						break;
					// The stage's own page stack is created only once. If the first recorded task
					// came from this stage's script, the task prompt is shown and subPhase moves
					// to 5; otherwise play starts at 6.
					case 4 :
						if (dialog == null) {
							dialog = new UiFlowController();
							dialog.pushPages(
									new String[]{"/uidata/0" + roundIndex
											+ ".uid"}, new int[][]{{0, -1}}, 1,
									null);
						}
						if (playHistory.size > 0
								&& playHistory.get(0)[0] == roundIndex) {
							uiDialog.historyDepth = 0;
							uiDialog.pushPages(new String[]{
									"/uidata/renwutishikuang.uid"},
									new int[][]{{0, -1}}, 1, null);
							subPhase = 5;
							break;
						}
						subPhase = 6;
						break;
					// The talk bubbles must exist before any action queues lines. buildPlayerHands
					// runs after table.reset because it reads table.codes. The pre-deal item page
					// starts with one page active only when seat 0 chooses first.
					case 6 : {	// 开始一局
						SoundManager.stopAll();
						SoundManager.play(4);
						initTalkDialogs();
						initRound();
						int startSeat = 0;
						// The table survives between rounds of one stage, and the next round
						// starts from its last winner, bestSeat. resetTable in subPhase 0 clears
						// it, so each stage builds a new table with roleSeats.length + 1 seats.
						if (table != null) {
							startSeat = table.bestSeat;
						} else {
							table = new Table(roleSeats.length + 1, roleSeats);
						}
						table.reset(startSeat);
						buildPlayerHands();
						uiDialog.historyDepth = 0;

						uiDialog.pushPages(new String[]{
								"/uidata/shifoukuang.uid",
								"/uidata/fapaiqiandaoju.uid",
								"/uidata/tishikuang.uid"},
								new int[][]{{0, -1}, {2, -1}, {2, -1}},
								table.turn == 0 ? 1 : 0, null);
						subPhase = 7;
						break;
					}
					// Pre-deal item round, one seat per step, waiting while an effect or a bubble
					// is still playing. Dealing starts when the turn comes back to currentSeat
					// with table.active cleared. A computer may use action 0 or 1. It and seat 3 -
					// turn, the other computer, each speak a line, for example seat 1 with seat 2.
					case 7 :	// 发牌前道具
						if (effectSprite == null && talkDelay == 0
								&& talkQueue.size == 0) {
							if (table.currentSeat == table.turn
									&& !table.active) {
								subPhase = 8;
							} else if (table.turn != 0) {
								int action;
								if ((action = table.players[table.turn]
										.tryRandomAction(0)) >= 0) {
									effectSprite = new AnimPlayer(120, 160,
											effectBase + action);
									switch (action) {
										case 0 :
											talkQueue.add(new int[]{
													table.turn,
													emoteDelay,
													0,
													0 + TileRuns.randomAbs() % 3});
											talkQueue.add(new int[]{
													3 - table.turn,
													emoteDelay,
													0,
													3 + TileRuns.randomAbs() % 2});
											break;
										case 1 :
											talkQueue.add(new int[]{
													table.turn,
													emoteDelay,
													0,
													5 + TileRuns.randomAbs() % 3});
											talkQueue.add(new int[]{
													3 - table.turn,
													emoteDelay,
													0,
													8 + TileRuns.randomAbs() % 2});
											break;
										default :
											break;
									}
								}
								table.turn++;
								if (table.turn >= Table.playerCount) {
									table.turn = 0;
								}
								table.active = false;
							} else if (itemOwners[0] == -1
									&& itemOwners[1] == -1) {
								uiDialog.activePageCount = 0;
								table.turn++;
								if (table.turn >= Table.playerCount) {
									table.turn = 0;
								}
								table.active = false;
							} else if (uiDialog.activePageCount == 0) {
								uiDialog.activePageCount = 1;
							}
						} else {
							updateEffect();
						}
						processTalk();
						break;
					// counters[0] counts cards dealt against counters[10], the cards of all seats.
					// counters[1] counts five frames after that. handLayout[0] centres the hand:
					// with 17 cards the width is 20 + 16 * 10 = 180, so the x is (240 - 180) >> 1
					// = 30.
					case 8 :	// 发牌
						pendingAction = -1;
						table.shuffleAndDeal();
						counters[0] = 0;
						counters[10] = table.players[0].hand.length
								* Table.playerCount;
						counters[1] = 0;
						counters[11] = 5;
						GameConfig.getInstance().handLayout[0] = 240 - (20 + (table.players[0].hand.length - 1)
								* 10) >> 1;
						subPhase = 9;
						break;
					// counters[0] grows by playerCount each frame, so it is always a multiple of
					// playerCount and dealtSeat is 0. Only the seat at order 0, currentSeat, shows
					// one card more. Example with counters[0] 6 and currentSeat 1: seat 1 shows 3,
					// seats 0 and 2 show 2.
					case 9 :	// 发牌效果
						if (counters[0] < counters[10]) {
							for (int seat = 0; seat < Table.playerCount; seat++) {
								int dealtSeat = counters[0] % Table.playerCount;
								int order = seat - table.currentSeat >= 0
										? seat - table.currentSeat
										: seat - table.currentSeat
												+ Table.playerCount;
								// Seat 0 is laid out with clear set. It comes first in the loop,
								// so the clear happens before the other seats add their sprites.
								if (seat == 0) {
									layoutCards(
											true,
											counters[0]
													/ Table.playerCount
													+ (order <= dealtSeat ? 1 : 0),
											table.players[0].hand,
											GameConfig.getInstance().handLayout[seat
													* 2],
											GameConfig.getInstance().handLayout[seat
													* 2 + 1], null, 10,
											counters[0] / Table.playerCount
													+ (order <= dealtSeat ? 1 : 0),
											19);
								} else if (Table.playerCount == 3) {
									addSprite(new AnimPlayer(
											GameConfig.getInstance().handLayout[seat
													* 2],
											GameConfig.getInstance().handLayout[seat
													* 2 + 1], spriteBase + 54));
									int[] digits = TileRuns
											.digitsPlusOne(
													counters[0]
															/ Table.playerCount
															+ (order <= dealtSeat
																	? 1
																	: 0), false,
													1);
									// Digits are centred on a 20 px card back: two digits start at
									// (20 - 18) >> 1 = 1 and sit 9 px apart, and one digit starts
									// at 5.
									for (int d = 0; d < digits.length; ++d)
										addSprite(new AnimPlayer(
												GameConfig.getInstance().handLayout[seat
														* 2]
														+ (20 - 9
																* digits.length >> 1)
														+ 9 * d,
												GameConfig.getInstance().handLayout[seat
														* 2 + 1] - 5, cardBase
														+ digits[d]));
								}

							}
							counters[0] += Table.playerCount;
							for (int i = 0; i < spriteCount; ++i)
								sprites[i].advance();
							break;
						}
						// For five frames after dealing, the player's hand is shown face down with
						// the computers' card counts.
						if (counters[1] < counters[11]) {
							if (counters[1] == 0) {
								sprites = null;/* reset sprite list */
								spriteCount = 0;
								for (int i = 0; i < table.players[0].hand.length; ++i)
									addSprite(new AnimPlayer(
											GameConfig.getInstance().handLayout[0]
													+ i * 10,
											GameConfig.getInstance().handLayout[1],
											spriteBase + 54));
								layoutPlayers();
							}

							for (int i = 0; i < spriteCount; ++i)
								sprites[i].advance();

							++counters[1];
							break;
						}
						// Hands are sorted before the face-up layout. The bottom cards are drawn
						// as backs 20 px apart and centred on x 120, so three cards sit at 90, 110
						// and 130.
						table.sortHands();
						layoutCards(true, table.players[0].hand.length,
								table.players[0].hand,
								GameConfig.getInstance().handLayout[0],
								GameConfig.getInstance().handLayout[1], null,
								10, table.players[0].hand.length, 19);
						for (int i = 0; i < table.bottomTiles.length; i++) {
							addSprite(new AnimPlayer(120
									- (table.bottomTiles.length * 20 >> 1)
									+ i * 20, 60, spriteBase + 54));
						}
						layoutPlayers();
						for (int i = 0; i < spriteCount; ++i)
							sprites[i].advance();
						subPhase = 10;
						break;
					case 10 :	// 叫分
						uiDialog.historyDepth = 0;
						subPhase = 11;
						break;
					// Player's turn: the bid page for the current best score, for example
					// /uidata/bujiao1fen.uid for 1, is pushed when no page is showing. A computer
					// clears its hand state and bids through scoreSeat.
					case 11 :
						if (effectSprite == null) {
							if (table.turn == 0) {
								/* 玩家决策中 */
								// The page comes back when all three passed and the bid returns
								// to the player.
								if (uiDialog.historyDepth == 0
										|| uiDialog.activePageCount == 0) {
									uiDialog.historyDepth = 0;
									uiDialog.pushPages(
											new String[]{"/uidata/bujiao"
													+ table.bestScore
													+ "fen.uid"},
											new int[][]{{0, -1}}, 1, null);
								}
							} else { /* 电脑玩家决策 */
								table.players[table.turn].resetHandState();
								table.scoreSeat(table.turn);
							}
							// A computer bid is shown as markerBase + score. The next bidder
							// acts only after this animation ends, and checkRoundEnd is checked at
							// that point.
							if (table.turn != 0) {
								// 在牌桌上显示电脑的叫分
								effectSprite = new AnimPlayer(
										GameConfig.getInstance().bidLayout[table.turn
												* 2 + 0],
										GameConfig.getInstance().bidLayout[table.turn
												* 2 + 1], table.score
												+ markerBase);
							}
							break;
						}
						// The round-end check waits until the bid animation has finished.
						if (effectSprite.report[0] == 0) {
							effectSprite.advance();
							break;
						}
						if (table.checkRoundEnd()) {
							subPhase = 12;
						}
						effectSprite = null;
						break;
					case 12 :
						subPhase = 13;
						break;
					case 13 :
						subPhase = 14;
						break;
					// Builds the stake rows and the play pages and gives the bottom cards to the
					// landlord. Each computer's hand state is cleared after that, so it works from
					// the new hands. Counter pairs: [0]/[10] are 5 frames of computer delay,
					// [1]/[11] 10 frames before the result, and [2]/[12] 30 frames of settlement.
					case 14 : {
						// 准备游戏数据
						addSpriteRow(
								TileRuns.digitsPlusOne(table.bestScore, false,
										wordLimit),
								GameConfig.getInstance().stakeLayout[0],
								GameConfig.getInstance().stakeLayout[1], 9, 0,
								0, infoSprites);
						addSpriteRow(
								TileRuns.digitsPlusOne(table.settlement[0][3]
										+ 1, true, 1),
								GameConfig.getInstance().stakeLayout[2],
								GameConfig.getInstance().stakeLayout[3], 9, 0,
								1, infoSprites);
						infoSprites[2] = new AnimPlayer[2];
						infoSprites[2][0] = new AnimPlayer(
								GameConfig.getInstance().stakeLayout[0] - 40,
								GameConfig.getInstance().stakeLayout[1],
								nameBase);
						infoSprites[2][1] = new AnimPlayer(
								GameConfig.getInstance().stakeLayout[2] - 40,
								GameConfig.getInstance().stakeLayout[3],
								plusBase);
						uiDialog.historyDepth = 0;
						uiDialog.pushPages(new String[]{
								"/uidata/mainmenu.uid",
								"/uidata/shifoukuang.uid",
								"/uidata/tishikuang.uid"}, new int[][]{
								{0, -1}, {2, -1}, {2, -1}}, 1, null);
						table.giveBottomTiles();
						for (int i = 1; i < table.players.length; ++i)
							table.players[i].resetHandState();

						resetCounters();
						counters[0] = 0;
						counters[10] = 5;
						counters[1] = 0;
						counters[11] = 10;
						counters[2] = 0;
						counters[12] = 30;
						badges[2] = new AnimPlayer(
								GameConfig.getInstance().seatLayout[table.landlordSeat
										* 2],
								GameConfig.getInstance().seatLayout[table.landlordSeat
										* 2 + 1], shieldBase);
						// Cards are drawn in reverse, so cursor index c sits in column n - 1 - c.
						// The selector goes 5 px into that 10 px column and 48 px above the hand.
						selectorSprite = new AnimPlayer(GameConfig
								.getInstance().handLayout[0]
								+ (table.players[0].hand.length - 1 - table.players[0].cursor)
								* 10 + 5, GameConfig.getInstance().handLayout[1]
								- 38 - 10, tipBase);
						// Recentres the hand, since the bottom cards may have changed its length.
						GameConfig.getInstance().handLayout[0] = 240 - (20 + (table.players[0].hand.length - 1)
								* 10) >> 1;
						subPhase = 15;
						break;
					}
					case 15 :	// 主循环：处理牌局、动画、逻辑
						// Play runs until table.declared. After that the code counts down to the
						// result and the settlement. While waiting is set, the whole case is
						// skipped.
						if (!waiting) {
							if (!table.declared) {
								layoutBattle();
								if (effectSprite == null 	// 无动画播放
										&& talkDelay == 0 	// 无说话延迟
										&& talkQueue.size == 0) {	// 对话队列空
									// Result of classifyDiscard for this move. It becomes a
									// hintBase effect only if no other effect took the frame.
									int hint = -1;
									// Read before the move, so lastSeat is the seat that held the
									// lead when this play was made.
									int lastSeat = table.bestSeat;
									if (table.currentSeat == 0) { // 玩家回合
										if (pendingAction >= 0
												&& pendingAction != 3) { // 已选了某个道具
											switch (pendingAction) {
												case 0 : {	// 丢牌
													int stageBefore = table.players[table.currentSeat].stage;
													int target = table.players[table.currentSeat]
															.stepSelection();
													if (table.players[table.currentSeat].stage != stageBefore) {
														uiDialog
																.refreshPage("/uidata/mainmenu.uid");
													}
													if (target >= 0) {
														table.players[table.currentSeat]
																.finishIfEmpty();
														addBadgeIfNeeded();
														itemCounts[itemTypeMap[pendingAction]]--;
														usedCounts[itemTypeMap[pendingAction]]++;
														pendingAction = -1;
														badges[9] = null;
														uiDialog
																.refreshPage("/uidata/mainmenu.uid");
														effectSprite = new AnimPlayer(
																GameConfig.getInstance().footerLayout[0],
																GameConfig.getInstance().footerLayout[1],
																bombBase
																		+ target
																		+ 1);
														for (int i = 1; i < table.players.length; ++i)
															table.players[i]
																	.resetHandState();
														talkQueue
																.add(new int[]{
																		target,
																		emoteDelay,
																		0,
																		33
																				+ TileRuns
																						.randomAbs()
																				% 2});
														break;
													}
													// Reaching stage 3 opens the hint box as page 3
													// without the overlay.
													if (table.players[table.currentSeat].stage != stageBefore
															&& table.players[table.currentSeat].stage == 3) {
														uiDialog.activePageCount = 3;
														uiDialog.overlayVisible = false;
														uiDialog
																.refreshPage("/uidata/tishikuang.uid");
													}
													break;
												}
												case 1 : { // 换牌
													int rankStageBefore = table.players[table.currentSeat].rankStage;
													int target = table.players[table.currentSeat]
															.stepRankSelection();
													if (table.players[table.currentSeat].rankStage != rankStageBefore) {
														uiDialog
																.refreshPage("/uidata/mainmenu.uid");
													}

													if (target >= 0) {
														itemCounts[itemTypeMap[pendingAction]]--;
														usedCounts[itemTypeMap[pendingAction]]++;
														pendingAction = -1;
														badges[9] = null;
														panelCount = 0;
														uiDialog
																.refreshPage("/uidata/mainmenu.uid");
														effectSprite = new AnimPlayer(
																GameConfig.getInstance().itemEffectLayout[0],
																GameConfig.getInstance().itemEffectLayout[1],
																arrowBase + 1);
														for (int i = 1; i < table.players.length; ++i)
															table.players[i]
																	.resetHandState();
														talkQueue
																.add(new int[]{
																		target,
																		emoteDelay,
																		0,
																		38
																				+ TileRuns
																						.randomAbs()
																				% 2});
														break;
													}
													if (table.players[table.currentSeat].rankStage != rankStageBefore
															&& table.players[table.currentSeat].rankStage == 3) {
														uiDialog.activePageCount = 3;
														uiDialog.overlayVisible = false;
														uiDialog
																.refreshPage("/uidata/tishikuang.uid");
													}
													break;
												}
												default :
													break;
											}

											selectorSprite.x = GameConfig
													.getInstance().handLayout[0]
													+ (table.players[table.currentSeat].hand.length - 1 - table.players[table.currentSeat].cursor)
													* 10 + 5;
										} else {
											// stepDecision returns true once a play or a pass is
											// committed. The hand is then recentred, the trophy
											// badge checked, and the move classified before the
											// reaction and the pass item are handled and the seat
											// advances.
											int phaseBefore = table.players[table.currentSeat].phase;
											if (table.players[table.currentSeat]
													.stepDecision()) {
												table.players[table.currentSeat]
														.advanceRank();
												GameConfig.getInstance().handLayout[0] = 240 - (20 + (table.players[0].hand.length - 1)
														* 10) >> 1;
												table.players[table.currentSeat]
														.finishIfEmpty();
												addBadgeIfNeeded();
												hint = table
														.classifyDiscard(lastSeat);
												// Only a real play (not a pass) by another seat gets
												// a reaction from the seat it beat. Group 1 is used
												// when either seat is landlordSeat, group 0 when neither
												// is.
												if (table.discards.size > 0
														&& table.discards
																.get(table.discards.size - 1) != null
														&& lastSeat != -1
														&& table.currentSeat != lastSeat) {
													if (table.landlordSeat == lastSeat) {
														talkQueue
																.add(new int[]{
																		lastSeat,
																		bombEmoteId,
																		1,
																		ByteUtils
																				.sumRange(
																						soundBases,
																						0,
																						1)
																				+ TileRuns
																						.randomAbs()
																				% soundBases[1]});
													} else if (table.landlordSeat == table.currentSeat) {
														talkQueue
																.add(new int[]{
																		lastSeat,
																		bombEmoteId,
																		1,
																		ByteUtils
																				.sumRange(
																						soundBases,
																						0,
																						1)
																				+ TileRuns
																						.randomAbs()
																				% soundBases[1]});
													} else if (table.landlordSeat != table.currentSeat) {
														talkQueue
																.add(new int[]{
																		lastSeat,
																		bombEmoteId,
																		1,
																		ByteUtils
																				.sumRange(
																						soundBases,
																						0,
																						0)
																				+ TileRuns
																						.randomAbs()
																				% soundBases[0]});
													}
												}

												// With the pass item pending, a real play (a
												// non-null last discard) sets pendingClaim on every
												// other seat and spends one item of type 5. After a
												// pass, the item is only dropped.
												if (pendingAction == 3) {
													if (table.discards.size > 0
															&& table.discards
																	.get(table.discards.size - 1) != null) {
														for (int i = 0; i < Table.playerCount; i++) {
															if (i != table.currentSeat) {
																table.players[i].pendingClaim = true;
															}
														}
														badges[9] = null;
														itemCounts[itemTypeMap[pendingAction]]--;
														usedCounts[itemTypeMap[pendingAction]]++;
														pendingAction = -1;
														uiDialog
																.refreshPage("/uidata/mainmenu.uid");
													} else {
														badges[9] = null;
														pendingAction = -1;
														uiDialog
																.refreshPage("/uidata/mainmenu.uid");
													}
												}

												table.currentSeat++;
												if (table.currentSeat >= Table.playerCount) {
													table.currentSeat = 0;
												}
											} else {
												// Phase changes to 3, 5 or 6 open the hint box as
												// page 3 without the overlay. A change to 4 opens
												// the yes/no box as page 2 with it.
												if (table.players[table.currentSeat].phase != phaseBefore
														&& (table.players[table.currentSeat].phase == 3
																|| table.players[table.currentSeat].phase == 5
																|| table.players[table.currentSeat].phase == 6)) {
													uiDialog.activePageCount = 3;
													uiDialog.overlayVisible = false;
													uiDialog
															.refreshPage("/uidata/tishikuang.uid");
												} else if (table.players[table.currentSeat].phase != phaseBefore
														&& table.players[table.currentSeat].phase == 4) {
													uiDialog.activePageCount = 2;
													uiDialog.overlayVisible = true;
													uiDialog
															.refreshPage("/uidata/shifoukuang.uid");
												}

												selectorSprite.x = GameConfig
														.getInstance().handLayout[0]
														+ (table.players[table.currentSeat].hand.length - 1 - table.players[table.currentSeat].cursor)
														* 10 + 5;
											}
										}
									} else if (counters[0] < counters[10]) {
										counters[0]++;
									} else if (pendingAction == -1) {
										int action;
										if ((action = table.players[table.currentSeat]
												.tryRandomAction(1)) >= 0) {
											playHistoryStep(action);
										} else {
											table.players[table.currentSeat]
													.playTurn();
											table.players[table.currentSeat]
													.advanceRank();
											table.players[table.currentSeat]
													.finishIfEmpty();
											hint = table.classifyDiscard(lastSeat);
											addBadgeIfNeeded();

											table.currentSeat++;
											if (table.currentSeat >= Table.playerCount) {
												table.currentSeat = 0;
											}
											counters[0] = 0;
										}
									} else {
										// Direction 1 aims at the next seat and 2 at the one
										// before: seat 1 hits 2 or 0, seat 2 hits 0 or 1. Any
										// other direction leaves target at 0 and no effect sprite.
										switch (pendingAction) {
											case 0 : { /* 丢牌 */
												int direction = table.players[table.currentSeat]
														.transferSelection();
												talkQueue
														.add(new int[]{
																table.currentSeat,
																emoteDelay,
																0,
																30
																		+ TileRuns
																				.randomAbs()
																		% 3});
												int target = 0;
												bombSprite = new AnimPlayer(
														GameConfig.getInstance().bombLayout[0],
														GameConfig.getInstance().bombLayout[1],
														bombBase);
												if (table.currentSeat == 1) {
													if (direction == 1) {
														target = 2;
														effectSprite = new AnimPlayer(
																GameConfig.getInstance().footerLayout[2],
																GameConfig.getInstance().footerLayout[3],
																bombBase + 7);
													} else if (direction == 2) {
														target = 0;
														effectSprite = new AnimPlayer(
																GameConfig.getInstance().footerLayout[2],
																GameConfig.getInstance().footerLayout[3],
																bombBase + 5);
													}
												} else if (table.currentSeat == 2) {
													if (direction == 1) {
														target = 0;
														effectSprite = new AnimPlayer(
																GameConfig.getInstance().footerLayout[4],
																GameConfig.getInstance().footerLayout[5],
																bombBase + 4);
													} else if (direction == 2) {
														target = 1;
														effectSprite = new AnimPlayer(
																GameConfig.getInstance().footerLayout[4],
																GameConfig.getInstance().footerLayout[5],
																bombBase + 6);
													}
												}
												talkQueue.add(new int[]{target,
														emoteDelay,
														0,
														33
																+ TileRuns
																		.randomAbs()
																% 2});
												for (int i = 1; i < table.players.length; ++i)
													table.players[i]
															.resetHandState();
												break;
											}
											case 1 : { /* 换牌 */
												int direction = table.players[table.currentSeat]
														.finishRankClaim();
												talkQueue
														.add(new int[]{
																table.currentSeat,
																emoteDelay,
																0,
																35
																		+ TileRuns
																				.randomAbs()
																		% 3});
												int target = 0;
												if (table.currentSeat == 1) {
													if (direction == 1) {
														target = 2;
													} else if (direction == 2) {
														target = 0;
													}
												} else if (table.currentSeat == 2) {
													if (direction == 1)
														target = 0;
													else if (direction == 2)
														target = 1;
												}

												talkQueue.add(new int[]{
														target,
														emoteDelay,
														0,
														38
																+ TileRuns
																		.randomAbs()
																% 2});
												bombSprite = new AnimPlayer(
														GameConfig.getInstance().bombLayout[0],
														GameConfig.getInstance().bombLayout[1],
														arrowBase);
												for (int i = 1; i < table.players.length; ++i) {
													table.players[i].resetHandState();
												}
												break;
											}
											case 2 :
												effectSprite = new AnimPlayer(
														120,
														160,
														effectBase + 15);
												talkQueue.add(new int[]{
														table.currentSeat,
														emoteDelay,
														0,
														15
																+ (TileRuns
																		.randomAbs() % 3)});
												break;
											case 3 : // 过牌
												bombSprite = new AnimPlayer(
														GameConfig.getInstance().bombLayout[0],
														GameConfig.getInstance().bombLayout[1],
														crownBase);
												break;
											case 4 :	// 封技 效果
												badges[6 + table.currentSeat] = new AnimPlayer(
														GameConfig.getInstance().sealLayout[table.currentSeat
																* 2 + 0],
														GameConfig.getInstance().sealLayout[table.currentSeat
																* 2 + 1],
														ghostBase);
												effectSprite = new AnimPlayer(
														120,
														160,
														effectBase + 6);
												talkQueue
														.add(new int[]{
																table.currentSeat,
																emoteDelay,
																0,
																20
																		+ TileRuns
																				.randomAbs()
																		% 3});
												break;
											case 5 :	// 双倍
												effectSprite = new AnimPlayer(
														120,
														160,
														effectBase + 2);
												// The shown multiplier is settlement[0][3] + 1, so
												// one double shows 2.
												table.settlement[0][3]++;
												getInstance().refreshActionCount();
												talkQueue.add(new int[]{
														table.currentSeat,
														emoteDelay,
														0,
														10
																+ TileRuns
																		.randomAbs()
																% 3});
												break;
											default :
												break;
										}
										// Whatever the computer used, the pending item is cleared
										// here.
										pendingAction = -1;
									}
									if (effectSprite == null && hint >= 0) {
										effectSprite = new AnimPlayer(120,
												160, hint + hintBase);
									}

								}

								// Markers follow pendingClaim and are stored by the player's seat,
								// but placed by the player's index in markerLayout.
								for (int i = 0; i < table.players.length; i++) {
									if (table.players[i].pendingClaim
											&& cardMarkers[table.players[i].seat] == null) {
										cardMarkers[table.players[i].seat] = new AnimPlayer(
												GameConfig.getInstance().markerLayout[i
														* 2 + 0],
												GameConfig.getInstance().markerLayout[i
														* 2 + 1],
												table.players[i].seat == 0
														? badgeBase
														: badgeBase + 1);
									} else if (!table.players[i].pendingClaim
											&& cardMarkers[table.players[i].seat] != null) {
										cardMarkers[table.players[i].seat] = null;
									}
								}

							} else {
								cardMarkers = null;
								if (counters[1] < counters[11]) {
									layoutCountdown();
									if (effectSprite == null
											&& talkDelay == 0
											&& talkQueue.size == 0) {
										++counters[1];
										if (counters[1] == counters[11]) {
											// After a win, the progress of each type 2 task from
											// this stage rises by one. After a loss it falls back
											// to 0 unless it has reached its target: with a target
											// of 3, progress 2 resets but 3 is kept.
											if (table.playerSideWon()) {
												effectSprite = new AnimPlayer(
														120,
														160,
														0 + resultBase);
												SoundManager.stopAll();
												SoundManager.play(5);

												if (playHistory.size > 0
														&& playHistory.get(0)[0] == roundIndex) {
													for (int i = 0; i < playerCards.size; ++i) {
														int[] condition;
														if ((condition = playerCards
																.get(i))[0] == 2) {
															++condition[1];
															handsDirty = true;
														}
													}
												}
											} else {
												effectSprite = new AnimPlayer(
														120,
														160,
														1 + resultBase);
												SoundManager.stopAll();
												SoundManager.play(6);
												if (playHistory.size > 0
														&& playHistory.get(0)[0] == roundIndex) {
													for (int i = 0; i < playerCards.size; ++i) {
														int[] condition;
														if ((condition = playerCards
																.get(i))[0] == 2
																&& condition[1] < condition[2]) {
															condition[1] = 0;
															handsDirty = true;
														}
													}
												}
											}

											// Builds the settlement rows read below: row 0 holds
											// the round's totals, and each later row holds a seat
											// in [0], the shown change in [1] and the change
											// applied to scores in [2].
											table.buildSettlement();
											// Computer seats 1 and 2 each comment on the result:
											// group 4 when their settlement[i][1] is above 0, group
											// 3 otherwise.
											for (int i = 1; i < table.settlement.length; ++i)
												if (table.settlement[i][0] == 1
														|| table.settlement[i][0] == 2) {
													if (table.settlement[i][1] > 0) {
														talkQueue
																.add(new int[]{
																		table.settlement[i][0],
																		emoteDelay,
																		1,
																		ByteUtils
																				.sumRange(
																						soundBases,
																						0,
																						4)
																				+ TileRuns
																						.randomAbs()
																				% soundBases[4]});
													} else {
														talkQueue
																.add(new int[]{
																		table.settlement[i][0],
																		emoteDelay,
																		1,
																		ByteUtils
																				.sumRange(
																						soundBases,
																						0,
																						3)
																				+ TileRuns
																						.randomAbs()
																				% soundBases[3]});
													}
												}

											for (int i = 1; i < table.settlement.length; ++i) {
												if (playHistory.size > 0
														&& playHistory.get(0)[0] == roundIndex
														&& table.codes[table.settlement[i][0]] == 8) {
													// Type 3 progress keeps the best settlement[i][1] of
													// a seat whose code is 8.
													for (int k = 0; k < playerCards.size; ++k) { // 更新最佳战绩
														int[] condition;
														if ((condition = playerCards
																.get(k))[0] == 3
																&& condition[1] < table.settlement[i][1]) {
															condition[1] = table.settlement[i][1];
															handsDirty = true;
														}
													}
												}
												// Negative changes use digit style 1 and others
												// style 2. The returned row count stores rows one
												// after another in playSprites.
												playSpriteCount = addSpriteRow(
														TileRuns.digitsPlusOne(
																table.settlement[i][1],
																true, wordLimit),
														GameConfig.getInstance().seatLayout[table.settlement[i][0]
																* 2 + 0],
														GameConfig.getInstance().seatLayout[table.settlement[i][0]
																* 2 + 1],
														9,
														table.settlement[i][1] < 0
																? 1
																: 2,
														playSpriteCount,
														playSprites);
											}

											// When row 1 belongs to landlordSeat, each later row whose
											// owner already has score 0 adds its [1] to row 1's
											// [2] and its own [2] becomes 0. Otherwise, if the
											// last row's owner has 0, every row's [2] becomes 0.
											if (table.settlement[1][0] == table.landlordSeat) {
												for (int i = 2; i < table.settlement.length; ++i) {
													if (scores[table.codes[table.settlement[i][0]]] == 0) {
														table.settlement[1][2] += table.settlement[i][1];
														table.settlement[i][2] = 0;
													}
												}
											} else if (scores[table.codes[table.settlement[table.settlement.length - 1][0]]] == 0) {
												table.settlement[table.settlement.length - 1][2] = 0;
												for (int i = 1; i < table.settlement.length - 1; ++i) {
													table.settlement[i][2] = 0;
												}
											}
											// Totals are floored at 0: a score of 30 with a change
											// of -50 is stored as 0.
											for (int i = 1; i < table.settlement.length; ++i) {
												scores[table.codes[table.settlement[i][0]]] += table.settlement[i][2];
												if (scores[table.codes[table.settlement[i][0]]] < 0) {
													scores[table.codes[table.settlement[i][0]]] = 0;
												}
											}
											// Scores, item counts and owners go to records 2 to 4.
											// The sms counter is counted up only while it is not
											// negative, and all of it is committed at the end.
											byte[] scoreBytes = ByteUtils
													.intsToBytes(scores);
											saveStore.write(2, scoreBytes, 0,
													scoreBytes.length);

											byte[] countBytes = ByteUtils
													.intsToBytes(itemCounts);
											saveStore.write(3, countBytes, 0,
													countBytes.length);

											byte[] ownerBytes = ByteUtils
													.intsToBytes(itemOwners);
											saveStore.write(4, ownerBytes, 0,
													ownerBytes.length);

											if (smsFlags[0] >= 0) {
												++smsFlags[0];
												smsStore.write(1, smsFlags, 0,
														smsFlags.length);

												smsStore.commit();
											}
											if (handsDirty) {
												saveHands();
												handsDirty = false;
											}
											saveStore.commit();
										}
									}
								} else if (counters[2] < counters[12]) {
									layoutSettle();
									if (effectSprite == null) { // 无特效动画
										++counters[2];
									}
								} else if (effectSprite == null && talkDelay == 0
										&& talkQueue.size == 0) {
									// The result waits for the seats' comments, which only
									// this subPhase counts down.
									subPhase = 16;
								}
							}
							// A finished arrowBase + 1 effect is replaced by arrowBase + 2, with
							// panelSprites[1] raised 10 px as the tip. When that one ends, both
							// are cleared.
							if (effectSprite != null) {
								if (effectSprite.report[0] == 0) { // 播放效果动画
									effectSprite.advance();
									if (tipSprite != null)
										tipSprite.advance();

								} else { // 效果播放完毕
									if (effectSprite.sequenceIndex == arrowBase
											+ 1) {
										effectSprite = new AnimPlayer(
												GameConfig.getInstance().itemEffectLayout[0],
												GameConfig.getInstance().itemEffectLayout[1],
												arrowBase + 2);
										tipSprite = panelSprites[1];
										tipSprite.y -= 10;
									} else if (effectSprite.sequenceIndex == arrowBase
											+ 2) {
										effectSprite = null;
										tipSprite = null;
									} else {
										effectSprite = null;
									}
								}
							}

							for (int i = 0; sprites != null
									&& i < spriteCount; ++i) {
								sprites[i].advance();
							}
							processTalk();
						}
						break;
					// Starts with an empty discardPile, reloads this stage's event script and runs
					// it once this frame, then opens the result page over the main page.
					case 16 :	// 结算
						discardPile = new IntArrayList();
						loadScript("event", roundIndex);
						scriptRunning = true;
						if (scriptRunning) {
							runScriptEvents();
						}
						uiDialog.historyDepth = 0;
						uiDialog.pushPages(
								new String[]{"/uidata/mainmenu.uid",
										"/uidata/jieguo.uid",
										"/uidata/renwutishikuang.uid"},
								new int[][]{{0, -1}, {2, -1}, {2, -1}}, 2,
								null);
						subPhase = 17;
						break;
					case 17 :	// 结果显示
						layoutSettle();
						for (int i = 0; i < spriteCount; ++i) {
							sprites[i].advance();
						}
						break;
					default :
						break;
				}
				break;
			default :
				break;
		}
		updateAllSprites();
	}

	/**
	 * Returns null when the image cannot be created, so an image slot may stay empty.
	 */
	private static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Twenty slots, used as pairs where [k] counts up toward the limit in [k + 10].
	 */
	public final void resetCounters() {
		counters = new int[20];
	}

	/**
	 * Format: byte 0 is the script count, then each script is a 2-byte length followed by its
	 * bytes. A script whose completion bit is already set stays null and never runs. Script i of
	 * id s uses byte s * 8 + i / 8 and mask 128 >>> i % 8: id 2, script 10 is byte 17, mask 32.
	 */
	private void loadScript(String name, int id) {
		scriptId = id;
		byte[] data = ByteUtils.loadResourceChunk(null, name, id);
		byte[] strings = ByteUtils.loadResourceChunk(null, name + "_str", id);
		int pos = 0;
		// The pool is static and so shared by all readers; it is cleared before the new readers
		// are built.
		ScriptReader.constantPool = null;
		++pos;
		scripts = new ScriptReader[data[0]];

		for (int i = 0; i < scripts.length; ++i) {
			byte[] script = new byte[ByteUtils.readShort(data, pos)];
			pos += 2;
			System.arraycopy(data, pos, script, 0, script.length);
			pos += script.length;
			if ((flagBits[scriptId * 8 + i / 8] & 128 >>> i % 8) == 0)
				scripts[i] = new ScriptReader(script, strings);

		}

	}

	/**
	 * Scripts run in order while scriptRunning holds. Each runs instructions while repeat is set.
	 * Condition ops call resetToMark and leave repeat false, so that script stops here and is read
	 * again on the next call. An op that waits for the player clears scriptRunning, which ends the
	 * outer loop after this script. A script that reaches its end gets its completion bit saved,
	 * unless op 12 set hasSaved.
	 */
	private void runScriptEvents() {
		if (scripts != null) {
			if (scriptRunning) {
				for (int scriptIndex = 0; scriptIndex < scripts.length && scriptRunning; scriptIndex++) {
					scriptPos = scriptIndex;
					if (scripts[scriptIndex] != null
							&& !scripts[scriptIndex].isEnd()) {
						boolean repeat;
						do {
							repeat = false;
							// 为真时本次结束不记入完成标记
							boolean hasSaved = false;
							scripts[scriptIndex].readInstruction();
							switch (scripts[scriptIndex].currentOp) {
								case 0 :// 人物对话
									// Empty text is skipped without stopping. Otherwise the text
									// box opens with a fixed character name in the text replaced
									// by playerName, and the portrait always uses the first mood
									// folder. The speaker is recorded in pendingOps in both cases.
									if (ByteUtils.decodeUtf8(scripts[scriptIndex].operands[2]).length() > 0) {
										uiDialog.activePageCount++;
										scriptRunning = false;
										String text = ByteUtils
												.replaceAll(
														ByteUtils
																.decodeUtf8(scripts[scriptIndex].operands[2]),
														"黎凯", playerName);
										setTextboxText(
												uiDialog.activePageCount - 1,
												"textbox0", text);
										String[] moodNames = {
												"pingjing",/* 平静 */
												"gaoxing",/* 高兴 */
												"shengqi"/* 生气 */
										};

										uiDialog.pageWidgets[uiDialog.activePageCount - 1].findItem("label6")
												.setNormalImage(UiFlowController
														.loadCachedImage("/renwu/"
																+ moodNames[0]
																+ "/"
																+ scripts[scriptIndex].operands[0][0]
																+ ".png"));
										uiDialog.pageWidgets[uiDialog.activePageCount - 1].findItem("label7").setText("");
										uiDialog.pageWidgets[uiDialog.activePageCount - 1].findItem("label7")
												.setNormalImage(UiFlowController.loadCachedImage("/font/"
														+ scripts[scriptIndex].operands[0][0]
														+ ".png"));
										uiDialog.pageWidgets[uiDialog.activePageCount - 1].findItem("label8")
												.setNormalImage(UiFlowController
														.loadCachedImage("/font/tishiwenzi2.png"));
									} else {
										repeat = true;
									}
									updatePendingOp(scripts[scriptIndex].operands);
									uiDialog.refreshPage("/uidata/0" + roundIndex
											+ "in.uid");
									break;
								// The player's own line: the portrait comes from the operand, and
								// the name label shows playerName as text instead of an image.
								case 1 :
									++uiDialog.activePageCount;
									scriptRunning = false;
									uiDialog.pageWidgets[uiDialog.activePageCount - 1].findItem("label6")
											.setNormalImage(UiFlowController
													.loadCachedImage("/renwu/"
															+ scripts[scriptIndex].operands[0][0]
															+ ".png"));
									uiDialog.pageWidgets[uiDialog.activePageCount - 1].findItem("label7").setNormalImage(null);
									uiDialog.pageWidgets[uiDialog.activePageCount - 1].findItem("label7").setText(playerName);
									setTextboxText(uiDialog.activePageCount - 1,
											"textbox0",
											ByteUtils
													.decodeUtf8(scripts[scriptIndex].operands[2]));
									uiDialog.pageWidgets[uiDialog.activePageCount - 1].findItem("label8")
											.setNormalImage(UiFlowController
													.loadCachedImage("/font/tishiwenzi2.png"));
									break;
								// Two operands fill the two-option page with their texts. Six open
								// the six-option page.
								case 2 :// 选择框
									uiDialog.activePageCount = 3;
									scriptRunning = false;
									if (scripts[scriptIndex].operands.length == 2) {
										uiDialog.overlayVisible = false;
										uiDialog.showPage("/uidata/selectdialog2.uid");
										uiDialog.pageWidgets[uiDialog.activePageCount - 1]
												.findItem("textbox0")
												.setText(ByteUtils
														.decodeUtf8(scripts[scriptIndex].operands[0]));
										uiDialog.pageWidgets[uiDialog.activePageCount - 1]
												.findItem("textbox1")
												.setText(ByteUtils
														.decodeUtf8(scripts[scriptIndex].operands[1]));
									} else if (scripts[scriptIndex].operands.length == 6) {
										uiDialog.overlayVisible = false;
										uiDialog.showPage("/uidata/selectdialog6.uid");
									}
									break;
								// Ops 3, 34, 36 and 39 call skipFrame and go straight on to the
								// next instruction.
								case 3 :
									scripts[scriptIndex].skipFrame();
									repeat = true;
									break;
								// With a picture, the image goes in label0 and the text in
								// textbox0. Without one, the text goes in textbox1 and the other
								// box is cleared.
								case 4 : {// 插画对话
									scriptRunning = false;
									uiDialog.activePageCount++;
									String picture = ByteUtils.decodeUtf8(scripts[scriptIndex].operands[0]);
									String text = ByteUtils
											.replaceAll(
													(ByteUtils.decodeUtf8(scripts[scriptIndex].operands[1])),
													"黎凯", playerName);
									if (picture != null) {
										uiDialog.pageWidgets[uiDialog.activePageCount - 1]
												.findItem("label0")
												.setNormalImage(loadImage("/chahua/"
														+ picture));
										setTextboxText(
												uiDialog.activePageCount - 1,
												"textbox0", text);
										uiDialog.pageWidgets[uiDialog.activePageCount - 1]
												.findItem("textbox1").setText("");

									} else {
										uiDialog.pageWidgets[uiDialog.activePageCount - 1]
												.findItem("label0")
												.setNormalImage(null);
										setTextboxText(
												uiDialog.activePageCount - 1,
												"textbox1", text);
										uiDialog.pageWidgets[uiDialog.activePageCount - 1]
												.findItem("textbox0").setText("");
									}
									break;
								}
								// Ops 5 and 6 hold the script until phase or subPhase equals the
								// operand.
								case 5 :
									if (phase != scripts[scriptIndex].operands[0][0]) {
										scripts[scriptIndex].resetToMark();
									} else {
										repeat = true;
									}
									break;
								case 6 :
									if (subPhase != scripts[scriptIndex].operands[0][0]) {
										scripts[scriptIndex].resetToMark();
									} else {
										repeat = true;
									}
									break;
								// Checks every condition of the current task; an empty playHistory
								// fails. Type 0 with -1 needs at least one role seat at score 0
								// (scores 0 and 40 pass). Otherwise it needs role seat operand -
								// 1, counted from 1, at 0. Type 1 needs all role seats at 0. Types
								// 2 and 3 need progress [1] at target [2]. On success the
								// conditions move to discardPile and records 5 and 6 are emptied.
								case 7 : {// 检查任务条件
									boolean fulfilled = true;
									if (playHistory.size == 0)
										fulfilled = false;

									for (int i = 0; i < playerCards.size; ++i) {
										int[] condition;
										switch ((condition = playerCards
												.get(i))[0]) {
											case 0 :
												if (condition[1] == -1) {
													int k;
													for (k = 0; k < roleSeats.length
															&& scores[roleSeats[k]] > 0; ++k) {
													}
													if (k == roleSeats.length)
														fulfilled = false;
													break;
												}
												if (scores[roleSeats[condition[1] - 1]] > 0) {
													fulfilled = false;
												}
												break;
											case 1 :
												for (int k = 0; k < roleSeats.length; ++k) {
													if (scores[roleSeats[k]] > 0) {
														fulfilled = false;
													}
												}
												break;
											case 2 :
												if (condition[1] < condition[2]) {
													fulfilled = false;
												}
												break;
											case 3 :
												if (condition[1] < condition[2]) {
													fulfilled = false;
												}
												break;
											default :
												break;
										}

										if (!fulfilled) {
											break;
										}
									}
									if (!fulfilled) {
										scripts[scriptIndex].resetToMark();
										break;
									}
									playHistory.clear();
									int[][] conditions = playerCards.toArray();
									for (int i = 0; i < conditions.length; ++i) {
										discardPile.add(conditions[i]);
									}

									playerCards.clear();
									clearHands();
									repeat = true;
									break;
								}
								// Continues only if the completion bit of stage operand 0, script
								// operand 1 is set. Op 23 is the same test with the result
								// reversed.
								case 8 :
									if ((flagBits[scripts[scriptIndex].operands[0][0]
											* 8
											+ scripts[scriptIndex].operands[1][0]
											/ 8] & (128 >>> scripts[scriptIndex].operands[1][0]
											% 8)) == 0) {
										scripts[scriptIndex].resetToMark();
									} else {
										repeat = true;
									}
									break;
								// Sets phase and stops further scripts this call. Because repeat
								// stays true, this script goes on reading its next instructions
								// until it waits or ends.
								case 9 :
									phase = scripts[scriptIndex].operands[0][0];
									repeat = true;
									scriptRunning = false;
									break;
								case 10 :
									selectedCards = new int[scripts[scriptIndex].operands.length];
									for (int i = 0; i < selectedCards.length; i++) {
										selectedCards[i] = scripts[scriptIndex].operands[i][0];
									}
									repeat = true;
									break;
								// Continues only while no script before the last one has reached
								// its end.
								case 11 :
									if (!allScriptsDone()) {
										scripts[scriptIndex].resetToMark();
									} else {
										repeat = true;
									}
									break;
								// The loop count lives in opcode and is loaded from the operand
								// when opcode is -2. -128 restarts the script at once. -2 and -1
								// restart it on a later call. A positive value restarts it and
								// counts down by one. hasSaved keeps each restart from being saved
								// as completion, so only a count of 0 lets the end be marked done.
								case 12 : // counter
									if (scripts[scriptIndex].opcode == -2) {
										scripts[scriptIndex].opcode = scripts[scriptIndex].operands[0][0];
									}
									if (scripts[scriptIndex].opcode == -128) {
										scripts[scriptIndex].reset();
										hasSaved = true;
										repeat = true;
										break;
									}
									if (scripts[scriptIndex].opcode == -2) {
										scripts[scriptIndex].reset();
										hasSaved = true;
										break;
									}
									if (scripts[scriptIndex].opcode == -1) {
										scripts[scriptIndex].reset();
										hasSaved = true;
										break;
									}
									if (scripts[scriptIndex].opcode > 0) {
										scripts[scriptIndex].reset();
										scripts[scriptIndex].opcode--;
										hasSaved = true;
										break;
									}
									break;
								// Sets subPhase. Like op 9, it keeps reading this script but stops
								// the others for this call.
								case 13 :
									subPhase = scripts[scriptIndex].operands[0][0];
									scriptRunning = false;
									repeat = true;
									break;
								// Passes only if pendingEvent equals the operand's text.
								// pendingEvent is cleared after every run, so it must be set
								// between two runs.
								case 14 :
									if (pendingEvent != null
											&& pendingEvent
													.equals(ByteUtils
															.decodeUtf8(scripts[scriptIndex].operands[0]))) {
										repeat = true;
									} else {
										scripts[scriptIndex].resetToMark();
									}
									break;
								case 15 :
									uiDialog.popPages();
									repeat = true;
									break;
								case 16 :// 剧情提示框
									uiDialog.activePageCount++;
									scriptRunning = false;
									setTextboxText(
											uiDialog.activePageCount - 1,
											"textbox0",
											ByteUtils
													.decodeUtf8(scripts[scriptIndex].operands[0]));
									uiDialog.pageWidgets[uiDialog.activePageCount - 1].findItem("label6")
											.setNormalImage(null);
									uiDialog.pageWidgets[uiDialog.activePageCount - 1].findItem("label7")
											.setNormalImage(null);
									uiDialog.pageWidgets[uiDialog.activePageCount - 1].findItem("label8")
											.setNormalImage(UiFlowController
													.loadCachedImage("/font/tishiwenzi2.png"));
									break;
								case 17 :
									// The block from the mark repeats while counter is below
									// the operand. After that the counter is reset and reading
									// goes on.
									if (scripts[scriptIndex].counter < scripts[scriptIndex].operands[0][0]) {
										scripts[scriptIndex].resetToMark();
									} else {
										scripts[scriptIndex].resetCounter();
									}
									repeat = true;
									break;
								// The role seats give the opponents' score ids. They size the
								// table at roleSeats.length + 1 seats and are checked by the task
								// conditions.
								case 18 :
									roleSeats = new int[scripts[scriptIndex].operands.length];
									for (int i = 0; i < roleSeats.length; i++) {
										roleSeats[i] = scripts[scriptIndex].operands[i][0];
									}
									repeat = true;
									break;
								// Ops 19 to 22 record the task source {scriptId, scriptIndex} and
								// add one condition: {0, seat}, {1}, {2, 0, target} or {3, 0,
								// target}, with progress starting at 0.
								case 19 :
									playHistory.add(new int[]{scriptId,
											scriptIndex});
									playerCards.add(new int[]{0,
											scripts[scriptIndex].operands[0][0]});
									handsDirty = true;
									repeat = true;
									break;
								case 20 :
									playHistory.add(new int[]{scriptId,
											scriptIndex});
									playerCards.add(new int[]{1});
									handsDirty = true;
									repeat = true;
									break;
								case 21 :
									playHistory.add(new int[]{scriptId,
											scriptIndex});
									playerCards.add(new int[]{2,
											0,
											scripts[scriptIndex].operands[0][0]});
									handsDirty = true;
									repeat = true;
									break;
								case 22 :
									playHistory.add(new int[]{scriptId,
											scriptIndex});
									playerCards.add(new int[]{3,
											0,
											scripts[scriptIndex].operands[0][0]});
									handsDirty = true;
									repeat = true;
									break;
								case 23 :
									if ((flagBits[scripts[scriptIndex].operands[0][0]
											* 8
											+ scripts[scriptIndex].operands[1][0]
											/ 8] & (128 >>> scripts[scriptIndex].operands[1][0]
											% 8)) != 0) {
										scripts[scriptIndex].resetToMark();
									} else {
										repeat = true;
									}
									break;
								// Opens the profile page with the images for the operand's
								// character and stops the script.
								case 24 :
									loadedDialog = true;
									uiDialog.refreshPage("/uidata/ziliao.uid");
									uiDialog.pageWidgets[uiDialog.activePageCount - 1].findItem("label1").setNormalImage(loadImage("/renwu/"
											+ scripts[scriptIndex].operands[0][0]
											+ ".png"));
									uiDialog.pageWidgets[uiDialog.activePageCount - 1].findItem("label3").setNormalImage(loadImage("/font/"
											+ scripts[scriptIndex].operands[0][0]
											+ ".png"));
									uiDialog.pageWidgets[uiDialog.activePageCount - 1].findItem("label5").setNormalImage(loadImage("/renwu/0"
											+ scripts[scriptIndex].operands[0][0]
											+ ".png"));
									scriptRunning = false;
									break;
								case 25 :// nop
									repeat = true;
									break;
								// Waits while scores[operand] is above 0. Op 27 adds operand 1 to
								// that score and marks the counts dirty.
								case 26 :
									if (scores[scripts[scriptIndex].operands[0][0]] > 0) {
										scripts[scriptIndex].resetToMark();
									} else {
										repeat = true;
									}
									break;
								case 27 :
									scores[scripts[scriptIndex].operands[0][0]] += scripts[scriptIndex].operands[1][0];

									countsDirty = true;
									repeat = true;
									break;
								case 28 :
									overlaySprite = new AnimPlayer(120, 160,
											cursorBase);
									scriptRunning = false;
									break;
								case 29 :
									if (overlaySprite != null) {
										scripts[scriptIndex].resetToMark();
									} else {
										repeat = true;
									}
									break;
								// Grants operand 1 items of type operand 0, marks the type as
								// owned, and shows a message with the item's name and count.
								case 30 :// 获得道具
									itemOwners[scripts[scriptIndex].operands[0][0]] = 0;
									itemCounts[scripts[scriptIndex].operands[0][0]] += scripts[scriptIndex].operands[1][0];

									countsDirty = true;
									uiDialog.activePageCount++;
									scriptRunning = false;
									setTextboxText(
											uiDialog.activePageCount - 1,
											"textbox0",
											"获得道具："
													+ itemNames[scripts[scriptIndex].operands[0][0]]
													+ "("
													+ scripts[scriptIndex].operands[1][0]
													+ ")个");
									itemChanged = true;
									uiDialog.pageWidgets[uiDialog.activePageCount - 1]
											.findItem("label6")
											.setNormalImage(loadImage("/daojv/"
													+ scripts[scriptIndex].operands[0][0]
													+ ".png"));
									uiDialog.pageWidgets[uiDialog.activePageCount - 1]
											.findItem("label7")
											.setNormalImage(null);
									uiDialog.pageWidgets[uiDialog.activePageCount - 1]
											.findItem("label8")
											.setNormalImage(UiFlowController
													.loadCachedImage("/font/tishiwenzi5.png"));
									break;
								case 31 :
									repeat = true;
									break;
								// Operand 0 passes once the sms counter reaches useLimit. Operand
								// 1 passes for counts 1 to useLimit. With a count of 2, operand 0
								// waits and operand 1 passes; with -1, neither passes.
								case 32 :
									if ((smsFlags[0] >= useLimit && scripts[scriptIndex].operands[0][0] == 0)
											|| (smsFlags[0] > 0
													&& smsFlags[0] <= useLimit && scripts[scriptIndex].operands[0][0] == 1)) {
										repeat = true;
									} else {
										scripts[scriptIndex].resetToMark();
									}
									break;
								// Opens the sms page over the current stack, keeping its widget
								// states. moveCount 0 here, and 1 for op 35, chooses the branch
								// applyPendingSave runs.
								case 33 :// 短信界面
									moveCount = 0;
									moveIndex = 0;
									uiDialog.pushPages(
											new String[]{"/uidata/sms.uid"},
											new int[][]{{0, -1}}, 1,
											uiDialog.collectWidgetStates());
									scriptRunning = false;
									break;
								case 34 :
									scripts[scriptIndex].skipFrame();
									repeat = true;
									break;
								case 35 :// 短信界面
									moveCount = 1;
									moveIndex = 0;
									uiDialog.pushPages(
											new String[]{"/uidata/sms.uid"},
											new int[][]{{0, -1}}, 1,
											uiDialog.collectWidgetStates());
									scriptRunning = false;
									break;
								case 36 :
									scripts[scriptIndex].skipFrame();
									repeat = true;
									break;
								// Only rewinds, so the script stops at its mark for this call.
								case 37 :
									scripts[scriptIndex].resetToMark();
									break;
								// Jumps to a random one of the operands. scriptPos equals
								// scriptIndex here, since the loop sets it before running a
								// script.
								case 38 :
									getInstance().scripts[getInstance().scriptPos].skipItems(TileRuns.randomAbs() % scripts[scriptIndex].operands.length, scripts[scriptIndex].operands.length);
									break;
								case 39 :
									scripts[scriptIndex].skipFrame();
									repeat = true;
									break;
								default :
									break;
							}
							// The completion bit is set and saved at the end, with records 5 and 6
							// if the tasks changed and 2 to 4 if the counts did, all committed
							// together.
							if (scripts[scriptIndex].isEnd()) {
								repeat = false;
								if (!hasSaved) {
									flagBits[scriptId * 8 + scriptIndex / 8] |= (128 >>> scriptIndex
											% 8);
									saveStore.write(1, flagBits, 0,
											flagBits.length);
									if (handsDirty) {
										saveHands();
										handsDirty = false;
									}
									if (countsDirty) {
										byte[] scoreBytes = ByteUtils
												.intsToBytes(scores);
										saveStore.write(2, scoreBytes, 0, scoreBytes.length);
										byte[] countBytes = ByteUtils
												.intsToBytes(itemCounts);
										saveStore.write(3, countBytes, 0, countBytes.length);
										byte[] ownerBytes = ByteUtils
												.intsToBytes(itemOwners);
										saveStore.write(4, ownerBytes, 0, ownerBytes.length);
										countsDirty = false;
									}
									saveStore.commit();
								}
							}
						} while (repeat);
					}
				}
				// Cleared after every run, so an event name is seen by op 14 only during the run
				// right after it was set.
				pendingEvent = null;
			}
		}

	}

	/**
	 * 除最后一个外没有已结束的脚本
	 */
	private boolean allScriptsDone() {
		int i = 0;
		// The last script is not checked, so with zero or one script the result is true. Scripts
		// not loaded are null and never count as ended.
		while (scripts != null && scripts.length > 1
				&& i < scripts.length - 1) {
			if (scripts[i] != null && scripts[i].isEnd()) {
				return false;
			}
			i++;
		}
		return true;
	}

	/**
	 * Appends perLine - used + 1 commas: with 10 per line and 4 used, 7 commas. With used 0 the
	 * text is unchanged.
	 */
	private static String padWithCommas(String text, int used, int perLine) {
		if (used > 0) {
			for (int i = 0; i < perLine - used + 1; ++i) {
				text = text + ",";
			}
		}

		return text;
	}

	/**
	 * The text is set once so the ListBox updates nextIndex, then set again padded according to
	 * nextIndex % visibleCount. selectedIndex 0 scrolls the box back to its start.
	 */
	public final void setTextboxText(int page, String boxId, String text) {
		activeBoxId = boxId;
		uiDialog.pageWidgets[page].findItem(boxId).selectedIndex = 0;
		uiDialog.pageWidgets[page].findItem(boxId).setText(text);
		uiDialog.pageWidgets[page].findItem(boxId).setText(padWithCommas(text,
				uiDialog.pageWidgets[page].findItem(boxId).nextIndex
						% ((ListBox) uiDialog.pageWidgets[page]
								.findItem(boxId)).visibleCount,
				((ListBox) uiDialog.pageWidgets[page]
						.findItem(boxId)).visibleCount));
	}

	/**
	 * Creates the array on first use and grows it by 100 slots when it is full, keeping the
	 * existing entries.
	 */
	private void addSprite(AnimPlayer sprite) {
		if (sprites == null) {
			sprites = new AnimPlayer[100];
		}

		if (spriteCount == sprites.length) {
			AnimPlayer[] array = new AnimPlayer[sprites.length + 100];
			System.arraycopy(sprites, 0, array, 0, sprites.length);
			sprites = array;
		}

		sprites[spriteCount++] = sprite;
	}

	/**
	 * A seat gets its trophy badge (slots 3 to 5) once it holds two cards or fewer. Other badge
	 * slots: 2 is landlordSeat's shield, 6 to 8 the seal mark, 9 the pending item.
	 */
	private void addBadgeIfNeeded() {
		// Slots 3 to 5 are per seat, so each seat gets its trophy at most once per round.
		if (badges[3 + table.currentSeat] == null
				&& table.players[table.currentSeat].hand.length <= 2) {
			badges[3 + table.currentSeat] = new AnimPlayer(
					GameConfig.getInstance().trophyLayout[table.currentSeat * 2],
					GameConfig.getInstance().trophyLayout[table.currentSeat * 2
							+ 1], trophyBase);
		}
	}

	/**
	 * Cards are placed from last to first: card i goes to position p = count - 1 - i, at x + p %
	 * perRow * stepX and y + p / perRow * stepY. A raised card sits 10 px higher. Values 16 and 17
	 * map to faces 52 and 53. Others use (value % (maxValue + 3) - 3) * 4 + value / (maxValue +
	 * 3). With perRow 0 nothing is drawn.
	 */
	private void layoutCards(boolean clear, int count,
			int[] cards, int x, int y, int[] raised,
			int stepX, int perRow, int stepY) {

		if (clear) {
			sprites = null;/* 重置精灵列表 */
			spriteCount = 0;
		}

		for (int i = count - 1; i >= 0; i--) {
			int face;
			if (cards[i] == 16) {
				face = 52;
			} else if (cards[i] == 17) {
				face = 53;
			} else {
				/* 计算牌面精灵索引 */
				face = (cards[i] % (TileRuns.maxValue + 3) - 3)
						* 4
						+ cards[i]
						/ (TileRuns.maxValue + 3);
			}

			if (perRow > 0) {
				if (raised == null) {
					addSprite(new AnimPlayer(x
							+ (count - 1 - i) % perRow * stepX, (count - 1 - i)
							/ perRow * stepY + y, spriteBase + face));
				} else {
					addSprite(new AnimPlayer(x
							+ (count - 1 - i) % perRow * stepX, (count - 1 - i)
							/ perRow * stepY + y
							+ (raised[i] == 1 ? -10 : 0), spriteBase + face));
				}
			}
		}
	}

	/**
	 * For each computer seat, draws a card back with its card count, centred the same way as
	 * during dealing.
	 */
	private void layoutPlayers() {
		for (int seat = 1; seat < Table.playerCount; ++seat) {
			if (Table.playerCount == 3) {
				addSprite(new AnimPlayer(
						GameConfig.getInstance().handLayout[seat * 2],
						GameConfig.getInstance().handLayout[seat * 2 + 1],
						spriteBase + 54));
				int[] digits = TileRuns.digitsPlusOne(
						table.players[seat].hand.length, false, 1);
				for (int i = 0; i < digits.length; i++) {
					addSprite(new AnimPlayer(
							GameConfig.getInstance().handLayout[seat * 2]
									+ (20 - 9 * digits.length >> 1) + 9 * i,
							GameConfig.getInstance().handLayout[seat * 2 + 1] - 5,
							cardBase + digits[i]));
				}

			}

		}

	}

	/**
	 * Draws the player's hand with chosen cards raised, the bottom cards and the last played
	 * cards. The computers' hands are shown face up 90 px higher only while the look item is
	 * pending on the player's turn and no bubble is up.
	 */
	private void layoutBattle() {
		layoutCards(true, table.players[0].hand.length,
				table.players[0].hand, GameConfig.getInstance().handLayout[0],
				GameConfig.getInstance().handLayout[1],
				table.players[0].claimed, 10, table.players[0].hand.length,
				19);
		layoutCards(false, table.bottomTiles.length, table.bottomTiles, 120
				- (table.bottomTiles.length * 20 >> 1), 60, null, 20,
				table.bottomTiles.length, 19);
		if (pendingAction == 2 && dialogSprite == null
				&& table.currentSeat == 0)
			layoutSeats(-90);

		layoutRoles();
		layoutPlayers();
	}

	/**
	 * Works out where each computer's open hand starts, using half its width (20 + (n - 1) * 10)
	 * >> 1. The left seat is clamped to x 10 when it would not fit, and the right seat is moved
	 * left when it would pass the right edge.
	 */
	private void layoutSeats(int offsetY) {
		for (int seat = 1; seat < Table.playerCount; ++seat) {
			if (Table.playerCount == 3) {
				if (seat == 1) {
					if ((20 + (table.players[seat].hand.length - 1)
							* 10 >> 1) > 240 - (GameConfig.getInstance().handLayout[seat * 2] + 10)) {
						GameConfig.getInstance().sideLayout[seat * 2] = GameConfig.getInstance().handLayout[seat * 2]
								- (230 - GameConfig.getInstance().handLayout[seat * 2] - 20);
					} else {
						GameConfig.getInstance().sideLayout[seat * 2] = GameConfig.getInstance().handLayout[seat * 2]
								+ 10 - (20 + (table.players[seat].hand.length - 1) * 10 >> 1);
					}
				} else if (seat == 2) {
					if ((20 + (table.players[seat].hand.length - 1) * 10 >> 1) > GameConfig
							.getInstance().handLayout[seat * 2] + 10) {
						GameConfig.getInstance().sideLayout[seat * 2] = 10;
					} else {
						GameConfig.getInstance().sideLayout[seat * 2] = GameConfig.getInstance().handLayout[seat * 2]
								+ 10
								- (20 + (table.players[seat].hand.length - 1) * 10 >> 1);
					}
				}
			}

			// Cards per row come from the space between the seat and the hand's start. With
			// handLayout 200 and sideLayout 150, that is (100 + 20) / 10 - 1 = 11.
			layoutCards(
					false,
					table.players[seat].hand.length,
					table.players[seat].hand,
					GameConfig.getInstance().sideLayout[seat * 2],
					GameConfig.getInstance().sideLayout[seat * 2 + 1]
							+ offsetY,
					null,
					10,
					((GameConfig.getInstance().handLayout[seat * 2]
							- GameConfig.getInstance().sideLayout[seat * 2])
							* 2 + 20)
							/ 10
							- 1, 19);
		}

	}

	/**
	 * Settlement view: every hand is shown face up, none of them raised.
	 */
	private void layoutSettle() {
		layoutCards(true, table.players[0].hand.length,
				table.players[0].hand, GameConfig.getInstance().handLayout[0],
				GameConfig.getInstance().handLayout[1],
				table.players[0].claimed, 10, table.players[0].hand.length,
				19);
		layoutCards(false, table.bottomTiles.length, table.bottomTiles, 120
				- (table.bottomTiles.length * 20 >> 1), 60, null, 20,
				table.bottomTiles.length, 19);
		layoutSeats(0);
		layoutPlayers();
	}

	/**
	 * Like the play view but without the opened computer hands. It is drawn while the round result
	 * is being counted down.
	 */
	private void layoutCountdown() {
		layoutCards(true, table.players[0].hand.length,
				table.players[0].hand, GameConfig.getInstance().handLayout[0],
				GameConfig.getInstance().handLayout[1],
				table.players[0].claimed, 10, table.players[0].hand.length,
				19);
		layoutCards(false, table.bottomTiles.length, table.bottomTiles, 120
				- (table.bottomTiles.length * 20 >> 1), 60, null, 20,
				table.bottomTiles.length, 19);
		layoutRoles();
		layoutPlayers();
	}

	/**
	 * Draws the last table.pending discards. Entry i belongs to seat currentSeat - pending + i,
	 * wrapped: with currentSeat 0 and pending 2, seats 1 and 2. A null entry shows the crownBase +
	 * 1 marker; a play is centred for seat 0 and kept on screen for the side seats.
	 */
	private void layoutRoles() {
		for (int i = 0; i < table.pending; ++i) {
			int[] played = table.discards
					.get(table.discards.size - table.pending + i);
			int seat = table.currentSeat - table.pending + i < 0
					? table.currentSeat - table.pending + i + Table.playerCount
					: table.currentSeat - table.pending + i;
			if (Table.playerCount == 3) {
				if (seat == 0) {
					if (played != null) {
						GameConfig.getInstance().playedLayout[seat * 2] = 240
								- (20 + (played.length - 1) * 10) >> 1;
					} else {
						GameConfig.getInstance().playedLayout[seat * 2] = 110;
					}
				} else if (played == null) {
					GameConfig.getInstance().playedLayout[seat * 2] = GameConfig.getInstance().handLayout[seat * 2];
				} else if (seat == 2) {
					if ((20 + (played.length - 1) * 10 >> 1) > GameConfig.getInstance().handLayout[seat * 2] + 10) {
						GameConfig.getInstance().playedLayout[seat * 2] = 10;
					} else {
						GameConfig.getInstance().playedLayout[seat * 2] = GameConfig.getInstance().handLayout[seat * 2]
								+ 10 - (20 + (played.length - 1) * 10 >> 1);
					}
				} else if (seat == 1) {
					if ((20 + (played.length - 1) * 10 >> 1) > 240
							- (GameConfig.getInstance().handLayout[seat * 2] + 10)) {
						GameConfig.getInstance().playedLayout[seat * 2] = 230
								- (20 + (played.length - 1) * 10);
					} else {
						GameConfig.getInstance().playedLayout[seat * 2] = GameConfig.getInstance().handLayout[seat * 2]
								+ 10 - (20 + (played.length - 1) * 10 >> 1);
					}
				}

				if (played != null) {
					layoutCards(false, played.length, played,
							GameConfig.getInstance().playedLayout[seat * 2],
							GameConfig.getInstance().playedLayout[seat * 2 + 1],
							null, 10, played.length, 19);
				} else {
					addSprite(new AnimPlayer(
							GameConfig.getInstance().playedLayout[seat * 2],
							GameConfig.getInstance().playedLayout[seat * 2 + 1],
							crownBase + 1));
				}
			}
		}

	}

	/**
	 * Opens both stores, creating the seven save records on the first run, and loads everything
	 * into fields. With reset, the current saveStore is overwritten in place before the stores are
	 * reopened. Returns true only when the save was created on this call.
	 */
	public final boolean loadGameData(boolean reset) {
		if (reset) {
			initSaveData(true);
		}
		saveStore = new DataStore("doudizhu");
		smsStore = new DataStore("doudizhu_sms");
		netLink = new ResultHandler(this);
		boolean created = false;
		if (saveStore.recordCount() == 0) {
			initSaveData(false);
			created = true;
		}

		// The sms store gets a single byte, initially 0, so smsFlags[0] exists from the first run.
		if (smsStore.recordCount() == 0) {
			byte[] initial = new byte[1];
			smsStore.write(initial, 0, initial.length);
		}
		flagBits = saveStore.readRecord(1);/* 游戏关卡完成标志 */
		scores = ByteUtils.bytesToInts(saveStore.readRecord(2));/* 玩家总分数据 */
		itemCounts = ByteUtils.bytesToInts(saveStore.readRecord(3));/* 道具数量 */
		itemOwners = ByteUtils.bytesToInts(saveStore.readRecord(4));
		playHistory = new IntArrayList();
		playerCards = new IntArrayList();
		byte[] historyBytes = saveStore.readRecord(5);
		int[][] history = ByteUtils.readIntArrays(historyBytes, null,
				new int[]{0});
		for (int i = 0; i < history.length; i++) {
			playHistory.add(history[i]);
		}

		byte[] conditionBytes;
		int[][] conditions = ByteUtils.readIntArrays(conditionBytes = saveStore.readRecord(6), history, new int[]{0});
		for (int i = 0; i < conditions.length; i++) {
			playerCards.add(conditions[i]);
		}

		byte[] nameBytes;
		if ((nameBytes = saveStore.readRecord(7)) == null) {
			playerName = "";
		} else {
			playerName = ByteUtils.decodeUtf8(nameBytes);
		}

		saveStore.commit();
		smsFlags = smsStore.readRecord(1);
		smsStore.commit();
		return created;
	}

	/**
	 * Record order: 1 has 40 bytes of completion bits, 2 scores, 3 item counts, 4 item owners, 5
	 * task sources, 6 task conditions, 7 the name. With overwrite each record is replaced by id;
	 * otherwise they are appended in that same order.
	 */
	private void initSaveData(boolean overwrite) {
		if (overwrite) {
			saveStore.write(1, new byte[40], 0, 40);
		} else {
			saveStore.write(new byte[40], 0, 40);
		}

		// Nine score entries. Index 8 is the one shown by buildMoneySprites and raised by 100 in
		// applyPendingSave.
		int[] initialScores = new int[]{200,
				50,
				500,
				100,
				200,
				50,
				500,
				100,
				80};
		int[] initialCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
		int[] initialOwners = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
		byte[] bytes = ByteUtils.intsToBytes(initialScores);
		if (overwrite) {
			saveStore.write(2, bytes, 0, bytes.length);
		} else {
			saveStore.write(bytes, 0, bytes.length);
		}

		bytes = ByteUtils.intsToBytes(initialCounts);
		if (overwrite) {
			saveStore.write(3, bytes, 0, bytes.length);
		} else {
			saveStore.write(bytes, 0, bytes.length);
		}

		bytes = ByteUtils.intsToBytes(initialOwners);
		if (overwrite) {
			saveStore.write(4, bytes, 0, bytes.length);
		} else {
			saveStore.write(bytes, 0, bytes.length);
		}

		bytes = ByteUtils.packIntArrays(new int[0][0]);
		if (overwrite) {
			saveStore.write(5, bytes, 0, bytes.length);
		} else {
			saveStore.write(bytes, 0, bytes.length);
		}

		bytes = ByteUtils.packIntArrays(new int[0][0]);
		if (overwrite) {
			saveStore.write(6, bytes, 0, bytes.length);
		} else {
			saveStore.write(bytes, 0, bytes.length);
		}

		bytes = new byte[0];
		if (overwrite) {
			saveStore.write(7, bytes, 0, bytes.length);
			return;
		}
		saveStore.write(bytes, 0, bytes.length);
	}

	/**
	 * Writes records 5 and 6 without committing; each caller commits afterwards.
	 */
	private void saveHands() {
		byte[] bytes = ByteUtils.packIntArrays(playHistory.toArray());
		saveStore.write(5, bytes, 0, bytes.length);
		bytes = ByteUtils.packIntArrays(playerCards.toArray());
		saveStore.write(6, bytes, 0, bytes.length);
	}

	/**
	 * Empties the stored task records without touching the in-memory lists or committing.
	 */
	private void clearHands() {
		byte[] bytes = ByteUtils.packIntArrays(new int[0][0]);
		saveStore.write(5, bytes, 0, bytes.length);
		bytes = ByteUtils.packIntArrays(new int[0][0]);
		saveStore.write(6, bytes, 0, bytes.length);
	}

	/**
	 * Plays the bubble animation to its end, then drops it.
	 */
	private void clearBubble() {
		if (dialogSprite != null) {
			if (dialogSprite.report[0] == 0) {
				dialogSprite.advance();
				return;
			}
			dialogSprite = null;
		}

	}

	/**
	 * One sprite per digit, gap pixels apart, using sequence cardBase + offset * 11 + digit. It
	 * returns row + 1 so that calls can be chained to fill consecutive rows.
	 */
	private static int addSpriteRow(int[] digits, int x,
			int y, int gap, int offset, int row,
			AnimPlayer[][] rows) {

		rows[row] = new AnimPlayer[digits.length];
		for (int i = 0; i < rows[row].length; i++) {
			rows[row][i] = new AnimPlayer(x + gap * i,
					y, cardBase + offset * 11 + digits[i]);
		}

		row++;
		return row;
	}

	/**
	 * Same as addSpriteRow, except that with flag 0 the row's first sprite is replaced by
	 * lockBase.
	 */
	private static int addSpriteRowFlagged(int[] digits,
			int x, int y, int gap,
			int offset, int row, AnimPlayer[][] rows, int flag) {

		rows[row] = new AnimPlayer[digits.length];

		for (int i = 0; i < rows[row].length; ++i) {
			rows[row][i] = new AnimPlayer(x + gap * i, y,
					cardBase + offset * 11 + digits[i]);
		}

		if (flag == 0) {
			rows[row][0] = new AnimPlayer(x, y, lockBase);
		}

		row++;
		return row;
	}

	/**
	 * Rows in order: base score, settlement[0][1], [0][3], [0][2], [0][0], then two rows per seat,
	 * taken in seat order, for its applied change and its total (the total placed 50 px right).
	 * layout needs two coordinates per row: with three seats that is 11 rows and 22 ints.
	 */
	public final void buildHandSprites(int[] layout) {
		handSprites = new AnimPlayer[layout.length / 2][];
		handSpriteCount = 0;
		handSpriteCount = addSpriteRow(
				TileRuns.digitsPlusOne(table.bestScore, false, wordLimit),
				layout[handSpriteCount * 2 + 0], layout[handSpriteCount * 2 + 1],
				9, 0, handSpriteCount, handSprites);
		handSpriteCount = addSpriteRow(
				TileRuns.digitsPlusOne(table.settlement[0][1], true, 1),
				layout[handSpriteCount * 2 + 0], layout[handSpriteCount * 2 + 1],
				9, 0, handSpriteCount, handSprites);
		handSpriteCount = addSpriteRow(
				TileRuns.digitsPlusOne(table.settlement[0][3], true, 1),
				layout[handSpriteCount * 2 + 0], layout[handSpriteCount * 2 + 1],
				9, 0, handSpriteCount, handSprites);
		handSpriteCount = addSpriteRow(
				TileRuns.digitsPlusOne(table.settlement[0][2], true, 1),
				layout[handSpriteCount * 2 + 0], layout[handSpriteCount * 2 + 1],
				9, 0, handSpriteCount, handSprites);
		handSpriteCount = addSpriteRow(
				TileRuns.digitsPlusOne(table.settlement[0][0], true, 1),
				layout[handSpriteCount * 2 + 0], layout[handSpriteCount * 2 + 1],
				9, 0, handSpriteCount, handSprites);

		for (int seat = 0; seat < Table.playerCount; ++seat) {
			for (int i = 1; i < table.settlement.length; ++i) {
				if (seat == table.settlement[i][0]) {
					handSpriteCount = addSpriteRow(
							TileRuns.digitsPlusOne(table.settlement[i][2],
									true, wordLimit),
							layout[handSpriteCount * 2 + 0],
							layout[handSpriteCount * 2 + 1],
							9,
							table.settlement[i][1] < 0 ? 1 : 2,
							handSpriteCount, handSprites);
					handSpriteCount = addSpriteRowFlagged(TileRuns
							.digitsPlusOne(scores[table.codes[table.settlement[i][0]]], true,
									wordLimit),
							layout[handSpriteCount * 2 + 0] + 50,
							layout[handSpriteCount * 2 + 1],
							9,
							0,
							handSpriteCount,
							handSprites,
							0);
					break;

				}
			}
		}

	}

	/**
	 * Rebuilds infoSprites row 1 so the shown multiplier is settlement[0][3] + 1 after a double.
	 */
	public final void refreshActionCount() {
		addSpriteRow(
				TileRuns.digitsPlusOne(table.settlement[0][3] + 1, true, 1),
				GameConfig.getInstance().stakeLayout[2],
				GameConfig.getInstance().stakeLayout[3], 9, 0, 1, infoSprites);
	}

	/**
	 * Maps a computer's item code to pendingAction: 6 and 7 to the discard and swap items 0 and 1,
	 * 3 to look 2, 5 to pass 3, 4 to seal 4 and 2 to double 5. Other codes leave pendingAction
	 * unchanged.
	 */
	private void playHistoryStep(int action) {
		switch (action) {
			case 2 :
				pendingAction = 5;
				return;
			case 3 :
				pendingAction = 2;
				return;
			case 4 :
				pendingAction = 4;
				return;
			case 5 :
				pendingAction = 3;
				return;
			case 6 :
				pendingAction = 0;
				return;
			case 7 :
				pendingAction = 1;
				break;
			default :
				break;
		}
	}

	/**
	 * 把说话人移到最近记录的末尾，没有时新增
	 */
	private void updatePendingOp(byte[][] operands) {
		// Example with speakers A, B, C: speaker A gives B, C, A; speaker C leaves the list as it
		// is; a new speaker D is added with operand 3's first byte. A moved entry keeps its old
		// second value.
		byte speaker = operands[0][0];
		int i;
		for (i = 0; i < pendingOps.size; i++) {
			if (speaker == pendingOps.get(i)[0] && i != pendingOps.size - 1) {
				int[] entry = pendingOps.get(i);
				pendingOps.removeAt(i);
				pendingOps.add(entry);
				break;
			}
			if (speaker == pendingOps.get(i)[0] && i == pendingOps.size - 1) {
				break;
			}
		}
		if (i == pendingOps.size) {
			pendingOps.add(new int[]{speaker, operands[3][0]});
		}
	}

	/**
	 * A single row showing scores[8]. Its first digit sprite is turned into the countBase sprite
	 * and moved 5 px left.
	 */
	public final void buildMoneySprites() {
		handSprites = new AnimPlayer[GameConfig.getInstance().playerScoreLayout.length / 2][];
		handSpriteCount = 0;
		handSpriteCount = addSpriteRow(
				TileRuns.digitsPlusOne(scores[8], true, wordLimit),
				GameConfig.getInstance().playerScoreLayout[handSpriteCount * 2 + 0],
				GameConfig.getInstance().playerScoreLayout[handSpriteCount * 2 + 1],
				9, 0, handSpriteCount, handSprites);
		handSprites[handSpriteCount - 1][0].sequenceIndex = countBase;
		handSprites[handSpriteCount - 1][0].x -= 5;
	}

	/**
	 * Needs playerHandSprites from initRound and a table, since each seat's score is looked up
	 * through table.codes.
	 */
	public final void buildPlayerHands() {
		for (int seat = 0; playerHandSprites != null
				&& seat < playerHandSprites.length; ++seat) {
			addSpriteRow(TileRuns.digitsPlusOne(scores[table.codes[seat]],
					true, wordLimit), GameConfig.getInstance().seatScoreLayout[seat * 2],
					GameConfig.getInstance().seatScoreLayout[seat * 2 + 1], 9, 0,
					seat, playerHandSprites);
			playerHandSprites[seat][0].sequenceIndex = countBase;
			playerHandSprites[seat][0].x -= 5;
		}
	}

	/**
	 * 0 sets the sms counter to -1, which turns off the extra item uses and op 32's branches. 1
	 * and 4 add 100 to scores[8]. 2 marks bit 6, or bit 7 for script id 1, of the current script
	 * id as done and drops the current tasks. 3 raises usesLeft to the upgraded count.
	 */
	public final void applyPendingSave() {
		switch (moveCount) {
			case 0 :
				smsFlags[0] = -1;
				smsStore.write(1, smsFlags, 0, smsFlags.length);
				smsStore.commit();
				return;
			case 1 : {
				scores[8] += 100;
				byte[] bytes = ByteUtils.intsToBytes(scores);
				saveStore.write(2, bytes, 0, bytes.length);
				saveStore.commit();
				return;
			}
			case 2 : {
				int[] flagIndex = new int[]{6, 7, 6, 6};
				flagBits[scriptId * 8 + flagIndex[scriptId] / 8] |= 128 >>> flagIndex[scriptId]
						% 8;
				saveStore.write(1, flagBits, 0, flagBits.length);
				playHistory.clear();
				playerCards.clear();
				clearHands();
				saveStore.commit();
				return;
			}
			case 3 :
				usesLeft = maxUsesUpgraded;
				return;
			case 4 : {
				scores[8] += 100;
				byte[] bytes = ByteUtils.intsToBytes(scores);
				saveStore.write(2, bytes, 0, bytes.length);
				saveStore.commit();
				break;
			}
			default :
				break;
		}
	}

	/**
	 * Stores the name in record 7 without committing, and restarts the script that phase 2 paused
	 * for the name form.
	 */
	public final void setPlayerName(String name) {
		playerName = name;
		byte[] bytes = new byte[0];

		try {
			bytes = name.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		scriptRunning = true;
		saveStore.write(7, bytes, 0, bytes.length);
	}

	/**
	 * Drops every sprite reference so the next setup starts from an empty screen.
	 */
	private void resetSprites() {
		sprites = null;
		spriteCount = 0;
		effectSprite = null;
		badges = null;
		handSprites = null;
		handSpriteCount = 0;
		playSprites = null;
		playSpriteCount = 0;
		infoSprites = null;
		playerHandSprites = null;
		panelSprites = null;
		panelCount = 0;
		selectorSprite = null;
		dialogSprite = null;
		bombSprite = null;
		tipSprite = null;
		cardMarkers = null;
		overlaySprite = null;
	}

	/**
	 * A null table makes subPhase 6 build a new Table. toolAvailable is set true again for the
	 * next stage.
	 */
	private void resetTable() {
		table = null;
		dialog = null;
		talkDialogs = null;
		talkQueue = null;
		toolAvailable = true;
		pendingOps = new IntArrayList();
		itemChanged = false;
		pendingEvent = null;
		usedCounts = null;
	}

	private void resetFlags() {
		roleSeats = null;
		loadedDialog = true;
	}

	/**
	 * Bubble pages are fixed for seats 0 to 2, matching the three-seat layout.
	 */
	private void initTalkDialogs() {
		talkDialogs = new UiFlowController[Table.playerCount];
		talkQueue = new IntArrayList();
		for (int i = 0; i < talkDialogs.length; i++) {
			talkDialogs[i] = new UiFlowController();
		}
		talkDialogs[0].pushPages(new String[]{"/uidata/down.uid"}, new int[][]{{0, -1}}, 1, null);
		talkDialogs[1].pushPages(new String[]{"/uidata/right.uid"}, new int[][]{{0, -1}}, 1, null);
		talkDialogs[2].pushPages(new String[]{"/uidata/left.uid"}, new int[][]{{0, -1}}, 1, null);
	}

	/**
	 * Fresh per-round sprite holders and item use counts. usesLeft starts at defaultUses and is
	 * raised to maxUsesUpgraded while the sms counter is neither -1 nor at useLimit, and usageTip
	 * is chosen to match.
	 */
	private void initRound() {
		sprites = null;
		spriteCount = 0;
		effectSprite = null;
		badges = new AnimPlayer[BADGE_COUNT];
		handSprites = null;
		handSpriteCount = 0;
		playSprites = new AnimPlayer[Table.playerCount][];
		playSpriteCount = 0;
		infoSprites = new AnimPlayer[3][];
		playerHandSprites = new AnimPlayer[Table.playerCount][];
		panelSprites = null;
		panelCount = 0;
		selectorSprite = null;
		dialogSprite = null;
		bombSprite = null;
		tipSprite = null;
		cardMarkers = new AnimPlayer[Table.playerCount];
		usedCounts = new int[itemNames.length];
		usesLeft = defaultUses;
		if (smsFlags[0] != -1 && smsFlags[0] < useLimit) {
			usesLeft = maxUsesUpgraded;
			usageTip = "该道具一局只能使用三次。";
		} else {
			usageTip = "一局只能使用一次。可增为三次。";
		}
		talkDelay = 0;
	}

	/**
	 * Shows one bubble at a time. While talkDelay is positive it only counts down. Otherwise the
	 * head entry's text and portrait go to its seat's dialog, the entry is removed, and its delay
	 * starts.
	 */
	private void processTalk() {
		if (talkDelay > 0) {
			talkDelay--;
			return;
		}
		if (talkQueue.size > 0) {
			talkerIndex = talkQueue.get(0)[0];
			talkDelay = talkQueue.get(0)[1];
			switch (talkQueue.get(0)[2]) {
				case 0 :
					talkDialogs[talkerIndex].pageWidgets[0].findItem("textbox0").setText(praiseTexts[talkQueue.get(0)[3]]);
					talkDialogs[talkerIndex].pageWidgets[0].findItem("label1")
							.setNormalImage(UiFlowController.loadCachedImage("/renwu/pingjing/"
									+ table.codes[talkQueue.get(0)[0]] + ".png"));
					break;
				case 1 :
					talkDialogs[talkerIndex].pageWidgets[0].findItem("textbox0").setText(gestureTexts[talkQueue.get(0)[3]]);
					talkDialogs[talkerIndex].pageWidgets[0].findItem("label1")
							.setNormalImage(UiFlowController.loadCachedImage("/renwu/pingjing/"
									+ table.codes[talkQueue.get(0)[0]] + ".png"));
					break;
				default :
					break;
			}
			talkQueue.removeAt(0);
		}
	}

	/**
	 * Plays the effect to its end, then drops it so the pre-deal round can go on.
	 */
	private void updateEffect() {
		if (effectSprite != null) {
			if (effectSprite.report[0] == 0) {
				effectSprite.advance();
				return;
			}
			effectSprite = null;
		}
	}

	/**
	 * While counters[2] is 1 to 4, each settlement digit rises 2 + counters[2] px per frame, which
	 * is 3 + 4 + 5 + 6 = 18 px in all.
	 */
	private void updateAllSprites() {
		for (int i = 0; cardMarkers != null && i < cardMarkers.length; i++) {
			if (cardMarkers[i] != null) {
				cardMarkers[i].advance();
			}
		}
		for (int i = 0; badges != null && i < badges.length; i++) {
			if (badges[i] != null) {
				badges[i].advance();
			}
		}
		if (bombSprite != null) {
			if (bombSprite.report[0] == 0) {
				bombSprite.advance();
			} else {
				bombSprite = null;
			}
		}
		if (selectorSprite != null) {
			selectorSprite.advance();
		}
		for (int i = 0; playSprites != null && i < playSpriteCount; i++) {
			for (int k = 0; playSprites[i] != null && k < playSprites[i].length; k++) {
				// 结算分数上浮
				if (counters[2] < 5 && counters[2] > 0) {
					playSprites[i][k].y -= 2 + counters[2];
				}
				playSprites[i][k].advance();
			}
		}
		if (panelSprites != null) {
			for (int i = 0; i < panelCount; i++) {
				panelSprites[i].advance();
			}
		}
		for (int i = 0; handSprites != null && i < handSpriteCount; i++) {
			for (int k = 0; handSprites[i] != null && k < handSprites[i].length; k++) {
				handSprites[i][k].advance();
			}
		}
		for (int i = 0; infoSprites != null && i < infoSprites.length; i++) {
			for (int k = 0; infoSprites[i] != null && k < infoSprites[i].length; k++) {
				infoSprites[i][k].advance();
			}
		}
		for (int i = 0; playerHandSprites != null && i < playerHandSprites.length; i++) {
			for (int k = 0; playerHandSprites[i] != null && k < playerHandSprites[i].length; k++) {
				playerHandSprites[i][k].advance();
			}
		}
	}

	/**
	 * Writes scores and item counts (records 2 and 3), but not the owners, and commits.
	 */
	public final void saveCounts() {
		byte[] bytes = ByteUtils.intsToBytes(scores);
		saveStore.write(2, bytes, 0, bytes.length);
		bytes = ByteUtils.intsToBytes(itemCounts);
		saveStore.write(3, bytes, 0, bytes.length);
		saveStore.commit();
	}

	/**
	 * Volume 5 when enabled, 0 otherwise.
	 */
	public static void setSoundEnabled(boolean enabled) {
		if (enabled) {
			SoundManager.volume = 5;
			return;
		}
		SoundManager.volume = 0;
	}

	/**
	 * Pauses only when some page is active and the top page is not the sms page, so the sms screen
	 * stays usable.
	 */
	public final void pauseGame() {
		if (uiDialog.activePageCount != 0
				&& (uiDialog.pageWidgets == null
						|| uiDialog.pageWidgets[uiDialog.activePageCount - 1] == null || !uiDialog.currentPageNames[uiDialog.activePageCount - 1]
						.equals("/uidata/sms.uid"))) {
			paused = true;
			SoundManager.resumeLast();
		}

	}
}
