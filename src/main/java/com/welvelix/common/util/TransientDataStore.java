/*
 * A process-wide singleton map for handing objects between components. put stores a value under a
 * key, and pop returns it and removes it, so each value is read once.
 */
package com.welvelix.common.util;

import java.util.HashMap;
import java.util.Map;

public class TransientDataStore {
   private static TransientDataStore instance;
   private Map<String, Object> data = new HashMap<String, Object>();
   
   public static TransientDataStore getInstance() {
       if (instance == null) {
           synchronized (TransientDataStore.class) {
               if (instance == null) {
                   instance = new TransientDataStore();
               }
           }
       }
       return instance;
   }

   private TransientDataStore() {
   }

   public final void put(String key, Object value) {
       data.put(key, value);
   }

   // Returns the value and removes it from the store
   public final Object pop(String key) {
       // A missing key and a stored null both give null.
       Object dataItem = data.get(key);
       data.remove(key);
       return dataItem;
   }
}
