/*
 * Callbacks a connection presenter uses to report state, battery level and error reason to its
 * view, or to ask it to retire the connection.
 */
package com.sybevan.kamigami2.views;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface ConnectionView extends MvpView {
    enum ErrorCode {
        NONE, UNEXPECTED_DISCONNECTION
    }

    enum ConnectionState {
        CONNECTED, CONNECTING, DISCONNECTED
    }

    enum BatteryState {
        NONE, LOW, NORMAL
    }

    void notifyConnectionStateChange(ConnectionState state, BatteryState batteryState, ErrorCode errorCode);
    void retireConnection();
}
