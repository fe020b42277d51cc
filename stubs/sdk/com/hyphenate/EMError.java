// Stand-in for the chat SDK's error codes, as reported by the in-process chat service.
package com.hyphenate;

public class EMError {
    public static final int NETWORK_ERROR = 1;
    public static final int USER_ILLEGAL_ARGUMENT = 2;
    public static final int USER_ALREADY_EXIST = 3;
    public static final int USER_NOT_FOUND = 4;
    public static final int USER_AUTHENTICATION_FAILED = 5;
}
