package com.syvator.BenzingLiveApp.csslib;

import android.text.TextUtils;

/**
 * This class provides support to identify async tasks. In order to identify an async task, a category for the task must be specified
 * and some optional identification data can be specified as well. It must be distinguishable by converting the key to a string
 * in order to identify equality (for that reason they implement equal() and hashCode() methods). The toString() method must provide
 * the string that should be unique but the key itself must in fact not have to be unique respectively they can have the same identification
 * data and category and of course other objects but wouldn't be equal to each other then (and therefore threw considered as different)!
 * (It is advisable to override the toString() method!)
 *
 */
public class AsyncTaskKey {
	/**
	 * Equality and hashing use toString(), so changing category or data while the key sits in a
	 * HashMap changes its hash.
	 */
	private String category;
	private Object identificationData;

	public AsyncTaskKey(String category) {
		this.category = category;
	}

	public AsyncTaskKey(String category, Object identificationData) {
		this.category = category;
		this.identificationData = identificationData;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// A null category is appended as "null", so a key with null category and no data gives
		// "null".
		sb.append(category);
		if (identificationData != null) {
			// Category "load" with data 42 gives "load|42", which also equals a key with category
			// "load|42" and no data.
			sb.append("|");
			sb.append(identificationData.toString());
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof AsyncTaskKey) {
			return TextUtils.equals(o.toString(), toString());
		} else {
			// For any other type this is identity, so it is false.
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	public String getCategory() {
		return category;
	}

	public Object getIdentificationData() {
		return identificationData;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setIdentificationData(Object identificationData) {
		this.identificationData = identificationData;
	}
}
