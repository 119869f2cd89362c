// Stand-in for the Xiaomi game SDK (a sign-in and billing service, not to be had here): only what this library calls.
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
