/*
 * Declares two callbacks: one to go back, one to jump to capture with a jump-state code.
 */
package com.sybeza.zlfarm.unityProxy;

public interface android_unity_proxy {
    public void goBack();

    public void jumpToCapture(int state);
}
