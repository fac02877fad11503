/*
 * Runs the card-combining screen. A chosen source card yields a formula, the formula names a
 * result card and a list of materials, and the player picks a count in a dialog before materials
 * are deducted and result cards are credited. onEnter loads images and the UI document and caches
 * the layout rects, then resets through setFirstCard(null) and setState(STATE_IDLE). Raw touches
 * arrive in handleClick, which either drives the count dialog or turns them into TouchEvents for
 * the UI document, which calls back onTouch and onPaint. update advances a state machine from idle
 * to the combining animation to a staged result display, and onPaint draws the counts that combine
 * stored.
 */
package com.game.ui;

import java.util.Vector;

import com.game.core.AttributeHolder;
import com.game.core.CardBase;
import com.game.core.CardData;
import com.game.core.CardRenderer;
import com.game.core.Collision;
import com.game.core.GameCanvas;
import com.game.core.GameState;
import com.game.core.Logger;
import com.game.core.Page;
import com.game.core.PageWindow;
import com.game.core.ScreenConfig;
import com.game.core.SoundManager;
import com.game.event.ClickListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.game.engine.data.GoldSparkEffect;
import com.game.engine.data.ItemData;
import com.game.list.ListPanelParams;
import com.game.ui2.TouchEvent;
import com.game.ui2.UiManager;
import com.game.ui2.PageElement;
import com.game.ui2.PageListener;
import com.game.ui2.TouchRect;
import com.ui.util.ImageUtils;
import com.ui.util.RandomUtil;
import com.game.widget.CardBar;
import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.widget.Sprite;

//***********************************************************************
/**
* @Class “卡片合成”界面控制程序
*/
//***********************************************************************
public class CardCombinePage extends Page implements ClickListener, PageListener
{		
	/**
	 * Values of the state field. setState and update switch on them, and onTouch only reacts in
	 * the idle and result states.
	 */
	public static final int			STATE_IDLE					= 0;
	public static final int			STATE_COMBINING				= 1;
	public static final int			STATE_RESULT				= 2;
	
	/**
	 * Option passed to onCombineClicked when the "pthc" rect is tapped; the "jlhc" rect passes 1
	 * instead.
	 */
	public static final int			OPTION_NONE 				= 0;
	
	/**
	 * Scrolling list with one face item per formula material. refreshMaterialList rebuilds it, and
	 * onTouch feeds it press, drag, release and click input.
	 */
	CardBar 				materialList; 

	/**
	 * Source card chosen by the player. Setting it through setFirstCard derives the formula and
	 * the result card.
	 */
	CardData 				firstCard;
	/**
	 * Result card named by the formula; combine credits it with totalPrize copies.
	 */
	CardData 				secondCard;
	
	/**
	 * Card faces rendered at the sizes of card0Rect and card1Rect. Each is null while no card is
	 * set, and onPaint then skips it.
	 */
	Image				firstCardImage;
	Image				secondCardImage;
	/**
	 * Result card rendered at the size of resultRect, drawn only in the result state.
	 */
	Image				resultCardImage;
	/**
	 * Digit strip for card stats, which drawStats slices into glyphs one tenth of its width wide.
	 */
	Image				statBox;
	/**
	 * Same layout as statBox, used when a result-card stat beats the source card's.
	 */
	Image				highlightImage;
	/**
	 * Digit strip sliced into fourteenths in onPaint for the "*" sign and the result counts.
	 */
	Image				numberImage;
	Image				slotFrameA;
	Image				slotFrameB;
	Image				skinImage;
	Image				rankBorderImage;
	Image				factionImage;
	Image				checkTrueImage;
	Image				checkFalseImage;
		
	/** 物品图标 */
	Sprite 					itemIcon;
	
	/** 界面元素 */
	Rect 					card0Rect;
	Rect 					card1Rect;
	Rect 					resultRect;
	/**
	 * Five stat slots per card, read from rects "pro0_0".."pro0_4" and "pro1_0".."pro1_4"; their
	 * lengths size the text arrays in drawStats.
	 */
	Rect 					pro0Rects[];
	Rect 					pro1Rects[];
	
	/**
	 * Count picker, created on first use and reused. Its tab bar value is the number of runs to
	 * combine.
	 */
	PageWindow combineDialog;
	/**
	 * Number of runs the player can afford: the smallest owned/required quotient over all
	 * materials. It becomes the dialog's page count.
	 */
	int 					combinableCount;
	/**
	 * Copied from the tab bar on every update while the dialog is open, then passed to combine on
	 * confirm.
	 */
	int				selectedCount;
	//ui document
	UiManager 				uiDocument;
	/**
	 * Page 0 of the UI document, cached in onEnter.
	 */
	com.game.ui2.Page 				uiPanel;
	
	/**
	 * Total result cards from the last combine; the "sum" element draws it.
	 */
	int 								totalPrize;
	/**
	 * Per-tier roll counts from the last combine, drawn by ok0, ok1 and ok2.
	 */
	int[]								resultCounts = new int[3];
	/**
	 * Result-state update ticks at which ok0, ok1, ok2 and sum appear, seven ticks apart.
	 */
	int[] 							frameThresholds = new int[]{0,7,14,21};
	
	//当前合成配方
	CombineFormula 			formula;
	//当前状态，指定合成动画状态和结果状态
	int				state;
	//用来跳动帧的
	int				frameIndex;
	
	//当前界面上的粒子特效
	public Vector 						effects = new Vector(); 
	//@Constructor.***********************************************************   
	public CardCombinePage (int posX, int posY, int width)
	{
		
	}
	
	//@Private function.************************************************************* 
	private void combine(int times) 
	{
		//随机产生每个实例
		totalPrize = 0;
		// A fresh array keeps tiers from a previous run out of this one.
		resultCounts = new int[3];
		for(int i=0;i<times;i++)
		{
			int randomNum = RandomUtil.randomInRange(0,100);
			// Each run rolls once against descending thresholds. With odds {a, 70, 90}, a roll of
			// 95 counts in tier 2, 80 in tier 1 and 40 in tier 0; odds[0] is never read here.
			if(randomNum>=formula.odds[2])
				resultCounts[2]++;
			else if(randomNum >= formula.odds[1])
				resultCounts[1]++;
			else
				resultCounts[0]++;
		}
		//计算总产出
		totalPrize = resultCounts[0] * formula.prizeCounts[0] + resultCounts[1]
				* formula.prizeCounts[1] + resultCounts[2] * formula.prizeCounts[2];
		//数据处理阶段，主要用来扣除材料
		CardBase[] materials = formula.materials;
		// Each material's per-run amount is multiplied by times and deducted. For example, an item
		// needing 3 per run with times 4 removes 12.
		for(int i = 0; i<materials.length ;i++)
		{
			if(materials[i] instanceof ItemData)
			{
				int itemCount = ((ItemData)materials[i]).getCount() * times;
				GameState.addItem((ItemData) materials[i], -itemCount, true);
			}
			else if(materials[i] instanceof CardData)
			{
				// Card materials carry their per-run amount in points, set by CombineFormula, so
				// points×times is taken from the player's copy of that card.
				int cardCount = ((CardData)materials[i]).getPoints() * times;
				GameState.addCardCount((CardData) materials[i], -cardCount,true);
			}
		}
		//加入产出卡片
		if(totalPrize > 0)
		{
			// Skipped when the weighted total is zero. Resulting counts {2,1,0} with prizeCounts
			// {1,2,3} credit 4 cards.
			GameState.addCardCount(secondCard, totalPrize,true);
		}
	}
	
	private void onCombineClicked(int option)
	{
		//判断目标卡片,如果没用那么提示玩家,选择卡片
		if(firstCard == null)
		{
			// Popup with a single confirm button; its result comes back through onDialogResult.
			AttributeHolder holder = new AttributeHolder();
			holder.first = 0;
			Popups.show(this,this,GameCanvas.graphics.getFont(),
					"提示", "您尚未选择需要合成的卡片！", new String[]{"确定"}, holder);
		}
		else
		{
			//计算玩家材料够不够
			combinableCount = Integer.MAX_VALUE;
			// combinableCount starts at Integer.MAX_VALUE and each material can only lower it, so
			// a formula without materials keeps that value.
			int[] counts = new int[formula.materials.length];
			for(int i=0;i<counts.length;i++)
			{
				CardBase base = formula.materials[i];
				if(base instanceof CardData)
				{
					CardData card = (CardData)base;
					// Looks up the player's own copy by id; a missing card means zero affordable
					// runs.
					CardData data = GameState.findCard(card.getId());
					if(data == null)
					{
						counts[i] = 0;
					}
					else
					{
						// Integer division: owning 7 points of a card that needs 3 per run gives 2
						// runs.
						counts[i] = data.getPoints() / card.getPoints(); 
					}
				}
				else if(base instanceof ItemData)
				{
					ItemData item = (ItemData)base;
					// Player items are looked up by the material's value.
					ItemData playerItem = GameState.findItem(item.getValue());
					if(playerItem == null)
					{
						counts[i] = 0;
					}
					else
					{
						counts[i] = playerItem.getCount() / item.getCount(); 
					}
				}
				
				// Counts {2,5} leave combinableCount at 2.
				if(combinableCount > counts[i])
					combinableCount = counts[i];
			}
					
			// The dialog's pages are sized from combinableCount, so the loop above must finish
			// first.
			showCombineDialog();
		}	
	}
	
	/**
	 * Hides the combine animation and the four result elements, stopping and rewinding their
	 * sprites so the next reveal starts from the first frame.
	 */
	private void resetCombineEffects()
	{
		com.game.ui2.Page page = uiDocument.getCurrentPage();
		PageElement element = page.findElement("combineEff");
		element.setEnabled(false);
		element = page.findElement("ok0");
		element.setEnabled(false);
		element.getSpriteAlias().playing = false;
		element.getSpriteAlias().reset();
		element = page.findElement("ok1");
		element.setEnabled(false);
		element.getSpriteAlias().playing = false;
		element.getSpriteAlias().reset();
		element = page.findElement("ok2");
		element.setEnabled(false);
		element.getSpriteAlias().playing = false;
		element.getSpriteAlias().reset();		
		element = page.findElement("sum");
		element.setEnabled(false);
		element.getSpriteAlias().playing = false;
		element.getSpriteAlias().reset();		
	}
	
	/**
	 * Rebuilds the list from the current formula's materials. Null params empty the list when no
	 * card is chosen.
	 */
	private void refreshMaterialList()
	{
		if (formula == null)
		{
			materialList.setParams(null);
		}
		else
		{
			ListPanelParams params = new ListPanelParams();
			int materialCount = formula.materials.length;
			for (int i = 0; i < materialCount; ++i)
			{
				CardFaceItem item = new CardFaceItem(this, formula.materials[i]);
				params.items.addElement(item);
			}

			materialList.setParams(params);
		}
	}

	private void updateCountText()
	{				
		// Runs every update while the dialog is open, so the count and its text follow the tab bar
		// as it is dragged.
		selectedCount = combineDialog.getTabBar().getValue();
		combineDialog.setMessages(new String[]
						{
							"选择合成数量：" + "</N>" + "   " + combineDialog.getTabBar().getValue()
						});
	}
	
	private void showCombineDialog()
	{
        // Built once with fixed geometry, then reused on later opens.
        if (combineDialog == null)
        {
            int windowWidth = 300;
            int windowHeight = 300;
            int windowPosX = 100;
            int windowPosY = 200;
            combineDialog = new PageWindow(new Rect(windowPosX, windowPosY,
					windowWidth, windowHeight, "xywh"), 5,
					true);
        }
        // One page per affordable run, set before the tabs are filled and positioned.
        combineDialog.setPageCount(combinableCount);
		combineDialog.fillTabs();
		combineDialog.getTabBar().setOffset(-combineDialog.getTabBar().getKnobSize() - 8,
			-combineDialog.getTabBar().getLength() * 1 / 3 + combineDialog.getTabBar().getKnobSize() * 1, true);
		combineDialog.setLabels(new String[]{"确 定","取 消"});
		// Text is set before open so the first drawn frame shows the current value.
		updateCountText();
		combineDialog.open();
	}

	private void drawStats(Graphics g)
	{
		// Type 2 cards fill four slots (size, range, mp, level) and other cards fill five (size,
		// atk, armor, range, level). Unfilled slots stay null and are skipped when drawing.
		String[] firstCardTxt = new String[pro0Rects.length];
		if (this.firstCard != null)
		{
			if (this.firstCard.getType() == 2)
			{
				firstCardTxt[0] = this.firstCard.getSize()+"";
				firstCardTxt[1] = this.firstCard.getRange()+"";
				firstCardTxt[2] =  this.firstCard.getMp()+"";
				firstCardTxt[3] = this.firstCard.getLevel()+"";
			}
			else
			{
				firstCardTxt[0] = this.firstCard.getSize()+"";
				firstCardTxt[1] = this.firstCard.getAtk()+"";
				firstCardTxt[2] =  this.firstCard.getArmor()+"";
				firstCardTxt[3] = this.firstCard.getRange()+"";
				firstCardTxt[4] = this.firstCard.getLevel()+"";
			}

			for (int i = 0; i < pro0Rects.length; ++i)
			{
				if (firstCardTxt[i] != null)
				{
					Collision.drawNumber(g, statBox, firstCardTxt[i], pro0Rects[i].centerX,
							pro0Rects[i].bottom, statBox.getWidth() / 10,
							statBox.getHeight(), 0, 33);
				}
			}
		}

		// The result card's stats use the same slot order as the source card's, so equal indexes
		// compare the same stat.
		String[] secondCardTxt = new String[pro1Rects.length];
		if (secondCard != null)
		{
			if (secondCard.getType() == 2)
			{
				secondCardTxt[0] = secondCard.getSize()+"";
				secondCardTxt[1] = secondCard.getRange()+"";
				secondCardTxt[2] =  secondCard.getMp()+"";
				secondCardTxt[3] = secondCard.getLevel()+"";
			}
			else
			{
				secondCardTxt[0] = secondCard.getSize()+"";
				secondCardTxt[1] = secondCard.getAtk()+"";
				secondCardTxt[2] =  secondCard.getArmor()+"";
				secondCardTxt[3] = secondCard.getRange()+"";
				secondCardTxt[4] = secondCard.getLevel()+"";
			}

			for (int i = 0; i < pro0Rects.length; ++i)
			{
				if (secondCardTxt[i] != null)
				{
					Image bg = statBox;
					// A result stat is drawn on highlightImage only when the source has a value in
					// that slot and it is numerically lower. For example, atk 12 against 15 is
					// highlighted.
					if ((firstCardTxt[i] != null)
							&& (Integer.parseInt(firstCardTxt[i]) < Integer
									.parseInt(secondCardTxt[i])))
						bg = highlightImage;

					Collision.drawNumber(g, bg, secondCardTxt[i], pro1Rects[i].centerX,
							pro1Rects[i].bottom, bg.getWidth() / 10,
							bg.getHeight(), 0, 33);
				}
			}
		}
	}
	
	public void setFirstCard(CardData card)
	{
		this.firstCard = card;	
		
		if(this.firstCard != null)
		{
			uiPanel.setElementEnabled("star0", true);
			PageElement element = uiPanel.findElement("star0");
			element.reset();
			// Reset first, so the rank offset is added to the base frame: rank index 3 lands two
			// frames past it.
			element.applyFrame(element.getCurrentFrame()+card.getRankIndex()-1);
			CardRenderer renderer = new CardRenderer();
			firstCardImage = renderer.renderCard(firstCard, card0Rect.width, card0Rect.height);
			// Type 2 cards show the "_M" element and others the "_N" one; exactly one of the pair
			// is enabled.
			if(card.getType() == 2)
			{
				uiDocument.getCurrentPage().findElement("card0_N").setEnabled(false);
				uiDocument.getCurrentPage().findElement("card0_M").setEnabled(true);
			}
			else
			{
				uiDocument.getCurrentPage().findElement("card0_N").setEnabled(true);
				uiDocument.getCurrentPage().findElement("card0_M").setEnabled(false);
			}
			// The formula depends on the source card, and its resultId picks the result card that
			// is loaded and shown in the second slot.
			formula = CombineFormula.create(card);
			CardData target = new CardData();		
			target.loadCard(formula.resultId);		
			setSecondCard(target);		
		}
		else
		{
			// The formula is cleared before refreshMaterialList at the end, so the list empties.
			formula = null;
			firstCardImage = null;
			uiPanel.setElementEnabled("star0", false);
			uiPanel.findElement("star0").reset();
			//清空目标
			setSecondCard(null);	
			uiDocument.getCurrentPage().findElement("card0_N").setEnabled(true);
			uiDocument.getCurrentPage().findElement("card0_M").setEnabled(false);
		}
		
		// Runs in both branches, after the formula has been updated.
		refreshMaterialList();
	}
	
	@Override
	public void onExit()
	{
	}
	
	public void setSecondCard(CardData card)
	{
		this.secondCard = card;
		
		if(this.secondCard != null)
		{
			uiPanel.setElementEnabled("star1", true);
			PageElement element = uiPanel.findElement("star1");
			element.reset();
			element.applyFrame(element.getCurrentFrame()+card.getRankIndex()-1);
			CardRenderer renderer = new CardRenderer();
			// The result card is rendered twice: at the preview slot size and at the larger result
			// size.
			secondCardImage = renderer.renderCard(secondCard, card1Rect.width, card1Rect.height);			
			resultCardImage = renderer.renderCard(secondCard, resultRect.width, resultRect.height);
			if(card.getType() == 2)
			{
				uiDocument.getCurrentPage().findElement("card1_N").setEnabled(false);
				uiDocument.getCurrentPage().findElement("card1_M").setEnabled(true);
			}
			else
			{
				uiDocument.getCurrentPage().findElement("card1_N").setEnabled(true);
				uiDocument.getCurrentPage().findElement("card1_M").setEnabled(false);
			}
		}
		else
		{
			//清空目标
			uiPanel.setElementEnabled("star1", false);
			uiPanel.findElement("star1").reset();
			secondCardImage = null;		
			uiDocument.getCurrentPage().findElement("card1_N").setEnabled(true);
			uiDocument.getCurrentPage().findElement("card1_M").setEnabled(false);
		}				
	}
	
	public void showResult()
	{
		TouchRect resultArea = uiPanel.findRect("card_result");
		// Sparks are anchored at the horizontal centre and top of the card_result rect, 10 pixels
		// narrower than it. drawResultEffects draws them, and returning to idle clears them.
		GoldSparkEffect fx = new GoldSparkEffect(20,resultArea.getRect().centerX,resultArea.getRect().y,resultArea.getRect().width-10);
		effects.addElement(fx);
	}
	
	@Override
	public void onDialogResult(int dialogId, AttributeHolder result)
	{
		if (result == null || result.first != 0)
		{
		}
	}
	
    /**
	* Render.
	*/
	@Override
	public void draw(Graphics g)
	{	
		// Fills the screen with the background colour before the UI document paints. The dialog is
		// drawn last so it stays on top.
		g.setColor(0x3C180F);
		g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
		uiDocument.paint(g,0,0);
		if(combineDialog != null && combineDialog.isOpen())
			combineDialog.draw(g);
	}

	public void setState(int st)
	{
		// Entering idle rewinds frameIndex, clears sparks and hides result elements. Combining
		// shows the animation from frame 0. Result adds the spark effect.
		this.state = st;
		switch(state)
		{
			case STATE_IDLE:
			{
				//复位状态，将合成特效消失掉
				frameIndex=0;
				//清除所有粒子
				effects.removeAllElements();
				resetCombineEffects();
			}break;
			case STATE_COMBINING:
			{
				PageElement element = uiPanel.findElement("combineEff");
				element.setEnabled(true);
				element.getSpriteAlias().setFrame(0);
			}break;
			case STATE_RESULT:
			{
				//展示的时候加入金闪效果
				showResult();
			}break;
		}
	}
	
	/**
	* Init.
	*/
	@Override
	public void onEnter()
	{
	    statBox = Collision.getImage(5);
		highlightImage = Collision.getImage(8);
		numberImage = Collision.getImage(9);
		slotFrameA = Collision.getImage(10);
		slotFrameB = Collision.getImage(11);
		skinImage = ImageUtils.loadImage("/Images/PageUI/Skin/lll.png");
		
		checkTrueImage = ImageUtils.loadImage("/Images/PageUI/Skin/CheckBox_True.png");
		checkFalseImage = ImageUtils.loadImage("/Images/PageUI/Skin/CheckBox_False.png");
		factionImage = ImageUtils.loadImage("/Images/PageUI/Skin/FactionArray.png");
		rankBorderImage = ImageUtils.loadImage("/Images/PageUI/Skin/RankBorderArray.png");
		
		itemIcon = new Sprite("/Images/PageUI/Skin/", "Shop_ItemIcon.sprite");
		itemIcon.load();		
		// The listener is set before the page is chosen, so onTouch and onPaint calls reach this
		// page.
		uiDocument = UiManager.create("/Images/PageUI/Skin/UI_UpgradeCard.ui");
		uiDocument.setListener(this);
		uiDocument.setCurrentPage(0);	
		uiPanel = uiDocument.getCurrentPage();

		//实例化list
		materialList = new CardBar(uiPanel.findRect("list_rect").getRect(), 120);		
		// Five slots per card, matching the most texts drawStats fills, for non-type-2 cards.
		pro0Rects = new Rect[]{
						uiPanel.findRect("pro0_0").getRect(),
						uiPanel.findRect("pro0_1").getRect(),
						uiPanel.findRect("pro0_2").getRect(),
						uiPanel.findRect("pro0_3").getRect(),
						uiPanel.findRect("pro0_4").getRect()
		};
		pro1Rects = new Rect[]{
						uiPanel.findRect("pro1_0").getRect(),
						uiPanel.findRect("pro1_1").getRect(),
						uiPanel.findRect("pro1_2").getRect(),
						uiPanel.findRect("pro1_3").getRect(),
						uiPanel.findRect("pro1_4").getRect()
		};	
			
		uiDocument.getCurrentPage().findElement("card0_M").setEnabled(false);
		uiDocument.getCurrentPage().findElement("card1_M").setEnabled(false);
		
		// These rects must be cached before any non-null setFirstCard, which renders cards at
		// their sizes.
		card0Rect = uiDocument.getCurrentPage().findRect("card0").getRect();
		card1Rect = uiDocument.getCurrentPage().findRect("card1").getRect();
		resultRect = uiDocument.getCurrentPage().findRect("card_result").getRect();	
		
		// Clears both cards, the formula and the list; the idle state then hides the effect
		// elements.
		setFirstCard(null);
		setState(STATE_IDLE);
	}
	
	/**
	* onTouch.
	*/
	@Override
	public int handleClick(int prevEvent, int event, Point p)
	{
		// Event pairs map to touch actions: press then release is a tap (5), release then press is
		// a press (2), press then press is a drag (3), and press then release after a drag is a
		// release (4). A pair that matches none leaves -1.
		int eventNumber = -1;
		if(combineDialog != null && combineDialog.isOpen())
		{
			if(event == 3 && prevEvent == 2)
			{
				eventNumber = combineDialog.getButtonAt(p.x, p.y, 0);
				Logger.log("eventNumber : "+eventNumber);
				switch(eventNumber)
				{
					// Confirm closes the dialog, deducts materials and credits results for the
					// chosen count, then starts the combining animation.
					case 0: 
					{
						//使用材料，获取额外卡片
						combineDialog.close();
						//给结果赋值，加入卡片，扣除材料
						combine(selectedCount);
						// Both buttons put selectedCount back to 1.
						selectedCount = 1;
						//切换状态
						setState(STATE_COMBINING);
					}break;
					case 1: 
					{
						combineDialog.close();
						selectedCount = 1;
					}break;
				}
			}
			
			// Press, drag and release steer the count tab bar with the same event pairs used
			// below.
			if(event == 1 && prevEvent == 2)
			{
				combineDialog.getTabBar().onPress(p,pageCount);
			}
			
			if(event == 1 && prevEvent == 1)
			{
				combineDialog.getTabBar().onDrag(p,pageCount);
			}
			
			if(event == 3 && prevEvent == 1)
			{
				combineDialog.getTabBar().onRelease(p,pageCount);
			}
		}
		else
		{
			if(event == 3 && prevEvent == 2)
			{
				eventNumber = 5;
			}
			
			if(event == 1 && prevEvent == 2)
			{
				eventNumber = 2;
			}
			
			if(event == 1 && prevEvent == 1)
			{
				eventNumber = 3;
			}
			
			if(event == 3 && prevEvent == 1)
			{
				eventNumber = 4;
			}
			TouchEvent e = new TouchEvent(p.x,p.y,eventNumber);
			uiDocument.handleTouch(e);
			// Touches forwarded to the UI document return 0; the dialog path returns the button
			// index or -1.
			eventNumber=0;
		}

		return eventNumber;
	}
	
/****************************<接口Area/>******************************************/
	@Override
	protected void update()
	{
		// The UI document advances before the state step, so sprite progress is current when it is
		// checked.
		uiDocument.update();		
		PageElement element;
		switch(state)
		{
			case STATE_IDLE:
			{
				
			}break;
			case STATE_COMBINING:
			{
				//更新动画
				element = uiPanel.findElement("combineEff");
				if(element.isEnabled())
				{
					Sprite sprite = element.getSpriteAlias();
					// Each time the current animation finishes it moves to the next: 0 to 1, with
					// a sound, then 1 to 2. Once animation 2 finishes, the element is hidden and
					// the result state begins.
					if(sprite.isFinished())
					{
						if(sprite.getFrame()==2)
						{
							element.setEnabled(false);
							setState(STATE_RESULT);
						}else
						{
               if (sprite.getFrame() == 0)
               {
      					SoundManager.getInstance().playEffect("/Music/wav/combining.wav");
               }
							sprite.setFrame(sprite.getFrame()+1);
						}
					}
				}
			}break;
			case STATE_RESULT:
			{
				// frameIndex counts update ticks since the last idle reset, so ok0 shows at once,
				// then ok1, ok2 and sum at 7, 14 and 21. Later ticks reveal nothing.
				if(frameIndex == frameThresholds[0])
				{
					uiPanel.findElement("ok0").setEnabled(true);
					SoundManager.getInstance().playEffect("/Music/wav/combine_result.wav");
				}
				else if(frameIndex == frameThresholds[1])
				{
					uiPanel.findElement("ok1").setEnabled(true);
					SoundManager.getInstance().playEffect("/Music/wav/combine_result.wav");
				}
				else if(frameIndex == frameThresholds[2])
				{
					uiPanel.findElement("ok2").setEnabled(true);
					SoundManager.getInstance().playEffect("/Music/wav/combine_result.wav");
				}
				else if(frameIndex == frameThresholds[3])
				{
					uiPanel.findElement("sum").setEnabled(true);
					SoundManager.getInstance().playEffect("/Music/wav/combine_result.wav");
				}
				frameIndex+=1;				
			}break;
		}
		
		// Keeps the dialog text and selectedCount in step with the tab bar every tick.
		if(combineDialog != null && combineDialog.isOpen())
			updateCountText();
	}

	@Override
	public void onTouch(TouchRect rect, int eventType, TouchEvent ev)
	{
		//分事件类型
		int action = ev.getAction();
		int x = ev.getX();
		int y = ev.getY();
		
		String rectName = rect.getDesc();
		
		Logger.log("rect decs : "+rectName);
		// Only event type 0 is handled. The action codes are the ones handleClick assigns: 5 tap,
		// 2 press, 3 drag, 4 release.
		if(eventType == 0)
		{
			if(state == STATE_IDLE)
			{
				if(action == 5)
				{
					if(rectName.equals("back"))
					{ 
						switchTo(parentPage,1);
					}
					else if(rectName.equals("card0"))
					{
						// Tapping the source slot resets both counts and opens the storage page
						// for this page.
						this.combinableCount = Integer.MAX_VALUE;
						this.selectedCount = 0;
						//这个地方允许玩家替换卡片
						//转到仓库页面
						CardStoragePage.open(this);
					}
					else if (rectName.equals("list_rect"))
					{
						materialList.onClick(x, y);
					}
					else if(rectName.equals("pthc"))
					{
						onCombineClicked(OPTION_NONE);
					}
					else if(rectName.equals("jlhc"))
					{
					    onCombineClicked(1);
					}
				}
				else if (action == 2)
				{
					if (rectName.equals("list_rect"))
					{
						materialList.onPress(new Point(x, y), pageCount);

					}
				}
				else if (action == 3)
				{
					if (rectName.equals("list_rect"))
					{
						materialList.onDrag(new Point(x, y), pageCount);
					}
				}
				else if (action == 4 && rectName.equals("list_rect"))
				{
					materialList.onRelease(new Point(x,y), pageCount);
				}
			}
			else if(state == STATE_RESULT)
			{
				//检查点击,返回
				if(action == 5)
				{
					// In the result state only "back" responds: it returns to idle, then clears
					// the cards, so the next combine needs a newly chosen card.
					if(rectName.equals("back"))
					{
						//重置状态
						setState(STATE_IDLE);
						//清理数据
						setFirstCard(null);						
					}
				}
			}
		}
	}

	@Override
	public void onPaint(Graphics g, PageElement element, boolean rectHasEvent, int paintPhase)
	{
		Sprite sprite = element.getSpriteAlias();
		// Only paint phase 0 draws, and only for enabled elements or elements with a touch rect.
		if(!(paintPhase==0))
			return;
		if(!rectHasEvent && !element.isEnabled())
			return;
		
		// The combineEff rect paints the middle area. In idle it shows both cards, stats and the
		// list; in other states it blacks out the screen, and in the result state it shows the
		// result card over sparks.
		if(element.getDesc().equals("combineEff")&&rectHasEvent)
		{
		    if (state == STATE_IDLE)
			{
				//绘制中间两个卡片
				if (firstCardImage != null)
					g.drawImage(firstCardImage, card0Rect.x, card0Rect.y, 20);

				if (secondCardImage != null)
					g.drawImage(secondCardImage, card1Rect.x, card1Rect.y, 20);

				//绘制属性，结果卡属性更高的要特别显示一下
				drawStats(g);
				
				//绘制列表
				materialList.draw(g);
			}
			else
			{
				g.setColor(0);
				g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
				if (state == STATE_RESULT && resultCardImage != null)
				{
					//绘制合成好后的卡
						g.drawImage(resultCardImage, resultRect.x,
								resultRect.y, 20);
						//合出来后绘制背景粒子特效
						drawResultEffects(g);
				}
			}
		}		
		else if(element.getDesc().equals("ok0")&&!rectHasEvent)
		{
			// Rect 1 of the element's sprite anchors the "*" at its left edge and the tier count
			// at its right edge.
			Rect rect = sprite.getRects()[1];
			Collision.drawNumber(g,numberImage,"*",element.getX() + rect.x, element.getY() + rect.centerY,numberImage.getWidth()/14,
				numberImage.getHeight(),0, 10 );
			Collision.drawNumber(g,numberImage,resultCounts[0]+"",element.getX()+rect.right, element.getY()+rect.centerY,numberImage.getWidth()/14,
				numberImage.getHeight(),0, 10 );
		}
		else if(element.getDesc().equals("ok1")&&!rectHasEvent)
		{
			Rect rect = sprite.getRects()[1];
			Collision.drawNumber(g,numberImage,"*",element.getX() + rect.x, element.getY() + rect.centerY,numberImage.getWidth()/14,
				numberImage.getHeight(),0, 10 );
			Collision.drawNumber(g,numberImage,resultCounts[1]+"",element.getX()+rect.right, element.getY()+rect.centerY,numberImage.getWidth()/14,
				numberImage.getHeight(),0, 10 );
		}
		else if(element.getDesc().equals("ok2")&&!rectHasEvent)
		{
			Rect rect = sprite.getRects()[1];
			Collision.drawNumber(g,numberImage,"*",element.getX() + rect.x, element.getY() + rect.centerY,numberImage.getWidth()/14,
				numberImage.getHeight(),0, 10 );
			Collision.drawNumber(g,numberImage,resultCounts[2]+"",element.getX()+rect.right, element.getY()+rect.centerY,numberImage.getWidth()/14,
				numberImage.getHeight(),0, 10 );
		}
		else if(element.getDesc().equals("sum")&&!rectHasEvent)
		{
			Rect rect = sprite.getRects()[1];
			// The sum element shows only the total, without the "*".
			Collision.drawNumber(g,numberImage,totalPrize+"",element.getX()+rect.right, element.getY()+rect.centerY,numberImage.getWidth()/14,
				numberImage.getHeight(),0, 10 );
		}
	}
	
	@Override
	public void start()
	{
		
	}
	
	public void drawResultEffects(Graphics g)
	{
		// Each spark effect is drawn at zero offset, in insertion order.
		for(int i=0;i<effects.size();i++)
		{
			GoldSparkEffect e = (GoldSparkEffect)effects.elementAt(i);
			e.drawParticles(g,0,0);				
		}		
	}
}
