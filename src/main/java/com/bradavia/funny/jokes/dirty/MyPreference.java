/*
 * Saves and reads the current page index in the private preferences file "shared". commit writes
 * synchronously, and getPageIndex returns 0 until something is saved.
 */
package com.bradavia.funny.jokes.dirty;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {
	Context context;
	SharedPreferences sharedPreferences;
	
	public MyPreference(Context ctx) {
		context = ctx;
		sharedPreferences = context.getSharedPreferences("shared", Context.MODE_PRIVATE);		
	}
	
	public void savePageIndex(int pageIndex){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("pageIndex", pageIndex);
		editor.commit();
	}
	
	public int getPageIndex(){
		return sharedPreferences.getInt("pageIndex", 0);
	}
}
