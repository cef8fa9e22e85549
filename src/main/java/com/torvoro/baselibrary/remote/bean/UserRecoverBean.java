/*
 * Holds a sync flag and an integer ack, exposed only through getters.
 */
package com.torvoro.baselibrary.remote.bean;

public class UserRecoverBean {
    private boolean sync;
    private int ack;

    public boolean isSync() {
        return sync;
    }

    public int getAck() {
        return ack;
    }
}
