/*
 * Runs a shop page that lists items in buy or use mode, filtered by tab, and lets the player buy
 * them for gold or diamonds or consume them for rewards. onEnter loads the skin, list and icons
 * that start, draw and handleClick then rely on; start calls setTab, which rebuilds the visible
 * list. Taps go first to the quantity popup, then to the result popup, and only then to the page
 * blocks. Purchases run through buyItem. The static useItem applies an item's effect by its
 * itemType, gathers rewards with addReward and shows them through the static popup. The static
 * shopMode and currencyType decide the list source, the prices and which buttons are drawn.
 */
package com.game.ui;

import java.util.Vector;

import com.game.widget.AutoWindow;
import com.game.widget.CardBar;
import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.widget.Sprite;
import com.game.engine.help.TriggerManager;
import com.game.engine.data.ItemData;
import com.game.event.ClickListener;
import com.game.list.ListPanelParams;
import com.game.list.ShopCell;
import com.game.list.ShopCellItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.game.core.GameCanvas;
import com.game.core.Analytics;
import com.game.core.AttributeHolder;
import com.game.core.BlockSelectPage;
import com.game.core.CardData;
import com.game.core.CardDatabase;
import com.game.core.Collision;
import com.game.core.GameState;
import com.game.core.Logger;
import com.game.core.Page;
import com.game.core.PageWindow;
import com.game.core.SoundManager;
import com.ui.util.ImageUtils;
import com.ui.util.RandomUtil;
import com.ui.util.TextRenderer;

public class ShopItemPage extends Page implements ClickListener {

	public static final byte TYPE_HEALTH_POTION = 2;
	public static final byte TYPE_SPECIAL_A = 3;
	public static final byte TYPE_SPECIAL_B = 4;
	public static final byte TYPE_SPECIAL_C = 5;
	public static final byte TYPE_SPECIAL_D = 6;
	public static final byte TYPE_SPECIAL_E = 8;
	public static final byte TYPE_SPECIAL_F = 15;
	public static final byte TYPE_SPECIAL_G = 14;
	public static final byte TYPE_SPECIAL_H = 12;
	public static final byte TYPE_SPECIAL_I = 13;

	
	/** 商城模式 ：购买模式 **/
	public static final byte MODE_BUY = 0;
	
	/** 商城模式：使用模式 **/
	public static final byte MODE_USE = 1;
	
	/** 货币类型 ：金币 **/
	public static final byte CURRENCY_GOLD = 0;
	
	/** 货币类型 ：钻石 **/
	public static final byte CURRENCY_DIAMOND = 1;
	
	/**
	 * Tab indices are compared directly with ItemData.tag in refreshItemList; handleClick gets
	 * them by subtracting 2 from the tapped block id, so blocks 2, 3 and 4 map to tabs 0, 1 and 2.
	 */
	static final int TAB_FIRST	= 0;
	static final int TAB_SECOND = 1;
	static final int TAB_THIRD	= 2;
	public static final byte DEFAULT_TYPE = TAB_FIRST;
	
	/** 商城模式 **/
	public static byte shopMode;
	
	/** 购买货币种类 （金币或者钻石）**/
	public static byte currencyType;

	AutoWindow windowSprite;
	Image numberImage;

	/** 商城物品列表 **/
	CardBar itemList;
	
	/** 数量选择对话框 **/
	PageWindow countPopup;
	Image image;
	
	/** 选择要的物品数量 **/
	int selectedCount;
	/**
	 * Recomputed on every draw in buy mode, so a tap on the buy block is judged by what was last
	 * drawn.
	 */
	boolean canBuy;
	Sprite tagButton;
	/**
	 * Reset by refreshItemList and null whenever the visible list is empty; the buy, use and cost
	 * paths read it.
	 */
	ItemData selectedItem;
	
	/** 当前选中的标签 **/
	int selectedTab;
	int lastTab = -1;
	int lastIndex = -1;
	int dragState = 9;
	int panelX = 0;
	int panelY = 0;
	/**
	 * Static because the static useItem must open it without an instance; popupType 0 shows plain
	 * text and TYPE_TOOL (1) shows the reward list inside itemBar.
	 */
	static PageWindow popup;
	static int popupType;
	public static final byte TYPE_TOOL = 1;
	/**
	 * Built lazily on the first reward popup and reused afterwards, with new bounds and params
	 * each time.
	 */
	static CardBar itemBar;
	private static Rect dialogRect;
	/**
	 * Holds the list area inside dialogRect; taps and presses are forwarded to itemBar only inside
	 * it.
	 */
	private static Rect innerRect;  //中间区域的位置还有尺寸信息
	/**
	 * The reward dialog height is clamped between these two values whatever the number of reward
	 * rows.
	 */
	private static int maxDialogHeight = 430;
	private static int minDialogHeight = 160;
	static String[] rewardTexts;
	static int[] rewardValues;
	
	/**
	 * These two vectors run in parallel, one entry per distinct reward name, with counts kept as
	 * strings; useItem clears them at its start.
	 */
	private static Vector rewardNames = new Vector();
	private static Vector rewardCounts = new Vector();
	
	BlockSelectPage spriteSheet;
	public static final byte TYPE_RANDOM_CARD = 7;
	public static final byte TYPE_CARD_BAG = 9;
	public static final byte TYPE_TREASURE = 10;
	public static final byte TYPE_MATERIAL = 11;
	
	/**
	 * The upper bound of the quantity slider, set in openCountPopup.
	 */
	public int maxCount;		// 最大可选数量
	private final int fixedOne =  1;
	private final int fixedZero = 0;
	/**
	 * Set to 5 on press, 4 while dragging and 6 on release in both drag handlers.
	 */
	private int touchState = 6;
	/** 拖动开始时所在的区域 **/
	private int dragMode;
	int panelWidth;
	int panelHeight;

	int layoutFlag;
	//背景填充色
	int fillColor;

	BlockSelectPage background;

	/** 视区范围内有哪些物品 **/
	Vector visibleItems;
	
	boolean isPaused; 	//是否处于暂停状态

	/**
	 * Creates the background layout but does not load it; onEnter loads it. pageCount starts at 0
	 * and update() increments it once per frame.
	 */
	public ShopItemPage(int panelWidth, int panelHeight, int layoutFlag) {
		this.panelWidth 	= panelWidth;
		this.panelHeight 	= panelHeight;
		this.layoutFlag 	= layoutFlag;
		pageCount = 0;
		fillColor = 0x00FFF;

		this.background = new BlockSelectPage("/Images/PageUI/Skin/", "Page_2.sprite");
		this.visibleItems = new Vector();
	}

	/**
	 * Type 0 builds a fixed text dialog; type 1 sizes a dialog to the reward rows. The sound plays
	 * and the popup opens for either type.
	 */
	private static void showMessage(int type , String message){
		popupType = type;
		if(popupType == 0){
			popup = new PageWindow(new Rect(100, 240, 300, 300, "xywh"), 1);
			popup.setMessages(new String[]{"提示",message });
			popup.setLabels(new String[]{"确 定"});
		}else
		if(popupType == 1){
			if(itemBar == null)
				itemBar = new CardBar("/Images/PageUI/Skin/", "ItemBar_8");
			int itemHeight = itemBar.getItemHeight();
			// Each row holds the reward name, a literal "x" and the count string; the three ints
			// go in as the second data entry.
			String[][] items = new String[rewardNames.size()][3];
			Vector cells = new Vector();

			ListPanelParams params = new ListPanelParams();
			params.items = cells;
			params.data.addElement(items);
			params.data.addElement(new int[]{ 100, 180, 260 });
			
			// 计算所有列表项目的占用高度
			int totalItemHeight = 0;

			for(int i = 0; i < items.length; i++){
			   items[i][0] = (String)rewardNames.elementAt(i);
		       items[i][1] = "x";
		       items[i][2] = (String)rewardCounts.elementAt(i);
				totalItemHeight += itemHeight;
				cells.addElement(new ShopCellItem());
			}
			// 计算对话框高度 = 列表项目总高度 + 上边留白 (50) + 下边留白 (70)
			int dialogHeight = Math.max(minDialogHeight, totalItemHeight + 50 + 70);
			dialogHeight = Math.min(maxDialogHeight, dialogHeight);
			dialogRect = new Rect(36, 120, 400, dialogHeight, "xywh");
			// The outer window is 20 taller than dialogRect and shares its origin.
			Rect popupRect = new Rect(dialogRect.x, dialogRect.y, dialogRect.width, dialogRect.height + 20, "xywh");
			
			popup = new PageWindow(popupRect, 4);
			popup.setMessages(new String[]{"提示"});
			popup.setLabels(new String[]{"确 定"});
			// Insets of 30 per side, 50 on top and 70 at the bottom mirror the height formula. In
			// the 240-high example the list area is 240 - 120 = 120, exactly the rows' height;
			// when clamped, itemBar has to scroll.
			innerRect = new Rect(dialogRect.x + 30,  dialogRect.y + 50, dialogRect.width - 60, dialogRect.height - 50 -70, "xywh");
			itemBar.setBounds(innerRect);
			itemBar.setParams(params);
		}
		SoundManager.getInstance().playEffect("/Music/wav/field_money.wav");
		popup.open();
	}
	/**
	 * Draws the result popup; the reward list is layered on top only for the list-style popup.
	 */
	private void drawPopup(Graphics g, AutoWindow windowImage){
		if(popup != null && popup.isOpen()){
			popup.draw(g);
			if(popupType == TYPE_TOOL)
			itemBar.draw(g);
		}
	}
	/**
	 * Applies `count` uses of an item by itemType, removes them from the inventory and, when
	 * showMessage is set, opens a text (type 0) or reward-list (type 1) popup. It returns true in
	 * every branch, even when the stamina case rejects the use.
	 */
	public static boolean useItem(ItemData item, int count, boolean showMessage){
		rewardNames.removeAllElements();
		rewardCounts.removeAllElements();
		int type = 0;
		// type = 0 : 文字提示弹窗, type = 1 : 奖励列表弹窗
		switch(item.itemType){
		// 体力药水
		case 1:
		{
			// Example: functions[0] = "20" and count 3 give 60. If current stamina plus 60 would
			// pass dailyRecovery, count becomes 0, so the later removal takes nothing and no popup
			// opens.
			int amount = Integer.parseInt(item.functions[0]) * count;
			if(GameState.getPlayer().getStamina() + amount > GameState.getPlayer().dailyRecovery){
				count = 0;
				showMessage = false;
				TipBar.show("<Data>1;4;1</Data><Info>饮用体力药水会超出上限，使用失败！</Info>");
			} else {
				GameState.getPlayer().addStamina(amount, true);
				if(showMessage){
					addReward("补充体力值：", amount);
				}
			}
		}
		break;
				
		// 随机金币
		case 2:
		{
			int amount = 0;
			for(int i = 0; i < count; i++){
				// Each use picks one entry of functions between index 0 and length-1 and adds its
				// coin value.
				int index = RandomUtil.randomInRange(0, item.functions.length - 1);
				amount += Integer.parseInt(item.functions[index]);
			}
			GameState.addCoins(amount);
			if(showMessage){
				addReward("获得金币：", amount);
			}
		}
		break;
		
		// 卡牌包
		case 3:
		{
			// Draw weights for ranks C, B, A and the rank above A, used as cumulative thresholds
			// in the rolls below.
			int[] rates = new int[]{ 10000, 2000, 150, 10};
			// functions[0] has the form "tag x packType". Cards whose CardID starts with tag are
			// pooled by Rank into C, B and A, and any other rank goes to vd.
			String[] str = TextRenderer.split(item.functions[0],'x');
			String tag = str[0];
			int specialCardPacketType = Integer.parseInt(str[1]);
			Vector vc = new Vector();
			Vector vb = new Vector();
			Vector va = new Vector();
			Vector vd = new Vector();
			Vector vv = new Vector();
			int count1 = CardDatabase.getCardCount();
			for(int i = 0; i < count1 ; i++){
				String cardStr = CardDatabase.getCard(i);
				String level = TextRenderer.extractBetween(cardStr, "<Rank>", "</Rank>", "010").trim();
				String id = TextRenderer.extractBetween(cardStr, "<CardID>", "</CardID>", "010").trim();
				if(!id.startsWith(tag)) continue;
				vv.addElement(i + "");
				if(level.equals("C")){
					vc.addElement(i +"");
				}else
				if(level.equals("B")){
					vb.addElement(i +"");
				}else
				if(level.equals("A")){
					va.addElement(i +"");
				}else vd.addElement(i + "");
			}
			int[] ids = null;
			// Each opened pack draws a fresh ids array.
			for(int j = 0; j < count; j++){
				switch(specialCardPacketType){
				// 一张卡牌
				case 1:
				{
					ids = new int[1];
					// The roll falls in 0..12149: below 10000 gives C, 10000..11999 gives B and
					// 12000..12149 gives A. The top weight is not used here.
					int roll = RandomUtil.randomInRange(0, rates[0] + rates[1] + rates[2] - 1);
					if(roll < rates[0]){
						ids[0] = Integer.parseInt((String) vc.elementAt(RandomUtil.randomInRange(0, vc.size() - 1)));
					} else if(roll < rates[0] + rates[1]){
						ids[0] = Integer.parseInt((String) vb.elementAt(RandomUtil.randomInRange(0, vb.size() - 1)));
					} else if(roll < rates[0] + rates[1] + rates[2]){
						ids[0] = Integer.parseInt((String) va.elementAt(RandomUtil.randomInRange(0, va.size() - 1)));
					}
				}
				break;

				// 21张卡牌，前一部分只出C级或B级
				case 7:
				{
					ids = new int[21];
					// 21 * 5 / 7 is computed in int first (15); adding 0.9f and casting gives 15
					// again. Slots 0..14 draw only C or B (roll 0..11999), and slots 15..20 draw
					// from all three tiers.
					int specialPoint = (int)(ids.length * 5 / 7 + 0.9f);
					for(int k = 0; k < specialPoint; k++){
						int roll = RandomUtil.randomInRange(0, rates[0] + rates[1] - 1);
						if(roll < rates[0]){
							ids[k] = Integer.parseInt((String) vc.elementAt(RandomUtil.randomInRange(0, vc.size() - 1)));
						} else if(roll < rates[0] + rates[1]){
							ids[k] = Integer.parseInt((String) vb.elementAt(RandomUtil.randomInRange(0, vb.size() - 1)));
						}
					}
					for(int k = specialPoint; k < ids.length; k++){
						int roll = RandomUtil.randomInRange(0, rates[0] + rates[1] + rates[2] - 1);
						if(roll < rates[0]){
							ids[k] = Integer.parseInt((String) vc.elementAt(RandomUtil.randomInRange(0, vc.size() - 1)));
						} else if(roll < rates[0] + rates[1]){
							ids[k] = Integer.parseInt((String) vb.elementAt(RandomUtil.randomInRange(0, vb.size() - 1)));
						} else if(roll < rates[0] + rates[1] + rates[2]){
							ids[k] = Integer.parseInt((String) va.elementAt(RandomUtil.randomInRange(0, va.size() - 1)));
						}
					}
				}
				break;
				
				// 21张卡牌，最后一张为A级或更高
				case 8:
				{
					ids = new int[21];
					// The first 20 slots draw C or B only. The last slot rolls 0..159: below 150
					// gives A, and 150..159 gives a card from vd, or an A card when vd is empty.
					int highLevelIndex = ids.length - 1;
					for(int k = 0; k < highLevelIndex; k++){
						int roll = RandomUtil.randomInRange(0, rates[0] + rates[1] - 1);
						if(roll < rates[0]){
							ids[k] = Integer.parseInt((String) vc.elementAt(RandomUtil.randomInRange(0, vc.size() - 1)));
						} else if(roll < rates[0] + rates[1]){
							ids[k] = Integer.parseInt((String) vb.elementAt(RandomUtil.randomInRange(0, vb.size() - 1)));
						}
					}
					int roll = RandomUtil.randomInRange(0, rates[2] + rates[3] - 1);
					if(roll < rates[2]){
						ids[highLevelIndex] = Integer.parseInt((String) va.elementAt(RandomUtil.randomInRange(0, va.size() - 1)));
					}  else if(roll < rates[2] + rates[3]){
						if (vd.size() == 0) {
							ids[highLevelIndex] = Integer.parseInt((String) va.elementAt(RandomUtil.randomInRange(0, va.size() - 1)));
						} else {
							ids[highLevelIndex] = Integer.parseInt((String) vd.elementAt(RandomUtil.randomInRange(0, vd.size() - 1)));
						}
					}
				}
				break;

				default:
					break;
				}
				// Every drawn card is added one at a time; the third argument is true only for
				// cards of the last pack.
				for(int k = 0; k < ids.length; k++){
					CardData card = new CardData();
					card.loadCard(ids[k]);
					GameState.addCardCount(card, 1, j == count - 1);
					if(showMessage){
						addReward(card.getCardName(), 1);
					}
				}
				type = 1;
			}
		}
		break;
		
		// 固定卡牌
		case 5:
		{
			// Each entry has the form "cardId x amount" (e.g. "12x3" gives three of card 12). The
			// whole list is granted once per use, and addReward merges repeated names into one
			// row.
			for(int i = 0; i < count; i++){
				for(int j = 0; j < item.functions.length; j++){
					String[] str = TextRenderer.split(item.functions[j], 'x');
					CardData card = new CardData();
					card.loadCard(Integer.parseInt(str[0]));
					int cardCount = Integer.parseInt(str[1]);
					GameState.addCardCount(card, cardCount, true);
					if(showMessage){
						addReward(card.getCardName(), cardCount);
					}
				}
				type = 1;
			}
		}
		break;

		// 固定道具
		case 6:
		{
			// Same "id x amount" format, but the ids are item ids; each use grants every listed
			// item.
			for(int i = 0; i < count; i++){
				for (int j = 0; j < item.functions.length; j++) {
					String[] str = TextRenderer.split(item.functions[j], 'x');
					ItemData iItem = new ItemData();
					iItem.load(Integer.parseInt(str[0]));
					int amount = Integer.parseInt(str[1]);
					GameState.addItem(iItem, amount, true);
					if(showMessage){
						addReward(iItem.name, amount);
					}
				}
				type = 1;
			}
		}
		break;

		// 随机道具
		case 4:
		{
			// Each use picks one entry at random. The list popup is chosen only when messages are
			// requested.
			for(int i = 0; i < count; i++){
				int index = RandomUtil.randomInRange(0, item.functions.length - 1);
				String[] str = TextRenderer.split(item.functions[index], 'x');
				ItemData iItem = new ItemData();
				iItem.load(Integer.parseInt(str[0]));
				int amount = Integer.parseInt(str[1]);
				GameState.addItem(iItem, amount, true);
				if(showMessage){
					addReward(iItem.displayName, amount);
					type = 1;
				}
			}
		}
		break;
		
		// 固定金币
		case 7:
		{
			// Each use adds the trimmed functions[0] value, so a value of 100 used 4 times gives
			// 400 coins.
			int amount = 0;
			for (int i = 0; i < count; i++) {
				amount += Integer.parseInt(item.functions[0].trim());
			}
			GameState.addCoins(amount);
			if(showMessage){
				addReward("获得金币：", amount);
			}
			
		}
		break;
		
		// 固定钻石
		case 8:
		{
			int amount = 0;
			for (int i = 0; i < count; i++) {
				amount += Integer.parseInt(item.functions[0].trim());
			}
			GameState.addGems(amount);
			if(showMessage){
				addReward("获得钻石：", amount);
			}
			
		}
		break;

		default:
			break;
		}
		
		// Removes the consumed count, which is zero when the stamina case rejected the use.
		GameState.addItem(item, -count, true);
		
		if(showMessage){
			String message = "";
			// Builds the text used by the type 0 popup; the type 1 popup reads the reward vectors
			// directly instead.
			for(int i = 0; i < rewardNames.size(); i++){
				message += rewardNames.elementAt(i).toString() + rewardCounts.elementAt(i) + "</N>";
			}
			showMessage(type, message);
		}
	
		return true;
	}

	/** 道具购买动作 **/
	private void buyItem(){
		// 金币购买
		if (currencyType == CURRENCY_GOLD) {
			if (GameState.getCoins() < getTotalCost()) {
				TipBar.show("<Data>1;4;1</Data><Info>金币不足，购买失败</Info>");
				return;
			} else {
				GameState.addCoins(-getTotalCost());
				GameState.addItem(selectedItem, selectedCount, true);
			}
			
		// 钻石购买
		} else if (currencyType == CURRENCY_DIAMOND) {
			if (GameState.getGems() < getTotalCost()) {
				AttributeHolder holder = new AttributeHolder();
				// The tag 0 lets onDialogResult know this dialog came from the low-diamond case.
				holder.first = 0;
				Popups.show(this, this, GameCanvas.graphics.getFont(), "提示", 
						"钻石不足，购买失败，点击立即充值按钮，跳转到购买钻石界面。", new String[]{"立即充值", "继续游戏"}, holder);
				return;
			} else {
				GameState.addGems(-getTotalCost());
				GameState.addItem(selectedItem, selectedCount, true);
				if (selectedItem != null) {
					// Diamond purchases of items with these values, card bags in the level bands
					// below, or type-0 items each log one analytics event.
					if (selectedItem.getValue() == 70 || selectedItem.getValue() == 71 || selectedItem.getValue() ==72 
							|| selectedItem.getValue() == 73 || selectedItem.getValue() == 74) {
						Analytics.getInstance().logSimple("BuyBattleItemFromShop", true);
					}
					
					if (selectedItem.itemType == 3) {
						if (selectedItem.level >= 10 && selectedItem.level <=30) {
							Analytics.getInstance().logSimple("BuyCardBag_1", true);
						} else if (selectedItem.level >= 35) {
							Analytics.getInstance().logSimple("BuyCardBag_2", true);
						} 
					}
					
					if (selectedItem.itemType == 0) {
						Analytics.getInstance().logSimple("BuyMaterial", true);
					}
				}
				
			}
		}
		
		// 生成成功购买信息的提示面板
		if (selectedItem != null && selectedCount > 0) {
			TipBar.show("<Data>2;4;1</Data><Info>成功购买 " + selectedItem.displayName + " x " + selectedCount + "</Info>");
		}
	}
	
	/**
	 * 刷新面板道具列表
	 */
	private void refreshItemList() {

		// Builds visibleItems for the current tab and mode, then passes it to itemList and
		// re-resolves selectedItem.
		Vector tmp = null;
		
		if (shopMode == MODE_BUY) {
			tmp = new Vector();
            // Buy mode loads every catalog entry by index up to ListCount and keeps those with
            // level above -2.
            String source = CardDatabase.getCachedText("/GameData/ItemDataList.gdb");
            int total = Integer.parseInt(TextRenderer.extractBetween(source, "<ListCount>", "</ListCount>", "010").trim());
            
            for (int i = 0; i < total; i++) {
            	ItemData item = new ItemData();
            	item.load(i);
            	if (item.level > -2) {
            		tmp.addElement(item);
            	}
            }
            
		} else {
			// Use mode reads the player's inventory vector itself rather than a copy.
			tmp = GameState.items;
			tmp.size();
		}
		
		visibleItems.removeAllElements();
		/**
		 * 选择要筛选的项目 
		 * */
		for(int i = 0; i < tmp.size(); i++) {
			ItemData item = (ItemData) tmp.elementAt(i);
			if(item.tag != selectedTab) continue;
			
			// 排除掉不允许购买的商品
			if (shopMode == MODE_BUY) {
				// 计算货币类型
				int price = currencyType == CURRENCY_GOLD ? item.priceGold : currencyType == CURRENCY_DIAMOND ? item.pricePoint : 0;
				// 排除价格为 -1 的商品
				if (price == -1) continue;
				// 如果是第一个项目
				if(visibleItems.size() == 0) {
					visibleItems.addElement(item);
				} else {
					// 按照顺序插入到列表中
					boolean inserted = false;
					// Insertion puts a new item before the first one of lower level, so the list
					// is ordered from high to low level. Example: levels 5, 1, 3 arrive and give
					// [5], then [5,1], then [5,3,1].
					for(int j = 0; j < visibleItems.size(); j++) {
						ItemData had = (ItemData) visibleItems.elementAt(j);
						if(item.level > had.level) { 
							visibleItems.insertElementAt(item, j);
							inserted = true;
							break;
						}
					}
					if(inserted == false) {
						visibleItems.addElement(item);
					}
				}
			} else if (shopMode == MODE_USE) {
				visibleItems.addElement(item);
			}
		}
		
		// Reversing [5,3,1] gives [1,3,5]. Items of equal level end up in the reverse of their
		// catalog order.
		if(shopMode == MODE_BUY) {			//将列表内容反转，按等级从低到高排列
			Vector result = new Vector();
			for(int i = visibleItems.size() - 1; i >= 0; i--)
				result.addElement(visibleItems.elementAt(i));
			visibleItems = result;
		}
		Vector cells = new Vector();
		// ShopCell.prepare() runs before one ShopCell is created per visible item.
		ShopCell.prepare();
		
		for(int i = 0 ;i < visibleItems.size(); i++) {
			cells.addElement(new ShopCell());
		}
		
		// 参数1 ： 列表面板cell
		// 参数2 ： 面板内容数据
		Vector param2 = new Vector();
		param2.addElement(new Integer(shopMode));
		param2.addElement(new Integer(currencyType));
		
		ListPanelParams params = new ListPanelParams();
		params.items = cells;
		params.data.addElement(visibleItems);
		params.data.addElement(param2);
		
		itemList.setParams(params);
		
		// Selection is re-read from itemList after setParams, and stays null when the list is
		// empty.
		selectedItem = null;
        if (visibleItems.size() > 0) {
        	selectedItem = (ItemData) visibleItems.elementAt(itemList.getSelectedIndex());
        }
	}
	
	/**
	 * Copies the slider value into selectedCount and shows the cost or the use count. update()
	 * calls it every frame while the popup is open, so selectedCount follows the slider.
	 */
	private void updateCountText(){
		String text = "";
		if(shopMode == MODE_BUY) {
			if(selectedItem != null){
				if(currencyType == CURRENCY_GOLD) {
					text = "消耗金币 :  ";
				} else if(currencyType == CURRENCY_DIAMOND) {
					text = "消耗钻石 :  ";
				}
				selectedCount = countPopup.getTabBar().getValue();
				countPopup.setMessages(new String[] { text + "</N>" + getTotalCost() });
			}
		} else if(shopMode == MODE_USE) {
			selectedCount = countPopup.getTabBar().getValue();
			countPopup.setMessages(new String[]{"使用数量 ："  +"</N>" + countPopup.getTabBar().getValue()});
		}
	}
	
	/** 打开物品数量选择弹窗 **/
	private void openCountPopup(){

		// 计算最大可选数量
		if(shopMode == MODE_BUY) {
			selectedCount = 1;
			maxCount = 99;
			
			if(selectedItem != null){
				if(currencyType == CURRENCY_GOLD) {
					// Gold cap is coins divided by price, rounded down. Example: 250 coins at
					// price 60 gives 4. With 30 coins the result 0 is raised to 1, leaving
					// rejection to buyItem's balance check. The diamond branch keeps the default
					// of 99.
					maxCount = GameState.getCoins() / selectedItem.priceGold;
					if(maxCount < 1) maxCount = 1;
				} else if(currencyType == CURRENCY_DIAMOND) {
				}
			}
		} else if(shopMode == MODE_USE) {
			selectedCount = 1;
			maxCount = 1;
			if(selectedItem != null) {
				// Use mode caps the slider at the number of that item the player holds.
				maxCount = selectedItem.getCount();
			}
		}
		
		if(countPopup == null) {
			countPopup = new PageWindow(new Rect(100, 200, 300, 300, "xywh"), 5, true);
		}
		countPopup.setPageCount(maxCount);
		countPopup.fillTabs();
		countPopup.getTabBar().setOffset(-countPopup.getTabBar().getKnobSize() - 8, -countPopup.getTabBar().getLength() * 1 / 3 + countPopup.getTabBar().getKnobSize() * 1, true);
		countPopup.setLabels(new String[] { "确 定", "取 消" });
		
		updateCountText();
		countPopup.open();
	}

	/** 每次成功购买或者使用道具后，在popup中展示所有获得的奖励 **/
	public static void addReward(String name, int count){
		boolean merged = false;
		for(int i = 0; i < rewardNames.size(); i++){
			if(((String)rewardNames.elementAt(i)).equals(name)){
				int total = Integer.parseInt((String)rewardCounts.elementAt(i)) + count;
				rewardCounts.removeElementAt(i);
				rewardCounts.insertElementAt(total + "", i);
				merged = true;
			}
		}
		if(!merged){
			rewardNames.addElement(name);
			rewardCounts.addElement(count + "");
		}
	}
	
	/** 绘制道具的信息描述 **/
	private void drawItemInfo(Graphics g){
		// Draws the icon in layout rect 11 and the info text in rect 10, using the sprite shared
		// with ShopCell.
		if(selectedItem != null) {
			Rect icon = background.getRects()[11];
			ShopCell.iconSprite.setFrame(selectedItem.iconId);
			ShopCell.iconSprite.draw(g, icon.x, icon.y);
			Rect textBlock = background.getRects()[10];
			g.setColor(0xFFFFFF);
			TextRenderer.drawText(g, selectedItem.getInfo(), textBlock.x, textBlock.y, textBlock.width, 20);
		}
	}
	
	@Override
	public void onEnter() {
		// Must run before start, draw and handleClick, which use itemList, tagButton, systemIcon,
		// windowSprite and numberImage.
		background.load();
		tagButton = new Sprite("/Images/PageUI/Skin/", "Shop_TagButtom.sprite");
		tagButton.load();
		tagButton.setFrame(0);

		windowSprite = new AutoWindow(ImageUtils.loadImage("/Images/PageUI/Skin/AutoWindow.png"), "/Images/PageUI/Skin/", "AutoWindow.sprite");
		numberImage = ImageUtils.loadImage("/Images/PageUI/Skin/num2.png");

		itemList = new CardBar("/Images/PageUI/Skin/", "ItemBar_1");
		itemList.setBounds(background.getRects()[9]);
		systemIcon = new Sprite("/Images/PageUI/Skin/", "SystemIcon.sprite");
		systemIcon.load();
		
		TriggerManager.register(background);
	}
	
	@Override
	public void onDialogResult(int buttonIndex, AttributeHolder attr) {
		// Tag 0 is the low-diamond dialog from buyItem; its first button opens the charge dialog.
		if (attr != null) {
			switch (attr.first) {
			case 0:
				if (buttonIndex == 0) {
					// 去充值钻石的界面
					ChargeDialog.open(this);
				}
				break;
			default:
				break;
			}
		}
	}

	public void logMessage(String message, int number){
		System.out.println("[" + number + "] " + message);
	}
	
	public void logFlag(boolean flag, int number){
		System.out.println("[" + number + "] " + flag);
	}

	/**
	 * The tag sprite frame follows the tab index, then the list is rebuilt for that tab.
	 */
	public void setTab(int id) {
		tagButton.setFrame(id);
		refreshItemList();
	}

	
	@Override
	public int handleClick(int prevEvent, int event, Point point) {
		int eventNumber = 0;
		
		if(countPopup != null && countPopup.isOpen()) {
			// A 3 that follows a 2 is handled as a tap on the popup buttons.
			if (event == 3 && prevEvent == 2) {
				eventNumber = countPopup.getButtonAt(point.x, point.y, 0);
				Logger.log("eventNumber : " + eventNumber);
				
				switch (eventNumber) {
				// 数量确认
				case 0x0:
					countPopup.close();
					
					// 如果是购买
					if (shopMode == MODE_BUY) {
						Logger.log("购买道具： " + selectedItem.name + "  " + selectedCount);
						buyItem();
						
					// 如果是使用	
					} else if (shopMode == MODE_USE) {
						// After use the list is rebuilt so held counts and emptied entries update.
						useItem(selectedItem, selectedCount, true);
						refreshItemList();
					}
					// Resetting to 1 and syncing the slider makes the next open start from one.
					selectedCount = 1;
					countPopup.setSelectedValue(selectedCount);
					break;
					
				// 数量取消
				case 0x1:
					countPopup.close();
					selectedCount = 1;
					countPopup.setSelectedValue(selectedCount);
					break;
					
				default:
					
					break;
				}
			}
			
			// 拖动
			if (event == 1 && prevEvent == 2) {
				countPopup.getTabBar().onPress(point, pageCount);
				updateCountText();
			}
			
			// 拖动
			if (event == 1 && prevEvent == 1) {
				countPopup.getTabBar().onDrag(point, pageCount);
				updateCountText();
			}
			
			// 拖动完毕
			if (event == 3 && prevEvent == 1) {
				countPopup.getTabBar().onRelease(point, pageCount);
				updateCountText();
				System.out.println("拖拽结束了");
			}
			
			
			
		} else if(popup != null && popup.isOpen()) {
			if (event == 3 && prevEvent == 2) {
				eventNumber = popup.getButtonAt(point.x, point.y, 0);
				Logger.log("eventNumber : " + eventNumber);
				switch (eventNumber) {
				// 确认
				case 0x0:
					popup.close();
					break;
				default:
					break;
				}
				// Taps inside the reward list also reach itemBar, after the confirm button check.
				if(popupType == TYPE_TOOL && innerRect!= null && innerRect.contains(point.x, point.y, 0))
				itemBar.onClick(point.x, point.y);
			}
			if (event == 1 && prevEvent == 2) {//在弹出框内拖动弹出框内容。
				touchState = 5;
				// A press starts a list drag only inside innerRect; drag and release are forwarded
				// whenever innerRect exists.
				if(innerRect!= null && innerRect.contains(point.x, point.y, 0))
				itemBar.onPress(point, pageCount);
				System.out.println("发生了拖拽");
			}
			
			if (event == 1 && prevEvent == 1) {
				touchState = 4;
				if(innerRect!= null)
				itemBar.onDrag(point, pageCount);
			}
			
			if (event == 3 && prevEvent == 1) {
				touchState = 6;
				if(innerRect!= null)
				itemBar.onRelease(point, pageCount);
				System.out.println("拖拽结束了");
				}
			
		} else {
			if (event == 3 && prevEvent == 2) {
				// Page block ids: 1 back, 2 to 4 tabs, 9 list, 7 buy, 12 single use, 13 batch use.
				eventNumber = background.findClickedBlock(point.x, point.y, 0);
				
				switch(eventNumber) {
				// 假如点击了返回 ： 
				case 1:
					returnIndex = 1;
					setClickable(false);
					break;
				// 标签按钮
				case 0x2:
				case 0x3:
				case 0x4:
					// The list is rebuilt only when the tab actually changes.
					if(selectedTab != eventNumber -0x2) {
						selectedTab = eventNumber -0x2;
						setTab(selectedTab);
					}
					break;
						
				// 选择道具
				case 0x9:
					// The list handles the click first, so the index read next is the new
					// selection.
					itemList.onClick(point.x, point.y);
					if(visibleItems.size() >0)
					selectedItem = (ItemData) visibleItems.elementAt(itemList.getSelectedIndex());
					break;
						
				// 单个道具使用事件
				case 12:
					if (shopMode == MODE_USE) {
						if (selectedItem != null) {
							// Type-0 items cannot be used; the same test hides the use buttons in
							// draw and blocks batch use.
							if(selectedItem.itemType == 0)
								break;
							useItem(selectedItem, 1, true);
							refreshItemList();
						}
					}
					break;
					
				// 道具购买事件
				case 0x7:
					// canBuy comes from the last draw, based on the item's level against the
					// player's.
					if(shopMode == MODE_BUY && canBuy) openCountPopup();
					break;
					
				// 道具批量使用事件
				case 13:
					if(shopMode == MODE_USE && selectedItem != null && selectedItem.itemType != 0) openCountPopup();
					break;

				default:
					break;
				}
			}
			
			// touch drag 触摸拖拽
			if (event == 1 && prevEvent == 2) {
				touchState = 5;
				// Only a press on block 9 sets dragMode; later drag and release events read
				// dragMode, not the block under the pointer.
				eventNumber = background.findClickedBlock(point.x, point.y, 0);
				switch (eventNumber) {
				case 9:
					dragMode = 9;
					itemList.onPress(point, pageCount);
					break;

				default:
					break;
				}
				System.out.println("发生了拖拽");
			}
			
			if (event == 1 && prevEvent == 1) {
				touchState = 4;
				eventNumber = dragMode;
				switch (eventNumber) {
				case 9:
					itemList.onDrag(point, pageCount);
					break;

				default:
					break;
				}
			}
			
			if (event == 3 && prevEvent == 1) {
				touchState = 6;
				eventNumber = dragMode;
				switch (eventNumber) {
				case 9:
					itemList.onRelease(point, pageCount);
					break;

				default:
					break;
				}
				System.out.println("拖拽结束了");
			}
		}
		return eventNumber;
	}
	
	@Override
	public void onExit() {
		// Resets the currency and tab and, through clear(), nulls assets that the next onEnter
		// rebuilds.
		currencyType = CURRENCY_GOLD;
		clear();
		isPaused 	= true;
		// 默认选中的标签
		selectedTab = TAB_FIRST;
	}
	
	/**
	 * 获得当前选择的道具的叠充费用，未选择道具时为 0
	 * @return 总费用
	 */
	public int getItemTotalCost() {
		int cost = 0;
		if(selectedItem != null) {
			if(currencyType == CURRENCY_GOLD) {
				cost = selectedItem.priceGold * selectedCount;
			} else if(currencyType == CURRENCY_DIAMOND) {
				cost = selectedItem.pricePoint * selectedCount;
			}
		}
		return cost;
	}
	
	/** 获取当前选择的道具，叠充总共费用 **/
	public int getTotalCost(){
		int cost = 0;
		if(currencyType == CURRENCY_GOLD) {
			cost = selectedItem.priceGold * selectedCount;
		} else if(currencyType == CURRENCY_DIAMOND) {
			cost = selectedItem.pricePoint * selectedCount;
		}
		return cost;
	}
	
	/**
	 * Drops popup and image references and resets the tab and count; the static popups and reward
	 * vectors are left as they are.
	 */
	public void clear() {
		systemIcon = null;
		countPopup = null;
		windowSprite = null;
		
		/** 当前选中的标签 **/
		selectedTab = 0;
		// 选择道具购买的数量
		selectedCount = 1;
		
		numberImage= null;
		
	}
	
	public void logValue(int value, int number){
		System.out.println("[" + number + "] " + value);
	}
	
	Sprite systemIcon;
	
	/**
	 * 绘制主界面
	 * @param g
	 */
	@Override
	public void draw(Graphics g) {
		// Draw order runs from fill and layout to tabs, list and info, then buttons and counters.
		// The popups come last so they sit on top.
		g.setColor(fillColor);
		g.fillRect(panelX, panelY, panelWidth, panelHeight);
		background.draw(g, panelX, panelY);
		// 标签
		tagButton.draw(g, background.getRects()[5].x, background.getRects()[5].y);
		itemList.draw(g);
		// 绘制道具描述的文字
		drawItemInfo(g);
		g.setColor(0xFF00FF);
		
		if(shopMode == MODE_USE){
			// 如果是可以使用的物品，则绘制 "使用" 和 "批量使用" 按钮
			if(selectedItem != null && selectedItem.itemType != 0) {
				PageWindow.drawButton(g, background.getRects()[12].centerX, background.getRects()[12].centerY, "单个使用", windowSprite);
				PageWindow.drawButton(g, background.getRects()[13].centerX, background.getRects()[13].centerY, "批量使用", windowSprite);
			}
			
			// 绘制当前钻石数量
			Rect diamondIcon = background.areas[15];
			systemIcon.setFrame(1);
			systemIcon.draw(g, diamondIcon.centerX, diamondIcon.centerY);
			
			Rect numberStart = background.areas[14];
			// numberImage is treated as ten glyphs of equal width, each one-tenth of its width.
			Collision.drawNumber(g, 
					numberImage, 
					GameState.getGems() + "", 
					numberStart.x,
					numberStart.centerY, 
					numberImage.getWidth() / 10, 
					numberImage.getHeight(), 
					-2, 6);

			// 绘制当前金币数量
			Rect goldIcon = background.areas[6];
			systemIcon.setFrame(0);
			systemIcon.draw(g, goldIcon.centerX, goldIcon.centerY);
			
			numberStart = background.areas[8];
			Collision.drawNumber(g, 
					numberImage, 
					GameState.getCoins() + "", 
					numberStart.x,
					numberStart.centerY, 
					numberImage.getWidth() / 10, 
					numberImage.getHeight(), 
					-2, 6);
			
			
		}
		else if(shopMode == MODE_BUY){

			// 绘制当前货币数量
			Rect goldIcon = background.areas[6];
			// 金币购买
			int currency = 0;
			// In buy mode only the active currency is shown, in layout areas 6 and 8.
			if(currencyType == CURRENCY_GOLD){
				systemIcon.setFrame(0);
				currency = GameState.getCoins();
				// 钻石购买
			} else if(currencyType == CURRENCY_DIAMOND){
				systemIcon.setFrame(1);
				currency = GameState.getGems();
			}
			systemIcon.draw(g, goldIcon.centerX, goldIcon.centerY);
			Rect numberStart = background.areas[8];
			
			Collision.drawNumber(g, 
					numberImage, 
					currency + "", 
					numberStart.x, 
					numberStart.centerY, 
					numberImage.getWidth() / 10, 
					numberImage.getHeight(), 
					-2, 6);
			
			// 按钮 “购买” :
			Rect buy = background.getRects()[7];
			// An item is buyable when its level is 0 or more and at most the player's level.
			// Example: an item of level 5 with a player at level 3 gives false, so no buy button
			// is drawn and block 7 taps are ignored.
			if(selectedItem != null && selectedItem.level >= 0 && 
					(selectedItem.level <= GameState.getPlayer().level)){
				canBuy = true;
			} else canBuy = false;
			
			if(canBuy)
			PageWindow.drawButton(g, buy.centerX, buy.centerY, "购 买", windowSprite);
		}
		
		/* ***** 绘制弹窗 ******* */
		if(countPopup != null && countPopup.isOpen())
			countPopup.draw(g);
		drawPopup(g, windowSprite);
	}
	
	@Override
	public void start() {
		// Clears the pause flag and rebuilds the list for the tab kept from before; onExit set it
		// back to the first tab.
		isPaused = false;
		setTab(selectedTab);
	}

	
	@Override
	public void update() {
		// pageCount is the frame counter also passed to list and slider drag calls.
		pageCount++;
		background.update();
		if(countPopup != null && countPopup.isOpen())
		updateCountText();
	}
}
