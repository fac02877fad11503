/*
 * Runs one scripted tutorial guide as a list of steps shown over a page. TriggerManager calls
 * checkCondition to decide whether the guide starts, and a true result sets pendingExec. After
 * that, each update either counts down delayCounter or, when no message is waiting and pendingExec
 * is set, lets prepareEvent move to the next step and load its sprites, then runEvent carries out
 * that step's actions. onTouch decides when a step is complete, either by consuming its messages
 * or by passing a touch inside the step's area on to the page. render draws the dimming mask,
 * focus frame, arrow and message. The sprites and mask are static, so all triggers share them, and
 * finish clears TriggerManager.currentTrigger and records the guide as shown once the steps run
 * out.
 */
package com.game.engine.help;

import com.game.widget.AutoWindow;
import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.widget.Sprite;
import com.game.engine.data.BuildingData;
import com.game.engine.data.GiftItem;
import com.game.engine.data.ItemData;
import com.game.event.BlockListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.game.core.BlockSelectPage;
import com.game.core.CardData;
import com.game.core.Collision;
import com.game.core.GameState;
import com.game.core.Logger;
import com.game.core.Page;
import com.game.core.ScreenConfig;
import com.game.ui.BattlePage;
import com.game.ui.DeployPage;
import com.game.ui.MainScreen;
import com.game.ui.NameInputPage;
import com.game.ui.TipBar;
import com.ui.util.ImageUtils;
import com.ui.util.RandomUtil;
import com.ui.util.TextRenderer;

/*
 * 帮助引导，在指定的区域内赋予光晕提示。
 */
public class Trigger {
	public int id;

	/**
	 * Shared by all triggers; prepareEvent sets these three to null at the start of every step and
	 * reloads them only for the step types that use them, and drawFocus and drawArrows skip null
	 * ones.
	 */
	static AutoWindow focusSprite;
	static AutoWindow windowSprite;
	static Sprite arrowSprite;
	/**
	 * Unlike the other sprites it is not reset at each step; prepareEvent loads it for message
	 * types 2 to 4 when girlPosition is POS_BOTTOM and drops it for type 6.
	 */
	static Sprite girlSprite;
	/**
	 * Starts at 0, which equals POS_BOTTOM; drawGirl uses it to choose between a fixed bottom band
	 * and a band placed away from the focus area.
	 */
	static int girlPosition;
	static byte POS_BOTTOM = 0;
	static byte POS_FOLLOW = 1;
	/**
	 * Shared listener instance that receives block clicks and logs them against the current step.
	 */
	public static BlockListener touchListener = new TouchEventHandler();

	/**
	 * Slot in the GameState tag table that counts how many times this guide has finished; isDone
	 * compares it with showCount.
	 */
	public short tagIndex;
	public int showCount;   //显示次数 如果为-1 则不保存引导已执行过
	/**
	 * Minimum tutorial progress: checkCondition refuses to start while step is greater than label
	 * 41, which action 9 raises.
	 */
	public int step;
	/**
	 * Overrides the condition: 0 never starts the guide, 2 starts it whenever the earlier checks
	 * pass, and any other value uses the computed condition.
	 */
	public short debugFlag;
	public int screenId;   //引导所在的页面 ID;
	public int eventId;	//>=0 可以取到事件
	/**
	 * Selects the case in checkCondition; value supplies the number for the cases that need one.
	 */
	public int conditionType;   
	public TriggerStep[] events;
	/**
	 * Parsed as an integer after trimming by most conditions and by getValue.
	 */
	public String value;
	public String doEvent;

	public int getValue(){
		return Integer.parseInt(value.trim());
	}

	/**
	 * True while a message step (type 2, 3, 4 or 6) still has text to show; update does not
	 * advance, and onTouch consumes messages instead of forwarding touches.
	 */
	public boolean waiting;
	/**
	 * Request to move to the next step, set by checkCondition, step type 0, action 8 and completed
	 * touches, and consumed by update.
	 */
	public boolean pendingExec;
	/**
	 * A positive value is the number of updates left before the next step may start, so action
	 * 8;30 holds it for 30 updates; -1 from setEnabled(false) holds it until re-enabled, and 0
	 * lets it proceed.
	 */
	public short delayCounter;
	public TriggerStep currentEvent;
	public Page page;
	// 当前的引导状态
	public short state;
	// 当前事件的索引
	private int eventIndex = -1;

	/**
	 * Screen-sized image created by prepareEvent for steps with mark 1, 2 or 3 and drawn around
	 * the focus area.
	 */
	static Image mask;

	private void drawMask(Graphics g, Rect area) {
		// Covers everything except area with four pieces of the mask, so the focus area itself
		// stays undimmed.
		if (mask != null) {
			// 水平上方
			g.drawImage(mask, area.x, 0, 24);
			// Anchors are MIDP Graphics flags: 24 is TOP|RIGHT, so the previous copy ends at
			// area.x and covers the left side, and 20 is TOP|LEFT, so this one starts at
			// area.right and covers the right side.
			g.drawImage(mask, area.right, 0, 20);
			// 左、右
			g.drawRegion(mask, 0, 0, area.width, area.y, 0, area.x, area.y,
					36);
			// Both regions are only area.width wide: the previous one, anchored 36 (BOTTOM|LEFT)
			// at area.y, fills from the screen top down to the area, and this one fills from
			// area.bottom to the screen bottom.
			g.drawRegion(mask, 0, 0, area.width, ScreenConfig.screenHeight
					- area.bottom, 0, area.x, area.bottom,
					20);
		}
	}

	private void drawMessage(Graphics g, Rect area, String content) {
		Collision.drawFrame(g, windowSprite, GameState.skinColorMap[1], area.x,
				area.y, area.width, area.height);
		// Text starts 20 pixels inside the frame on each side, so it wraps within area.width minus
		// 40.
		TextRenderer.drawText(g, content, area.x + 20, area.y + 20,
				area.width - 40, 20);
	}

	/**
	 * Clearing currentTrigger lets TriggerManager.update pick another trigger. The tag count is
	 * raised unless showCount is -1 or it is done (action 3). With showCount 1 the tag goes 0 to 1, and isDone is then true
	 * on the next load.
	 */
	private void finish() {
		// With state at unsetValue, checkCondition and onTouch both ignore this trigger from now
		// on.
		state  = TriggerManager.unsetValue;
		this.eventIndex = -1;
		this.delayCounter = 0;
		// Removes currentTrigger rather than this; they are the same object when finish is reached
		// through TriggerManager.update or dispatchTouch.
		TriggerManager.activeTriggers.removeElement(TriggerManager.currentTrigger);
		TriggerManager.currentTrigger = null;
		
		//保存引导 显示次数
		if(showCount != -1 && !isDone()){
			GameState.setTag(this.tagIndex, GameState.getTag(this.tagIndex)+1);
		}
	}
	
	private void runEvent() {
		if (this.currentEvent == null) {
			return;
		}
		String[] actions = this.currentEvent.todo;
		int len = actions.length;
		for (int i = 0; i < len; i++) {
			// Each action is a ';'-separated integer list whose first number picks the case; for
			// example 2;15;3;1 adds three of item 15 and shows a tip. Codes without a case are
			// ignored.
			int[] todevents = RandomUtil.parseIntArray(TextRenderer.split(actions[i], ';'));
			switch (todevents[0]) {
			case 1:
				if (this.page != null) {
					// Action 1 switches the owning page to the screen numbered by the second
					// value.
					this.page.switchTo(null, todevents[1]);
				} else {
					Logger.log("页面为null，跳转失败！");
				}
				break;
				//获取物品
			case 2: {
					ItemData data = new ItemData();
					data.load(todevents[1]);
					GameState.addItem(data, todevents[2], true);
				if (todevents[3] == 1) {
					TipBar.show("<Data>2;4;1</Data><Info>获得物品:" + data.displayName  + "x" + todevents[2] +"</Info>");
				}	
				}
				break;
				
			case 3: {
				// Action 3 sets the tag straight to showCount, so isDone becomes true and finish
				// leaves the tag unchanged.
				GameState.setTag(tagIndex, showCount);
			}
				break;
				
			case 4: {
				GameState.addGems(todevents[1]);
				TipBar.show("<Data>2;4;1</Data><Info>获得"+ todevents[1] +"钻石"+"</Info>");
				}
				break;
			case 5: {
				// Action 5 resets deployment slots for the current island's enemies and places a
				// new type 8 card with 40 HP and 40 MP in the second trough.
				DeployPage.resetSlotState(GameState.getCurrentStoryMap().getIsland(GameState.storyStage).getEnemyList());
				BuildingData troughA = (BuildingData)GameState.allTroughs.elementAt(0);
				BuildingData troughB = (BuildingData)GameState.troughsA.elementAt(1);
				
				// Label 48 makes the two trough level-ups happen only once per save.
				if(GameState.getLabel(48) == 0){
					troughA.levelUp();
					troughB.levelUp();
					GameState.setLabel(48, 1);
				}
				
				CardData player = new CardData();
				player.setType(8);
				player.setHp(40);
				player.setMp(40);
				troughB.occupant = player;
				GameState.saveTrough(troughB);
				}
				break;
				//强制获取礼物
			case 6: {
				GiftItem data = new GiftItem();
				data.load(todevents[1]);
				GameState.updateGift(data, true, true);
				if (todevents[2] == 1) {
					TipBar.show("<Data>2;4;1</Data><Info>获得"+ data.name +"</Info>");
				}	
				}
				break;
			case 7: 
				TipBar.show("<Data>0;4;1</Data><Info>"+ currentEvent.strings.elementAt(0) +"</Info>");
				break;
			case 8: {
				// Action 8 pairs a delay with a pending advance, so update moves to the next step
				// by itself once the count reaches zero; 8;30 waits 30 updates.
				this.delayCounter = (short) todevents[1];
				this.pendingExec = true;
			}
				break;
			case 9:{
				// Action 9 only raises label 41: with the label at 3, 9;5 sets it to 5, but 9;2
				// leaves it at 3.
				if(todevents[1] > GameState.getLabel(41)){
					GameState.setLabel(41, todevents[1]);
				}
			}
				break;
				
			case 10:{
				 BattlePage.battleType = todevents[1];
				 if(BattlePage.battleType == 1){
					 GameState.storyMapId = 51;
					 GameState.storyStage = 0;
				 }
			}
				break;
				//设置用户姓名
			case 11:{
				// Action 11 opens a name input page as a child of the owning page, entering and
				// starting it before linking it in.
				NameInputPage page = new NameInputPage(Page.pageCount,ScreenConfig.screenWidth,ScreenConfig.screenHeight);
				page.enter();
				page.startPage();
				page.setParent(this.page);
				this.page.setChild(page);
			}
				break;
			case 12:
			{
				if(page != null ) {
					if(page instanceof BattlePage){
						BattlePage battlePage = (BattlePage)page;
						// Action 12 affects only battle pages; any other page is left alone.
						battlePage.tableClothBlack = null;
					} 
				}
			}
				break;
			case 13: {
				Logger.log("触发 指导 " + this.page);
				if(this.page != null)
					if(this.page instanceof BattlePage){
					Logger.log("showHelpTip ");
					BattlePage battlePage = (BattlePage) page;
					battlePage.setHelpShown();
				}
			}
				break;
				//给玩家礼物
			case 14: {
				GameState.addCardById(todevents[1], todevents[2], true);
			}
			break;
			case 15:{
				GameState.setLabel(46, 1);
			}
			break;
			case 16:{
				GameState.saveTotalGameTime();
			}
			break;
			case 17:{
				// Action 17 passes the second value as a note index and the third as a flag that
				// is true only when it equals 1.
				GameState.updateNoteIndex(todevents[1], todevents[2] == 1);
			}
			break;
			}
		}
	}

	private void drawFocus(Graphics g, Rect area) {
		if (focusSprite != null) {
			Collision.drawFrame(g, focusSprite, -1, area.x, area.y, area.width,
					area.height);
		}
		drawArrows(g, area);
	}

	/**
	 * Picks the arrow frame from the screen quadrant holding the focus centre and draws it at the
	 * focus corner facing the screen centre; a centre exactly on a half line counts as left or
	 * top. On a 240×320 screen, a focus centred at (100, 200) is bottom-left, so frame 1 is drawn
	 * at (focus.right, focus.y).
	 */
	private void drawArrows(Graphics g, Rect focus) {
		if (arrowSprite != null) {
			int halfWidth = ScreenConfig.screenWidth / 2;
			int halfHeight = ScreenConfig.screenHeight / 2;
			// The sprite is advanced every frame, and setFrame is called only when the wanted
			// frame differs from the current one.
			arrowSprite.update();
			// 根据焦点中心所在的屏幕象限选择箭头的帧和位置
			if (focus.centerX <= halfWidth && focus.centerY <= halfHeight) {
				if (arrowSprite.getFrame() != 2) {
					arrowSprite.setFrame(2);
				}
				arrowSprite
						.draw(g, focus.right, focus.bottom);
			}
			else if (focus.centerX > halfWidth && focus.centerY <= halfHeight) {
				if (arrowSprite.getFrame() != 3) {
					arrowSprite.setFrame(3);
				}
				arrowSprite
						.draw(g, focus.x, focus.bottom);
			}
			else if (focus.centerX <= halfWidth && focus.centerY > halfHeight) {
				if (arrowSprite.getFrame() != 1) {
					arrowSprite.setFrame(1);
				}
				arrowSprite.draw(g, focus.right,
						focus.y);
			}
			else if (focus.centerX > halfWidth && focus.centerY > halfHeight) {
				if (arrowSprite.getFrame() != 0) {
					arrowSprite.setFrame(0);
				}
				arrowSprite.draw(g, focus.x,
						focus.y);
			}
		}
	}

	/**
	 * Handles touches forwarded by TriggerManager.dispatchTouch for the current guide and sets
	 * pendingExec when the step's completion gesture is seen.
	 */
	public void onTouch(int prevEvent, int event, Point p) {
		// 调试模式下点击右下角跳过引导
		if(Logger.debugEnabled && event == 3 && prevEvent == 2){
			// Same 50×30 bottom-right box that render labels in debug mode.
			Rect r = new Rect(ScreenConfig.screenWidth -50, ScreenConfig.screenHeight - 30, 50, 30, "xywh");
			if(r.contains(p.x, p.y)){
				finish();
				return ;
			}
		}
		
		if (currentEvent != null && state != TriggerManager.unsetValue) {
			// A running countdown swallows touches, but the -1 from setEnabled(false) does not, so
			// a disabled guide can still complete its step.
			if (delayCounter != 0 && delayCounter != -1) {
				return;
			}
			if (waiting) {
				// Each release (3) after a press (2) drops the shown message. After the last one, waiting
				// ends and the next step is queued.
				if (event == 3 && prevEvent == 2) {
					// 下一个提示消息
					currentEvent.strings.removeElementAt(0);
					// 如果消息为null了，就退出当前事件
					if (currentEvent.strings.size() <= 0) {
						waiting = false;
						pendingExec = true;
					}
				}
			} else {
				// Touches outside the step's area stop here and are not handed to the page by this
				// method.
				if (page == null
						|| !currentEvent.area.contains(p.x, p.y)) {
					return;
				}
				// The page handles the touch first; mark 3 steps need the returned number to be
				// positive.
				int clickResult = page.dispatchClick(prevEvent,
						event, p);
				Logger.log("help touch"+" eventNumber : "+ clickResult); 
				// Type 7 steps advance on a drag (1), all others on a release (3). Mark 3 also needs the
				// page to report a positive click number.
				if (currentEvent.type == 7) {
					if (currentEvent.mark == 3) {
						if(event == 1 && prevEvent == 2 && clickResult > 0){
							pendingExec = true;
						}
					} else  if(event == 1 && prevEvent == 2){
							pendingExec = true;
					}
				}
				else {
					if (currentEvent.mark == 3) {
						if(event == 3 && prevEvent == 2 && clickResult > 0){
							pendingExec = true;
						}
					} else if(event == 3 && prevEvent == 2){
								pendingExec = true;
						}
				}
			}
		}
	}

	/**
	 * True once the saved tag equals showCount, for example showCount 1 after the guide finished
	 * once; load and checkCondition both skip done guides.
	 */
	public boolean isDone() {
		return (GameState.getTag(tagIndex) == showCount);
	}

	/**
	 * Advances eventIndex and sets currentEvent, loading the sprites and mask that the step's type
	 * and mark need; returns false, with currentEvent null, once every step has been used.
	 */
	public boolean prepareEvent() {
		mask = null;
		focusSprite = null;
		arrowSprite = null;
		windowSprite = null;

		this.eventIndex++;
		if (this.eventIndex >= this.events.length) {
			this.currentEvent = null;
			Logger.log("Trigger ID : " + id + " eventID: " + eventId + " 结束");
			return false;
		}
		
		this.currentEvent = this.events[this.eventIndex];
		switch (this.currentEvent.type) {
		// Type 0 requests another advance at once, so the following step is prepared on the next
		// update after this one's actions run.
		case 0:
			// 立刻执行
			this.pendingExec = true;
			break;
		// Type 1 is a focus step: it draws a frame and arrow around area and waits for the touch
		// checked in onTouch.
		case 1:
			if (focusSprite == null) {
				focusSprite = new AutoWindow(ImageUtils
						.loadImage("/Images/PageUI/Skin/HelpFocus.png"),
						"/Images/PageUI/Skin/", "HelpFocus.sprite");
			}
			if (arrowSprite == null) {

				arrowSprite = new Sprite("/Images/PageUI/Skin/",
						"HelpArrows.sprite");
				arrowSprite.load();
				arrowSprite.looping = true;
			}
			break;
		case 2:
		case 3:
		case 4:
			if (windowSprite == null) {
				windowSprite = new AutoWindow(ImageUtils
						.loadImage("/Images/PageUI/Skin/AutoWindow.png"),
						"/Images/PageUI/Skin/", "AutoWindow.sprite");
			}
			if (girlPosition == POS_BOTTOM && girlSprite == null) {
				girlSprite = new Sprite("/Images/PageUI/Skin/",
						"HelpGril.sprite");
				girlSprite.load();
			}
			if (girlSprite != null) {
				// Types 2, 3 and 4 show girl frames 0, 1 and 2.
				girlSprite.setFrame(this.currentEvent.type - 2);
				girlSprite.looping = true;
			}
			// Message steps wait in onTouch until every string has been dismissed.
			this.waiting = true;
			break;
		case 6:
			if (windowSprite == null) {
				windowSprite = new AutoWindow(ImageUtils
						.loadImage("/Images/PageUI/Skin/AutoWindow.png"),
						"/Images/PageUI/Skin/", "AutoWindow.sprite");
			}
			// Type 6 shows the message window without the girl.
			girlSprite = null;
			this.waiting = true;
			break;
		}
		switch (this.currentEvent.mark) {
		case 1:
			if (mask == null) {
				mask = ImageUtils.createSolidImage(ScreenConfig.screenWidth,
						ScreenConfig.screenHeight, 0x000000, 0x7F);
			}
			if (TriggerManager.registry.size() == 0) {
				Logger.log("未注册精灵名称！");
			}
			if (TriggerManager.registry.containsKey(this.currentEvent.sprite)) {
				BlockSelectPage page = (BlockSelectPage) TriggerManager.registry
						.get(this.currentEvent.sprite);
				// Mark 1 replaces the area read from the event file with the block area numbered
				// by collide on the page registered under sprite; if no such page is registered,
				// the file's area stays.
				this.currentEvent.area = page.areas[this.currentEvent.collide];
			}
			break;
		case 2:
		// Mark 3 uses the same mask, and onTouch also requires a positive click result.
		case 3:
			if (mask == null) {
				mask = ImageUtils.createSolidImage(ScreenConfig.screenWidth,
						ScreenConfig.screenHeight, 0x000000, 0x7F);
			}
			break;
		}
		return true;
	}

	/**
	 * Decides whether this guide may start now; on true it also sets pendingExec, so the first
	 * update after selection prepares step 0.
	 */
	public boolean checkCondition() {
		boolean result = false;
		// 已经执行过了，就不执行
		if (this.isDone()) {
			return false;
		}
		// finish sets state to unsetValue, so a finished trigger stays off here.
		if (this.state  == TriggerManager.unsetValue) {
			return false;
		}
		// On the main screen, nothing starts until expDone is set.
		if (page != null && page instanceof MainScreen) {
			if (!((MainScreen) page).expDone) {
				return false;
			}
		}
		if(this.step > GameState.getLabel(41)){
			return false;
		}
		
		boolean condi=true;
		// Most cases also demand a tag of 0, meaning the guide has never finished, so a showCount
		// above 1 does not let those guides repeat.
		switch (this.conditionType) {
			case 0:
				// Condition 0: with value "500", the guide fires while coins are below 500.
				int money = Integer.parseInt(value.trim());
				if( GameState.getTag(this.tagIndex) == 0 
						&& GameState.getCoins() < money){
					condi = true;
				}else{
					condi = false;
				} 
				break;
			case 1:
				if( GameState.getTag(this.tagIndex) == 0 
				        && GameState.getLabel(0) == 1){
					condi = true;
				}else{
					condi = false;
				}
				break;
			case 2:
				int requiredId = Integer.parseInt(value.trim());
				if( GameState.getTag(this.tagIndex) == 0 
						&& GameState.getItemCount(requiredId) > 0){
					condi = true;
				}else{
					condi = false;
				} 
				break;
				
			case 3:
				requiredId = Integer.parseInt(value.trim());
				if( GameState.getTag(this.tagIndex) == 0 
						&& GameState.countGiftsById(requiredId) > 0){
					condi = true;
				}else{
					condi = false;
				} 
				break;
				
			case 4:
				if( GameState.getTag(this.tagIndex) == 0 
				        && GameState.getLabel(1) == 1){
					condi = true;
				}else{
					condi = false;
				}
				break;
			case 5:
				if( GameState.getTag(this.tagIndex) == 0 
				        && GameState.getLabel(2) == 1){
					condi = true;
				}else{
					condi = false;
				}
				break;
			case 6:
				if( GameState.getTag(this.tagIndex) == 0 
				        && GameState.getLabel(3) == 1){
					condi = true;
				}else{
					condi = false;
				}
				break;
			case 7:
				if( GameState.getTag(this.tagIndex) == 0 
				        && GameState.getLabel(8) == 1){
					condi = true;
				}else{
					condi = false;
				}
				break;
			case 8:
				if( GameState.getTag(this.tagIndex) == 0 
				        && GameState.getLabel(7) == 1){
					condi = true;
				}else{
					condi = false;
				}
				break;
			case 9:
				if( GameState.getTag(this.tagIndex) == 0 
				        && GameState.getLabel(6) == 1){
					condi = true;
				}else{
					condi = false;
				}
				break;
			case 10:
				if( GameState.getTag(this.tagIndex) == 0 
				        && GameState.getLabel(5) == 1){
					condi = true;
				}else{
					condi = false;
				}
				break;
			//战斗开始弹出引导
			case 11:
				// Condition 11 fires on any battle page and ignores the tag.
				if(page != null)
					if(page instanceof BattlePage){
							condi = true;
					}else{
						condi = false;
					}
				else{
					condi = false;
				}
				break;
			case 12:
				if( GameState.getTag(this.tagIndex) == 0 
					&& GameState.getLabel(4) == 1){
					// Condition 12 also needs label 4 to be set and gems to be below value.
					int gemsCount =  Integer.parseInt(value.trim());
					if(GameState.getGems() < gemsCount){
						condi = true;
					}else{
						condi = false;
					}
					
				}else{
					condi = false;
				}
				break;
			case 13:
				if(GameState.getTag(this.tagIndex) == 0){
					condi = true;
				}else{
					condi = false;
				}
				break;
			//玩家等级小于value弹出引导
			case 14:
				// Conditions 14 and 18 compare the player level with value and ignore the tag: 14
				// fires below it, 18 at or above it.
				int levelValue =  Integer.parseInt(value.trim());
				if(GameState.getPlayer().level < levelValue){
					condi = true;
				}
				else {
					condi = false;
				}
				break;
			case 15:
				int troughIndex =  Integer.parseInt(value.trim());
				// Condition 15 reads value as an index into allTroughs and fires while that
				// trough's firstTime is false.
				if(((BuildingData)GameState.allTroughs.elementAt(troughIndex)).firstTime == false){
					condi = true;
				}else{
					condi = false;
				}
				break;
		
			case 16:
				// value is in minutes, converted to milliseconds: "5" gives 300000.
				int totalTime =  Integer.parseInt(value.trim()) * 60 * 1000;
				if( GameState.getTag(this.tagIndex) == 0 
						&& GameState.totalGameTime >= totalTime){
					condi = true;
				}else{
					condi = false;
				}
				break;
			case 17:{
				// Condition 17 fires once label 9 reaches value.
				int noteId = Integer.parseInt(value.trim());
				if( GameState.getTag(this.tagIndex) == 0 
						&& GameState.getLabel(9) >= noteId){
					condi = true;
				}else{
					condi = false;
				}
				break;
			}
			case 18:{
				int playerLevel = Integer.parseInt(value.trim());
				if( GameState.getPlayer().level >= playerLevel){
					condi = true;
				}else{
					condi = false;
				}
				break;
			}
		default:
			condi = false;
			break;
		}
		// debugFlag decides last, so it cannot bypass the earlier returns for done, finished,
		// main-screen or step checks.
		switch( this.debugFlag){
		case 0:
			result = false;
			break;
		case 2:
			result = true;
			break;
		default:
			result = condi;
			break;
		}
		if(result){
			this.pendingExec = true;
		}
		return result;
	}

	/**
	 * false stores -1, which pauses stepping in update; true stores 0, which also drops any
	 * countdown still running from action 8.
	 */
	public void setEnabled(boolean enabled) {
		this.delayCounter = (short) (enabled ? 0 : -1);
	}

	/**
	 * Draws nothing without a current step; the mask and focus frame appear only if prepareEvent
	 * loaded them, and the message only while waiting.
	 */
	public void render(Graphics g) {
		if(currentEvent != null){
			drawMask(g, this.currentEvent.area);
			drawFocus(g, this.currentEvent.area);
			if (this.waiting) {
				drawGirl(g);
			}

			if(Logger.debugEnabled){
				// 绘制跳过按钮，以便测试
				Rect jumpbtn = new Rect(ScreenConfig.screenWidth -50, ScreenConfig.screenHeight - 30, 50, 30, "xywh");
				g.setColor(0xFF00FF);
				g.drawString("点击跳过", jumpbtn.right, jumpbtn.bottom, 40);
				g.drawRect(jumpbtn.x, jumpbtn.y, jumpbtn.width, jumpbtn.height);
			}
		}
	}
	
	/**
	 * Called each frame by TriggerManager while this is the current trigger. A positive delay
	 * counts down by one per call and -1 never changes, so only 0 lets a pending step start; when
	 * prepareEvent runs out of steps, the guide finishes.
	 */
	public void update() {
		if (this.delayCounter != 0) {
			if (this.delayCounter > 0 ) {
				this.delayCounter--;
			}
		} else if (!waiting && pendingExec) {
			this.pendingExec = false;
			if (!prepareEvent()) {
				// 都结束时，也没找到，就结束。
				finish();
				return;
				} else {
				runEvent();
			}
		}
	}

	/**
	 * Shows the first remaining string; onTouch removes it on each tap so that the next one
	 * appears.
	 */
	private void drawGirl(Graphics g) {
		Rect msg;
		if (girlPosition == POS_BOTTOM) {
			// The bottom band is the lowest 150 pixels, with the girl drawn at its right edge 5
			// pixels below its top.
			msg = new Rect(0, ScreenConfig.screenHeight - 150,
					ScreenConfig.screenWidth, 150, "xywh");
			if (girlSprite != null) {
				girlSprite.update();
				girlSprite.draw(g, msg.right, msg.y + 5);
			}
			drawMessage(g, msg,
					(String) this.currentEvent.strings.elementAt(0));
		}
		// 跟着方向走
		else if (girlPosition == POS_FOLLOW) {
			int halfWidth = ScreenConfig.screenWidth / 2;
			int halfHeight = ScreenConfig.screenHeight / 2;
			Rect focus = this.currentEvent.area;
			msg = null;
			if (focus.centerY <= halfHeight) {
				// A focus in the upper half puts the band at screenHeight - focus.y - 50: on a
				// 320-pixel screen with focus.y 40, it starts at 230.
				msg = new Rect(0, ScreenConfig.screenHeight - focus.y - 50,
						ScreenConfig.screenWidth, 150, "xywh");
			} else if (focus.centerY > halfHeight) {
				// Otherwise the band starts 50 pixels below the focus.
				msg = new Rect(0, focus.bottom + 50,
						ScreenConfig.screenWidth, 150, "xywh");
			}
			drawMessage(g, msg,
					(String) this.currentEvent.strings.elementAt(0));
		}

	}
}
