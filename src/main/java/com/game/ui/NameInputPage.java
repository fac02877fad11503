/*
 * Lets the player pick one of three kinds and a name over a darkened screen. onEnter seeds both
 * from the profile, and handleClick changes only this page's fields until confirm copies them into
 * the player and saves. draw shows the selected kind and the composed display name with a blinking
 * cursor. Back and confirm both re-enable the current trigger, if there is one, before returning
 * to the parent.
 */
package com.game.ui;

import com.game.core.BlockSelectPage;
import com.game.core.GameState;
import com.game.core.Page;
import com.game.core.ScreenConfig;
import com.game.engine.data.PlayerProfile;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.engine.help.TriggerManager;
import com.ui.util.ImageUtils;
import com.ui.util.TextRenderer;
import main.MainMIDlet;

/**
 * 输入新玩家名 New player name
 * 
 */
public class NameInputPage extends Page {
	/**
	 * Block ids from findClickedBlock; the kind buttons must stay consecutive, since selectedIndex
	 * is the id minus BUTTON_KIND_0.
	 */
	public static final byte BUTTON_EDIT_NAME = 5;
	public static final byte BUTTON_RANDOM_NAME = 7;
	public static final byte BUTTON_CONFIRM = 6;
	public static final byte BUTTON_KIND_0 = 2;
	public static final byte BUTTON_KIND_1 = 3;
	public static final byte BUTTON_KIND_2 = 4;
	public static final byte BUTTON_BACK = 1;
	BlockSelectPage pageSprite;
	Image overlayPic;
	int pressedButton;
	public String playerName; // 玩家名
	Image nameBoardPic;
	int selectedIndex;
	int blinkCounter; // 闪烁计数器

	int offsetX = 0, offsetY = 0;// 位置偏移

	public NameInputPage(int screenWidth, int screenHeight, int direct) {
	}

	/**
	 * blinkCounter rises once per draw: the bar is hidden at counts 1-10, drawn at 11-21, and the
	 * counter resets after 21, giving 10 hidden and 11 shown frames.
	 */
	private void drawCursor(Graphics g, int x, int y, int height) {
		blinkCounter++;
		if (blinkCounter > 10) {// 每10帧闪烁一次
			// -1 gives white, as only the low 24 bits count as the colour.
			g.setColor(-1);
			g.fillRect(x, y, 2, height);
		}
		if (blinkCounter > 20) {
			blinkCounter = 0;
		}
	}

	public void onEnter() {
		pageSprite = new BlockSelectPage("/Images/PageUI/Skin/",
				"Page_13.sprite");
		pageSprite.load();

		nameBoardPic = ImageUtils
				.loadImage("/Images/PageUI/Skin/nameSelectBoard.png");
		overlayPic = ImageUtils.createSolidImage(
				ScreenConfig.screenWidth / 2,
				ScreenConfig.screenHeight / 2, 0x000000, 127);// 半透明画布

		selectedIndex = GameState.getPlayer().kind;
		playerName = GameState.getPlayer().name;
		// 名字是默认配置的
		if (playerName.equals("无名的旅人")) {
			playerName = GameState.generateRandomName();
		}

		TriggerManager.register(pageSprite);

	}

	public int handleClick(int prevEvent, int event, Point pos) {
		// pressedButton changes only when event 3 follows event 2, so any other event returns the
		// last pressed id.
		if (event == 3 && prevEvent == 2) {
			pressedButton = pageSprite.findClickedBlock(pos.x, pos.y, 0);
			switch (pressedButton) {
			case BUTTON_BACK:
				if(TriggerManager.currentTrigger!=null) TriggerManager.currentTrigger.setEnabled(true);
				switchTo(parentPage, 1);
				
				break;
			case BUTTON_KIND_0:
			case BUTTON_KIND_1:
			case BUTTON_KIND_2:
				selectedIndex = pressedButton - BUTTON_KIND_0; // 更改selectedIndex值
				break;
			case BUTTON_EDIT_NAME:
				MainMIDlet.showTextInput(this);
				break;
			// Kind and name are copied into the profile before saveActor, so the save includes
			// them.
			case BUTTON_CONFIRM:
				GameState.getPlayer().kind = selectedIndex;
				GameState.getPlayer().setName(playerName);
				GameState.saveActor(); // 存储数据
				if(TriggerManager.currentTrigger!=null){//现在正在触发器状态中
					TriggerManager.currentTrigger.setEnabled(true);
				}
				switchTo(parentPage, 1);
				
				break;
			case BUTTON_RANDOM_NAME:
				playerName = GameState.generateRandomName();
				break;
			default:
				break;
			}
		}

		return pressedButton;
	}

	public void start() {

	}

	public void update() {
	}

	public void onExit() {

	}

	public void draw(Graphics g) {
		// The overlay is a quarter-screen tile drawn four times at TOP|LEFT (20); on 480x800 the
		// tiles sit at (0,0), (0,400), (240,0) and (240,400).
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 2; j++) {
				g.drawImage(overlayPic, ScreenConfig.screenWidth * i / 2,
						ScreenConfig.screenHeight * j / 2, 20);
			}
		}

		pageSprite.draw(g, offsetX, offsetY);// 画板

		Rect[] rects = pageSprite.areas;
		// Blocks 2-4 are the kind buttons; the selected one gets the name board drawn
		// bottom-centre (33) on its lower edge.
		for (int i = 2; i < 5; i++) {
			Rect ui = pageSprite.areas[i];
			if (selectedIndex == i - 2) {// 被选中
				g.drawImage(nameBoardPic, ui.centerX, ui.bottom,
						33);
			}
		}

		// 输入栏
		// 刷新输入框名称
		TextRenderer.drawText(g, PlayerProfile.buildDisplayName(
				playerName, selectedIndex),
				rects[5].centerX, rects[5].centerY, 0xFFFF,
				3);
		// 设置光标的位置!
		drawCursor(g, rects[5].centerX + g.getFont().stringWidth(playerName) / 2 + 2, rects[5].centerY
				- g.getFont().getHeight() / 2, g.getFont().getHeight());

	}
}
