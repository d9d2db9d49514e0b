/*
 * Defines three integer codes for jump states: no action, back, and waiting for capture.
 */
package com.sybeza.zlfarm.unityProxy;

public class Constants {
    public static final int jump_state_noAction = 0;
    public static final int jump_state_back = 1;
    public static final int jump_state_waitingForCapture = 2;
}
