/*
 * Static wrappers that send a message to the Android log at one of five levels, all under the tag
 * "Debug".
 */
package com.bradavia.funny.jokes.dirty;

import android.util.Log;

public class Debug {
	static public void v(String log){Log.v("Debug", log);}
	
	static public void e(String log){Log.e("Debug", log);}
	
	static public void d(String log){Log.d("Debug", log);}
	
	static public void i(String log){Log.i("Debug", log);}
	
	static public void w(String log){Log.w("Debug", log);}
}
