/*
 * Holds shared constants: an app id string, four jump-state codes (0 to 3), and the identifiers 10
 * and 11 used for the back-button and button sounds.
 */
package com.sybeza.zlfarm.utils;

public class Constants {
    public static final String APP_ID = "YOUR_APP_ID";

    public static final int jump_state_noAction = 0;
    public static final int jump_state_back = 1;
    public static final int jump_state_waitingForCapture = 2;
    public static final int jump_state_map = 3;

    public static final int backBtnSound = 10;
    public static final int buttonSound = 11;
}
