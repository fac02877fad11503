/*
 * Lazily builds one shared Analytics object that forwards game events to an ILogger obtained from
 * APIBridge.mS(). On first creation it reads three tagged values from a game data file, trims them
 * and passes them to the logger's d before any event goes out. Each log method acts only while
 * enabled is set, and it prints any exception from the logger instead of rethrowing it.
 */
package com.game.core;

import me.gall.verdandi.APIBridge;
import me.gall.verdandi.ILogger;

import com.ui.util.TextRenderer;

public class Analytics {
   private ILogger logger;
   private boolean enabled = true;
   private static Analytics instance;

   public static Analytics getInstance() {
      if (instance == null) {
         instance = new Analytics();
         if (instance.enabled) {
            try {
               // If reading or parsing fails, the catch only prints the trace. The instance is
               // still kept and returned, and no later call retries this setup.
               String config = TextRenderer.loadText("/GameData/Tinybee.gdb");
               String appId = TextRenderer.extractBetween(config, "<AppID>", "</AppID>", "010").trim();
               String channelId = TextRenderer.extractBetween(config, "<ChannelID>", "</ChannelID>", "010").trim();
               String channelName = TextRenderer.extractBetween(config, "<ChannelName>", "</ChannelName>", "010").trim();
               instance.logger = APIBridge.mS();
               instance.logger.d(appId, channelId, channelName);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

      return instance;
   }

   public void logEvent(String event, String[] keys, String[] values, boolean send) {
      if (this.enabled) {
         try {
            this.logger.a(event, keys, values);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   public void logDetailed(String event, String key, String value, boolean send) {
      // Of the three log methods, only this one also needs send to be true.
      if (this.enabled && send) {
         try {
            this.logger.e(event, key, value);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   public void logSimple(String event, boolean send) {
      if (this.enabled) {
         try {
            this.logger.bs(event);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }
}
