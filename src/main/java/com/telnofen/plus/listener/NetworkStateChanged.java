/*
 * Carries one int network type, set at construction and read through getNetworkType.
 */
package com.telnofen.plus.listener;

public class NetworkStateChanged {
    private int type;

    public NetworkStateChanged(int type) {
        this.type = type;
    }

    public int getNetworkType() {
        return type;
    }
}
