/*
 * Logs each block click with its page name and, while a trigger is running, also logs the sprite
 * name of that trigger's current step so the two can be compared.
 */
package com.game.engine.help;

import com.game.core.Logger;
import com.game.event.BlockListener;

final class TouchEventHandler implements BlockListener {
	@Override
	public void onBlockClicked(String pageName,int block){
		Logger.log("touchEventNum : "+ block + "  touch page : "+ pageName + "   ");
		TriggerStep currentEvent;
		if(TriggerManager.currentTrigger != null){
			currentEvent = TriggerManager.currentTrigger.currentEvent;
			Logger.log("pageName: "+ pageName + "  spriteName : " + currentEvent.sprite);
			if(currentEvent.sprite.equals(pageName) )
				if(block == currentEvent.collide){
			}
		}
		
	}
	
}
