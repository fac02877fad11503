/*
 * Holds four public int slots and a Hashtable of named objects. An unknown key reads as null, a
 * repeated key overwrites the old value, and Hashtable rejects null keys and values.
 */
package com.game.core;

import java.util.Hashtable;

public class AttributeHolder {
   public int first;
   public int second;
   public int third;
   public int fourth;
   Hashtable attributes = new Hashtable();

   public Object getAttribute(String key) {
      if (this.attributes.containsKey(key)) {
         return this.attributes.get(key);
      } else {
         return null;
      }
   }

   public void setAttribute(String key, Object value) {
      this.attributes.put(key, value);
   }
}
