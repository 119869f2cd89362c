// Stand-in for the Xiaomi game SDK (a sign-in and billing service, not to be had here): only what this library calls.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
    private final String uid;

    public MiAccountInfo(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
