/*
 * Initializes VolleyHelper with the application context once, when the app process starts.
 */
package com.garbevia.inventory;

import android.app.Application;

import com.garbevia.inventory.webservices.VolleyHelper;

public class InventoryApp extends Application {
   @Override
   public void onCreate() {
      super.onCreate();
      VolleyHelper.init(this);
   }
}
