// Stand-in for the Xiaomi game SDK (a sign-in and billing service, not to be had here): only what this library calls.
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void finishInitProcess(List<String> list, int code);

    void onMiSplashEnd();
}
