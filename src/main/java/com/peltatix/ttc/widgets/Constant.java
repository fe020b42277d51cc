/*
 * String keys shared across the app, with no behaviour of their own. The tests pass LOGIN to prefs
 * and read token, name and is_login from the result, so changing a value here changes what those
 * reads find.
 */
package com.peltatix.ttc.widgets;

public class Constant {
    public static final String LOGIN = "login";
    public static final String CHAT_IMG = "chat_img";
    public static final String CHAT_TITLE = "chat_title";
    public static final String CITYID = "cityid";
    public static final String KINDS = "kinds";
    public static final String XIANGCE = "xiangce";
    public static final String IS_CALL = "is_call";
    public static final String HISTORY = "history";
    public static final String DATE = "date";
    public static final String MYLOCATION = "mylocation";
    public static final String IS_SHOWMLC = "is_showmlc";
}
