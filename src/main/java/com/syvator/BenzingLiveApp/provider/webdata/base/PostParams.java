/*
 * Field names for the url-encoded form body; BaseRequest and its subclasses use them as keys, so
 * ACTION becomes "action=login" in a login request.
 */
package com.syvator.BenzingLiveApp.provider.webdata.base;

public class PostParams {
    public static final String SOURCE = "src";
    public static final String SOURCE_VALUE = "app";
    public static final String USERNAME = "uname";
    public static final String PASSWORD = "pwd";
    public static final String TOKEN = "token";
    public static final String OPERATINGSYSTEM = "operatingsystem";
    public static final String LANGUAGE = "language";
    public static final String ACTION = "action";
}
