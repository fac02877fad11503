/*
 * Lets the player spend soul stones to lower a card's reduction value, shown beside its stats and
 * skills. open builds the page, enters it and hands it the card through setHero, which renders
 * card pictures and reads skill text. init, run from onEnter, prepares the sprites and the count
 * selector that draw relies on. handleClick keeps reviveCount between 1 and the card's reduction
 * value, and on revive takes the stone cost and lowers the reduction in the same step. run is a
 * sleep-and-update loop that ends once onExit sets stopped.
 */
package com.game.ui;

import com.game.core.BlockSelectPage;
import com.game.core.CardData;
import com.game.core.CardDatabase;
import com.game.core.CardRenderer;
import com.game.core.GameState;
import com.game.core.Logger;
import com.game.core.Page;
import com.game.core.PageWindow;
import com.game.core.ScreenConfig;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.widget.Sprite;
import com.game.engine.help.TriggerManager;
import com.ui.util.ImageUtils;
import com.ui.util.TextRenderer;

/**
 * Screen for reviving a card's fallen units with soul stones.
 */
public class SoulStonePage extends Page implements Runnable {
	private CardData hero; //宿主
	Image bgPic;
	BlockSelectPage bgSprite;
	boolean stopped;
	Thread thread;

	int screenWidth, screenHeight;
	int sleepTime, pageCount;
	int frameDelay = 30;

	private final int STAT_FIRST = 5;
	private final int STAT_SECOND = 2;
	private final int STAT_THIRD = 3;
	private final int STAT_FOURTH = 1;
	private final int STAT_FIFTH = 4;
	/**
	 * Indices into pageSprite's rects; BLOCK_REVIVE_COUNT, BUTTON_MAX_COUNT and BUTTON_REVIVE also
	 * come back from findClickedBlock as click ids.
	 */
	private final int BLOCK_SOUL_STONE = 10;
	private final int BLOCK_MAIN_PANEL = 16;
	private final int BLOCK_STAT_PANEL = 9;
	private final int BLOCK_REVIVE_COUNT = 11;
	private final int BUTTON_MAX_COUNT = 13;
	private final int BUTTON_REVIVE = 14;
	private final int BLOCK_STAT_TEXT = 12;
	int lastTouchX = -1, lastTouchY = -1;
	int touchSlot = 9;
	int panelX = 0, panelY = 0;
	Image detailBoard;
	// 卡牌信息.
	String[] skillNames;
	String[] skillInfos;
	Sprite rankSprite;
	Sprite soulStoneSprite;
	/**
	 * Four slots picked by the rank tabs through heroIndex; setHero puts the same card and picture
	 * in each.
	 */
	CardData[] heroes = new CardData[4];
	Image[] heroPics = new Image[heroes.length];
	Image[] skillPics;
	int heroIndex = 0;
	int skillIndex = 0;
	boolean showDetail = false;
	/**
	 * Six rows drawn by drawStatPanel and rebuilt by refreshSkill from the labels and the current
	 * card.
	 */
	String[] statLines = new String[6];
	int reviveCount = 1;

	String[] statLabels = { "牌品质：", "杀伤力：", "破坏力：", "生命力：", "卡槽位：", "占人口：",
			"限制数：" };
	private PageWindow countSelector;
	BlockSelectPage pageSprite;

	public SoulStonePage(int screenWidth, int screenHeight, int sleepTime) {
		super();
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.sleepTime = sleepTime;
		pageCount = 0;
		// Only the sprite object is made here; its rects are read after load() in onEnter, which
		// the methods using getRects() depend on.
		pageSprite = new BlockSelectPage("/Images/PageUI/Skin/", "Page_11.sprite");
	}

	/**
	 * The text block lists stones owned, the cost from getSoulCost and reviveCount, separated by
	 * the renderer's </N> tag. It is rebuilt every frame, so it follows the count.
	 */
	private void drawSoulStonePanel(Graphics g) {
		g.setColor(0x553211);
		// 主画板框
		g.fillRoundRect(pageSprite.getRects()[BLOCK_MAIN_PANEL].x, pageSprite.getRects()[BLOCK_MAIN_PANEL].y,
				pageSprite.getRects()[BLOCK_MAIN_PANEL].width, pageSprite.getRects()[BLOCK_MAIN_PANEL].height, 25, 25);
		soulStoneSprite.draw(g, pageSprite.getRects()[BLOCK_SOUL_STONE].centerX,
				pageSprite.getRects()[BLOCK_SOUL_STONE].centerY);

		countSelector.draw(g);

		PageWindow.drawButton(g, pageSprite
				.getRects()[BUTTON_MAX_COUNT].centerX, pageSprite
				.getRects()[BUTTON_MAX_COUNT].centerY, "加值最大",PageWindow.skin);

		PageWindow.drawButton(g, pageSprite
				.getRects()[BUTTON_REVIVE].centerX, pageSprite
				.getRects()[BUTTON_REVIVE].centerY, "确定复活",PageWindow.skin);
		
		g.setColor(0xFFFFFF);
		String message = "拥有灵魂石：" + GameState.getStock() + "</N>" + "消耗灵魂石："
				+ getSoulCost() + "</N>" + "欲复活数量：" + reviveCount;
		TextRenderer.drawText(g, message, pageSprite
				.getRects()[BLOCK_REVIVE_COUNT].x, pageSprite
				.getRects()[BLOCK_REVIVE_COUNT].y, pageSprite
				.getRects()[BLOCK_REVIVE_COUNT].width, 20);
	}

	private void drawStatPanel(Graphics g) {
		g.setColor(0x553211);
		g.fillRoundRect(pageSprite.getRects()[BLOCK_STAT_PANEL].x, pageSprite.getRects()[BLOCK_STAT_PANEL].y,
				pageSprite.getRects()[BLOCK_STAT_PANEL].width, pageSprite.getRects()[BLOCK_STAT_PANEL].height, 25,
				25);
		g.setColor(0x000000);

		// Rows are 24 pixels apart with a rule under each; row 2's text starts 48 below the block
		// top and its line sits at 72.
		for (int i = 0; i < statLines.length; i++) {
			TextRenderer.drawText(g, statLines[i], pageSprite
					.getRects()[BLOCK_STAT_TEXT].x, i * 24 + pageSprite
					.getRects()[BLOCK_STAT_TEXT].y, pageSprite
					.getRects()[BLOCK_STAT_TEXT].width, 20);
			g.drawLine((pageSprite
					.getRects()[BLOCK_STAT_TEXT].x), pageSprite
					.getRects()[BLOCK_STAT_TEXT].y
					+ i * 24 + 24, pageSprite
					.getRects()[BLOCK_STAT_TEXT].right, pageSprite
					.getRects()[BLOCK_STAT_TEXT].y
					+ i * 24 + 24);
		}
	}

	/**
	 * Makes one tile per skill, a third of block 2's width so three fit across the strip, with the
	 * name drawn bottom-centre (33) inside a 1-pixel border.
	 */
	private void loadSkillItems(int skillIndex) {
		skillPics = new Image[skillNames.length];
		Image[] containers = skillPics;
		for (int i = 0; i < skillNames.length; i++) {
			containers[i] = ImageUtils.createSolidImage(
					pageSprite.getRects()[2].width / 3,
					pageSprite.getRects()[2].height, 0x151515, 245);
			Graphics g = containers[i].getGraphics();
			g.setColor(0x000000);
			g.drawRect(0, 0, containers[i].getWidth() - 1,
					containers[i].getHeight() - 1);
			TextRenderer.drawText(
					g,
					"<B=0000FF>" + skillNames[i] + "</B>",
					containers[i].getWidth() / 2,
					containers[i].getHeight(), containers[i].getWidth(),
					33);
		}
	}

	/**
	 * Each description is cut from the cached skill list between <Index=id> and </Index=id> (e.g.
	 * "<Index=7>" for id 7), then between the SkillInfo tags, trimmed.
	 */
	private void refreshSkill() {
		CardData hero = heroes[heroIndex];
		String text = CardDatabase.getCachedText("/GameData/SkillListData.gdb");
		skillNames = new String[hero.getSkillCount()];
		skillInfos = new String[hero.getSkillCount()];

		for (int j = 0; j < skillNames.length; j++) {
			skillNames[j] = hero.getSkillName(j);
			String skillEntry = TextRenderer.extractBetween(text, "<Index="
					+ hero.getSkillId(j) + ">", "</Index="
					+ hero.getSkillId(j) + ">", "010").trim();
			skillInfos[j] = TextRenderer.extractBetween(skillEntry,
					"<SkillInfo>", "</SkillInfo>", "010").trim();
		}

		statLines[0] = statLabels[0] + hero.getRank();
		statLines[1] = statLabels[1] + hero.getAtk();
		statLines[2] = statLabels[2] + hero.getPow();
		statLines[3] = statLabels[3] + hero.getHp();
		statLines[4] = statLabels[STAT_FIFTH] + "";
		statLines[5] = statLabels[5] + hero.getSize();

		// Reset because the new card may have fewer skills than the old index.
		skillIndex = 0;
		// 重新载入skilpic
		loadSkillItems(skillIndex);
	}

	/**
	 * Rank index times count, e.g. rank index 3 and 4 units cost 12 stones.
	 */
	private int getSoulCost() {
		return heroes[heroIndex].getRankIndex() * reviveCount;
	}

	/**
	 * The rank tabs are always drawn; showDetail swaps the card picture for the skill strip and
	 * the selected description.
	 */
	public void drawDetail(Graphics g) {
		rankSprite.render(g);

		if (showDetail) {
			g.drawImage(detailBoard, pageSprite.getRects()[3].x,
					pageSprite.getRects()[3].y, 20);

			// The clip to block 2 cuts off tiles beyond the strip, and it is reset to the full
			// screen before the description is drawn.
			g.setClip(pageSprite.getRects()[2].x, pageSprite
					.getRects()[2].y,
					pageSprite.getRects()[2].width,
					pageSprite.getRects()[2].height);
			// Tiles are drawn right to left, half a tile lower, then the selected one is redrawn
			// at the strip's top edge so it stands above the rest.
			for (int i = skillPics.length - 1; i >= 0; i--) {
				g.drawImage(skillPics[i], skillPics[i].getWidth()
						* i + pageSprite.getRects()[2].x,
						pageSprite.getRects()[2].y
								+ skillPics[i].getHeight() / 2,
						20);
			}
			g.drawImage(skillPics[skillIndex], skillPics[skillIndex]
					.getWidth()
					* skillIndex + pageSprite
					.getRects()[2].x, pageSprite
					.getRects()[2].y, 20);
			g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
			TextRenderer.drawText(g, skillInfos[skillIndex],
					pageSprite.getRects()[3].x,
					pageSprite.getRects()[3].y,
					pageSprite.getRects()[3].width,
					20);
		} else {
			g.drawImage(heroPics[heroIndex],
					pageSprite.getRects()[4].x,
					pageSprite.getRects()[4].y,
					20);
		}

	}

	@Override
	public void onEnter() {
		pageSprite.load();
		init();
		TriggerManager.register(pageSprite);
	}

	@Override
	public int handleClick(int prevEvent, int event, Point pos) {
		// 0 is returned when event 3 does not follow event 2.
		int id = 0;
		if (event == 3 && prevEvent == 2) {
			id = pageSprite.findClickedBlock(pos.x, pos.y, 0);
			
			switch (id) {
			case 1: // 返回
				switchTo(parentPage, 1);
				break;
			case 2: // 技能翻页
				// Cycles the skills, e.g. with 3 skills index 2 wraps to 0; with none it stays 0.
				int size = heroes[heroIndex].getSkillCount();
				skillIndex++;
				if (skillIndex >= size) {
					skillIndex = 0;
				}
				break;
			case 3:
				// Detail opens only for a card with skills, so drawDetail has a tile to index.
				if (heroes[heroIndex].getSkillCount() > 0) {
					showDetail = !showDetail;
				}
				break;
			case 5: // 英雄翻页
				Rect[] box = rankSprite.getRects();
				// The click is made relative to the tab sprite and box[0] is skipped, so tab i
				// selects slot i - 1 and reloads its skills. Detail closes even when no tab is
				// hit.
				int x = pos.x - rankSprite.getPosition().x;
				int y = pos.y - rankSprite.getPosition().y;

				for (int i = 1; i < box.length; i++) {
					if (box[i].contains(x, y)) {
						rankSprite.setFrame(i - 1);
						rankSprite.reset();
						heroIndex = i - 1;
						refreshSkill();
						break;
					}
				}
				showDetail = false;
				break;
			case BLOCK_REVIVE_COUNT:
				switch (countSelector.getButtonAt(pos.x, pos.y, 0)) 
				{
				
				case 0:// 左减
					// From 1 the pre-decrement gives 0 and max restores 1; the increase below is
					// capped at hero.getReduction().
					reviveCount = Math.max(1, -- reviveCount);
					countSelector.setSelectedValue(reviveCount);
					break;
				case 1:// 右加
					reviveCount = Math.min(hero.getReduction(),++ reviveCount);
					countSelector.setSelectedValue(reviveCount);
					break;
				}
				break;
			case BUTTON_MAX_COUNT:
				// Max sets the count straight to the card's reduction value.
				reviveCount = hero.getReduction();
				countSelector.setSelectedValue(reviveCount);
				break;
			case BUTTON_REVIVE:
				// Nothing is spent or revived unless the whole cost is covered. reviveCount is
				// kept after a revive, within the fallen count.
				reviveCount = Math.min(reviveCount, hero.getReduction());
				countSelector.setSelectedValue(reviveCount);
				// Example: rank index 2 and count 3 need at least 6 stones; the reduction then
				// drops by 3 and 6 stones are removed.
				if (GameState.getStock() >= getSoulCost()) {
					hero.addReduction(-reviveCount );
					GameState.addStock(-getSoulCost());
				} else {
					Logger.log("灵魂值不足---");
				}
				break;
			}
		}
		return id;
	}

	@Override
	public void onExit() {
		// Resets the count for the next visit and sets stopped, so the run loop ends after its
		// current sleep.
		reviveCount = 1;
		thread = null;
		stopped = true;
	}

	@Override
	public void draw(Graphics g) {
		// Painted in the order board, right panel, stat panel, detail, so later parts cover
		// earlier ones.
		g.setColor(0);
		g.fillRect(panelX, panelY, screenWidth, screenHeight);
		pageSprite.draw(g, panelX, panelY);

		drawSoulStonePanel(g);// 右栏信息
		drawStatPanel(g);// 左栏信息
		drawDetail(g);// 详细
	}

	/** Opens the page over parent for the card's fallen units. */
	public static void open(Page parent, CardData card) {
		// Sized 480x800 with a 40 ms tick; setHero is called only after enter() and startPage(),
		// per the note in setHero.
		SoulStonePage page = new SoulStonePage(480, 800, 40);
		page.enter();
		page.startPage();
		page.setHero(card);
		parent.setChild(page);
		page.setParent(parent);
	}

	public void setHero(CardData hero) {
		this.hero = hero;

		CardRenderer cdRender = new CardRenderer();
		for (int i = 0; i < heroes.length; i++) {
			heroes[i] = hero;
			// Each picture takes block 4's width and a height of width * 612 / 440, e.g. width 220
			// gives 306.
			heroPics[i] = cdRender.renderCard(heroes[i],
					pageSprite.getRects()[4].width,  (pageSprite
							.getRects()[4].width * 612 / 440));
		}

		detailBoard = ImageUtils.createSolidImage(pageSprite
				.getRects()[3].width, pageSprite.getRects()[3].height, 0x000000,
				68);

		// Needs load() done first, since rects, countSelector and rankSprite are used here.
		refreshSkill();
		loadSkillItems(0);
	}

	public void init() {
		reviveCount = 1;

		soulStoneSprite = new Sprite("/Images/PageUI/Skin/", "SoulStone.sprite");
		soulStoneSprite.load();
		soulStoneSprite.playOnce = true;

		rankSprite = new Sprite("/Images/PageUI/Skin/",
				"ButtonTag_CardRank.sprite");
		rankSprite.load();
		// Tab hit tests in handleClick subtract this position.
		rankSprite.setPosition(pageSprite
				.getRects()[5].x,
				pageSprite
						.getRects()[5].y);
		
		
		// The selector sits on block 11, the block whose clicks handleClick passes to getButtonAt.
		countSelector = new PageWindow(pageSprite
				.getRects()[11],2, null, new String[]{""});
		countSelector.open();

	}

	// 线程运行方法
	@Override
	public void run() {
		// Sleeps sleepTime ms between update calls; an interrupt is printed and the loop goes on.
		while (!stopped) {
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			update();
		}

	}

	@Override
	public void start() {
		// Clears stopped so a later run loop keeps going.
		stopped = false;

	}

	@Override
	public void update() {
		// pageCount counts ticks; both sprite animations advance here, not in draw.
		pageCount++;
		pageSprite.update();
		soulStoneSprite.update();// 特效动画
	}
}
