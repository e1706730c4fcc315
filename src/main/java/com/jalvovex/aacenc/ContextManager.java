package com.jalvovex.aacenc;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

public final class ContextManager {

    private static Context context;

    // --- static methods


	
	/**
	 * Configures a static context which can be accessed by others.
	 */
	public static void setContext(Context context) {
		// A null context, or one without an application context, is ignored and leaves the stored
		// one as it was.
		if (context == null || context.getApplicationContext() == null) {
			return;
		}
		
		// once set, only an activity may replace it
		if(ContextManager.context != null && !(context instanceof Activity)) {
			return;
		}
		
		ContextManager.context = context;
	}
	
	/** Gets the static application context */
	public static Context getContext() {
		return context;
	}
	
	/** Gets a string from static context */
	public static String getString(int id, Object... args) {
		// Throws if setContext has not stored a context yet.
		return context.getString(id, args);
	}

	/** Gets full resources */
	public static Resources getResources() {
		return context.getResources();
	}
}
