/*
 * Callback interface that reports whether the GPS switch is on or off.
 */
package com.ixnonix.app.interfaces;

public interface GpsSwitchState {
    void switchChange(boolean isOn);//gps开关状态
}
