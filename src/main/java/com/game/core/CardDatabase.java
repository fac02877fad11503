/*
 * Loads game text resources through TextRenderer. readText keeps a per-path cache. The card list
 * is parsed once, on the first getCard or getCardCount call, into a Vector of trimmed records
 * indexed from 0.
 */
package com.game.core;

import java.util.HashMap;
import java.util.Vector;

import com.ui.util.TextRenderer;

public class CardDatabase {
   private static Vector cardTexts;
   static HashMap textCache = new HashMap();

   public static String getCachedText(String path) {
      return readText(path, true);
   }

   public static String getCard(int index) {
      loadCards();
      return (String)cardTexts.elementAt(index);
   }

   public static String readText(String path, boolean cache) {
      String text;
      // A cached path is returned even when cache is false; with cache false an uncached file is
      // reread every call.
      if (textCache.containsKey(path)) {
         text = (String)textCache.get(path);
      } else {
         text = TextRenderer.loadText(path);
         if (cache) {
            textCache.put(path, text);
         }
      }

      return text;
   }

   private static void loadCards() {
      if (cardTexts == null) {
         cardTexts = new Vector();
         String database = TextRenderer.loadText("/GameData/CardDataBase.gdb");
         String countText = TextRenderer.extractBetween(database, "<CardCount>", "</CardCount>", "010");
         int count = Integer.parseInt(countText.trim());

         // Record i comes from between <CardIndex=i> and its closing tag, so vector position i
         // matches CardIndex i.
         for(int i = 0; i < count; ++i) {
            String startTag = "<CardIndex=" + i + ">";
            String endTag = "</CardIndex=" + i + ">";
            String card = TextRenderer.extractBetween(database, startTag, endTag, "010").trim();
            cardTexts.addElement(card);
         }
      }

   }

   public static int getCardCount() {
      loadCards();
      return cardTexts.size();
   }

   public static void clearCache() {
   }

   public static void release() {
   }
}
