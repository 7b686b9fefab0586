/*
 * Holds the game's fixed screen layout arrays and text tables as public fields, reached through
 * one shared instance that getInstance creates lazily. Callers read the fields directly, and
 * nothing in the class changes them after construction.
 */
package unnamed;

public final class GameConfig {

	private static GameConfig instance = null; // 实例化对象

	public int[] handLayout = {0, 300, 180, 160, 40, 160};

	public int[] bidLayout = {0, 0, 180, 120, 50, 120};

	public int[] playedLayout = { 0, 250, 0, 198, 0, 198 };

	public int[] sideLayout = { 0, 0, 0, 198, 0, 198 };

	public int[] itemEffectLayout = { 120, 240, 107, 250 };
	public int[] stakeLayout = { 130, 80, 130, 100 };

	public int[] seatLayout = { 20, 260, 150, 160, 70, 160 };
	public int[] trophyLayout = { 200, 260, 210, 160, 10, 160 };
	public int[] effectLayout = { 80, 260, 150, 140, 70, 140 };
	public int[] sealLayout = { 50, 260, 210, 140, 10, 140 };
	public int[] seatScoreLayout = { 110, 260, 180, 120, 45, 120 };
	public int[] markerLayout = { 110, 260, 190, 30, 60, 30 };

	public int[] playerScoreLayout = { 110, 315 };

	public int[] bombLayout = { 120, 165 };

	public int[] footerLayout = { 120, 260, 217, 175, 23, 175 };

	/**
	 * heroineLabels is built from these names during field initialization, so this array must stay
	 * declared above it; declared lower, that initializer would read a null array.
	 */
	public String[] heroineNames = {"郑允儿", "索菲亚", "卡蜜拉", "小苍", "蒂娜", "艾玛", "余曼妮",
			"小雨"};

	public String[] promoTexts = {
			"游戏试玩结束。,开启所有游戏后续剧情，8位来自不同国家、性格不同的女孩等待您来挑战！同时赠送200金！,您只需支付信息费2元，需发送1条短信，2元/条（不含通信费），是否发送？",
			"换取1000金，助您战胜那些难缠的美女！,您只需支付信息费2元，需发送1条短信，2元/条（不含通信费），是否发送？",
			"购买该特殊技能，直接通过该场景所有任务。,您只需支付信息费2元，需发送1条短信，2元/条（不含通信费），是否发送？",
			"购买该特殊道具，当局内除炸弹和火箭外其它道具的使用次数提高到3次，助您战胜那些难缠的美女！,您只需支付信息费1元，需发送1条短信，1元/条（不含通信费），是否发送？",
			"换取1000金，助您战胜那些难缠的美女！,您只需支付信息费2元，需发送1条短信，2元/条（不含通信费），是否发送？", };

	public String[] purchaseResultTexts = {
			"发送成功，重新开始游戏，此功能不再要求付费。",
			"发送成功，游戏已保存。",
			"发送成功，游戏已保存。",
			"发送成功，游戏已保存。",
			"发送成功，游戏已保存。", };
	/**
	 * The first eight labels prefix heroineNames in index order; the ninth entry is a standalone
	 * name not taken from that array.
	 */
	public String[] heroineLabels = {
			"（秘书）" + heroineNames[0],
			"（兔女郎）"+ heroineNames[1],
			"（比基尼）"+ heroineNames[2],
			"（护士）"+ heroineNames[3],
			"（保镖）"+ heroineNames[4],
			"（女仆）"+ heroineNames[5],
			"（旗袍）"+ heroineNames[6],
			"（学生）"+ heroineNames[7],
			"黎凯"};
	public String[] heroineQuotes = {
			"选我吧，我能照顾好你的饮食起居，打点家里的一切~",
			"我不仅会调酒，还能给你唱歌跳舞，逗你开心~",
			"喂！小子，我会保护你的！要选我哦！",
			"先生，我能照顾好你的身体，给你最健康的生活~",
			"哥哥，你说过要带我环游全世界的，你忘了吗？",
			"选我做你的太太吧，您一定不会后悔的思密达！" };
	public String helpText = "4/方向键左："
			+ ",向左移动光标,"
			+ "6/方向键右："
			+ ",向右移动光标,"
			+ "2、8或方向键上、下选牌,"
			+ "选牌后点5键出牌,"
			+ "不选牌点5键过牌,"
			+ "0键使用道具,"
			+ "左软键菜单,"
			+ "右软键提示过牌。";

	public String creditsText = "绝色斗地主,"
			+ "发行商：示例发行,"
			+ "客服电话：,"
			+ "000-00000000^,"
			+ "开发商：示例工作室,"
			+ "客服Email:,service@studio.example^";

	/**
	 * Creates the instance on the first call and returns that same object on every later call, so
	 * arrays changed through it are seen by all callers.
	 */
	public static GameConfig getInstance() {
		if(instance==null){
		    instance = new GameConfig();
		}
		return instance;
	}

}
