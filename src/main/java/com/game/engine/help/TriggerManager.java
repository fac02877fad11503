/*
 * Keeps the guides for the current screen and drives at most one of them at a time. load reads the
 * trigger list for a screen, skips guides already shown, attaches each remaining guide's steps
 * from the event list, and keeps those that have steps in activeTriggers. While no guide is
 * current, update checks them in list order and makes the first one whose condition holds current.
 * After that, update, dispatchTouch and render are forwarded to that guide until its finish clears
 * currentTrigger. register maps page names to block pages so steps can take their focus area from
 * a page's blocks.
 */
package com.game.engine.help;

import com.game.widget.Point;
import com.game.widget.Rect;
import com.game.core.BlockSelectPage;
import com.game.core.Page;
import javax.microedition.lcdui.Graphics;
import com.game.core.CardDatabase;
import com.game.core.Collision;
import com.game.core.Logger;
import com.ui.util.RandomUtil;
import com.ui.util.TextRenderer;

import java.util.Hashtable;
import java.util.Vector;

public class TriggerManager {
	/**
	 * Guides loaded for the current screen; Trigger.finish removes the current one.
	 */
	public static Vector activeTriggers = new Vector();
	public static Trigger currentTrigger;
	static TriggerManager instance;
	/**
	 * Value that Trigger.finish stores in state to mark a finished guide.
	 */
	public static short unsetValue = -1;
	
	
	public static Hashtable registry = new Hashtable();
	
	public static void dispatchTouch(int prevEvent, int event, Point p) {
		if (currentTrigger != null) {
			currentTrigger.onTouch(prevEvent, event, p);
		}
	}
	/**
	 * First registration per pageName wins. Trigger.prepareEvent looks up a step's sprite name
	 * here to take its focus area from that page's blocks.
	 */
	public static void register(BlockSelectPage page) {
		if (instance == null) {
			instance = new TriggerManager();
		}
		if (!registry.containsKey(page.pageName)) {
			registry.put(page.pageName, page);
		}
	}
	
	/**
	 * Replaces the active guides with those for screen, all owned by owner.
	 */
	public static void load(Page owner, int screen) {
		// 先清空
		clear();
		// A reload does not stop a running guide; it is only attached to the new page and keeps
		// running.
		if (currentTrigger != null) {
			currentTrigger.page = owner;
		}
		
		// Because the registry is cleared here, block pages must register after load to be found
		// by mark 1 steps.
		registry.clear();
		
		String list = CardDatabase.getCachedText("/GameData/help/TriggerList.gdb");
		int count = Integer.parseInt(TextRenderer.extractBetween(list,
								"<ListCount>", "</ListCount>", "010").trim());
		for (int i = 0; i < count; i++) {
			Trigger trigger = new Trigger();
			trigger.id = i;
			trigger.page = owner;
			String data = TextRenderer.extractBetween(list,
					"<Index=" + i + ">", "</Index=" + i + ">", "010");
			trigger.tagIndex = (short) Integer.parseInt(TextRenderer.extractBetween(data,
					"<TagIndex>", "</TagIndex>", "010").trim());
			trigger.showCount = (short) Integer.parseInt(TextRenderer.extractBetween(data,
					"<ShowCount>", "</ShowCount>", "010").trim());
			// 已看过了。不再显示
			if (trigger.isDone()) {
				continue;
			}
			
			trigger.step = (short) Integer.parseInt(TextRenderer.extractBetween(data,
					"<Step>", "</Step>", "010").trim());
			trigger.debugFlag = (short) Integer.parseInt(TextRenderer.extractBetween(data,
					"<Debug>", "</Debug>", "010").trim());
			trigger.screenId = Integer.parseInt(TextRenderer.extractBetween(data,
					"<ScreenID>", "</ScreenID>", "010").trim());
			//这里只取当前页面的引导
			if(trigger.screenId == screen ){
				Logger.log(trigger.screenId);
				trigger.conditionType = Integer.parseInt(TextRenderer.extractBetween(data,
						"<BooleanID>", "</BooleanID>", "010").trim());
				trigger.value = TextRenderer.extractBetween(data,
						"<Value>", "</Value>", "010").trim();
				trigger.doEvent = TextRenderer.extractBetween(data,
						"<DoEvent>", "</DoEvent>", "010").trim();
				trigger.eventId = Integer.parseInt(TextRenderer.extractBetween(data,
						"<EventID>", "</EventID>", "010").trim());
				//load events
				if( trigger.eventId != -1){
					loadEvents(trigger);
					activeTriggers.addElement(trigger);
				}
			}
			
		}
	}
	/**
	 * Fills trigger.events from the block tagged with its EventID in EventList.gdb; each step's
	 * Index block supplies its fields.
	 */
	private static void loadEvents(Trigger trigger) {
		String list = CardDatabase.getCachedText("/GameData/help/EventList.gdb");
		Integer.parseInt(TextRenderer.extractBetween(list,
								"<ListCount>", "</ListCount>", "010").trim());
		
		String startString = "<EventIndex="+trigger.eventId+">"; 
		String endString = "</EventIndex="+trigger.eventId+">"; 
		
		Logger.log("<EventIndex=" + trigger.eventId);
		
		String data = TextRenderer.extractBetween(list,
				startString, endString, "010");
		
		int count = Integer.parseInt(TextRenderer.extractBetween(data,
		"<Count>", "</Count>", "010").trim());
		trigger.events = new TriggerStep[count];
		for (int i = 0; i < count; i++) {
			TriggerStep step = new TriggerStep();
			step.index = (byte) i;
			String stepData = TextRenderer.extractBetween(data,
					"<Index=" + i + ">", "</Index=" + i + ">", "010");
			step.type = (byte) Integer.parseInt(TextRenderer.extractBetween(stepData,
					"<Type>", "</Type>", "010").trim());
			// Area holds x;y;w;h, for example 10;20;100;40 for a 100×40 box at (10, 20); mark 1
			// steps may later replace it.
			int[] areaValues = RandomUtil.parseIntArray(TextRenderer.split(TextRenderer.extractBetween(stepData,
							"<Area>", "</Area>", "010").trim(), ';'));
			step.area = new Rect(areaValues[0], areaValues[1], areaValues[2], areaValues[3], "xywh");
			step.collide = (short) Integer.parseInt(TextRenderer.extractBetween(stepData,
					"<Collide>", "</Collide>", "010").trim());
			step.sprite = TextRenderer.extractBetween(stepData, "<Sprite>",
								"</Sprite>", "010").trim();
			// Each ';'-separated string becomes one message, shown and dismissed in order.
			String[] infos = TextRenderer.split(TextRenderer.extractBetween(stepData,
					"<String>", "</String>", "010").trim(), ';');
			for (int j = 0; j < infos.length; j++) {
				step.strings.addElement(infos[j]);
			}
			step.mark = (byte) Integer.parseInt(TextRenderer.extractBetween(stepData, "<Mark>",
					"</Mark>", "010").trim());
			// Actions are separated by '#', and runEvent splits each one on ';', so 2;15;3;1#4;50
			// is two actions.
			step.todo = TextRenderer.split(TextRenderer.extractBetween(stepData, "<Todo>",
					"</Todo>", "010").trim(), '#');
			trigger.events[i] = step;
		}
	}
	/**
	 * Empties only activeTriggers; currentTrigger and the registry are left as they are.
	 */
	public static void clear() {
		activeTriggers.removeAllElements();
	}
	public static void render(Graphics g) {
		if (currentTrigger != null) {
			currentTrigger.render(g);
		}
	}
	public static void update() {
		if (currentTrigger == null) {
			// Only the first match in list order is taken, and later guides are not checked in
			// that frame.
			for (int i = 0; i < activeTriggers.size(); i++) {
				Trigger trigger = (Trigger) activeTriggers.elementAt(i);
				if (trigger.checkCondition()) {
					Logger.log("Trigger ID : " + trigger.id +  "  eventID : " + trigger.eventId +
							"  "	+ trigger.doEvent +" isExeIns : " + trigger.pendingExec ); 
					currentTrigger = trigger;
					break;
					
				}
			}
		} else {
			currentTrigger.update();
		}
	}
}
