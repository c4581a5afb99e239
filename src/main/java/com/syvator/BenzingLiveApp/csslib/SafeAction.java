package com.syvator.BenzingLiveApp.csslib;

/**
 * Represents an action that can be wrapped into an {@link android.os.Handler}.
 */
public interface SafeAction {

	/**
	 * Run the action.
	 */
	public void run();

}
