package com.syvator.BenzingLiveApp.csslib;

/**
 * Logging helper that hands on to {@link android.util.Log}. The tag may be a String, a Class (its
 * simple name is used) or any other object (the simple name of its class is used).
 */
public class Log {

	public static void d(Object tag, String message) {
		android.util.Log.d(getTag(tag), String.valueOf(message));
	}

	public static void i(Object tag, String message) {
		android.util.Log.i(getTag(tag), String.valueOf(message));
	}

	public static void w(Object tag, String message) {
		android.util.Log.w(getTag(tag), String.valueOf(message));
	}

	public static void w(Object tag, String message, Throwable throwable) {
		android.util.Log.w(getTag(tag), String.valueOf(message), throwable);
	}

	public static void e(Object tag, String message, Throwable throwable) {
		android.util.Log.e(getTag(tag), String.valueOf(message), throwable);
	}

	private static String getTag(Object tag) {
		if (tag instanceof String) {
			return (String) tag;
		}
		Class<?> tagClass = tag instanceof Class ? (Class<?>) tag : tag.getClass();
		return tagClass.getSimpleName().isEmpty() ? tagClass.getName() : tagClass.getSimpleName();
	}

}
