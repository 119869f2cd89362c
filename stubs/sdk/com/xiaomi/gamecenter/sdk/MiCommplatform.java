// Stand-in for the Xiaomi game SDK (a sign-in and billing service, not to be had here): only what this library calls.
// No account or payment service is here: login answers -102 (not signed in), pay -18003 (unpaid) and exit
// 10001 (the player chose to exit). Only a test's own call may set another code, or the account of a login.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;

public class MiCommplatform {
    public static int loginCode = -102;
    public static MiAccountInfo account;
    public static int payCode = -18003;
    public static int exitCode = 10001;

    private static final MiCommplatform instance = new MiCommplatform();
    public static MiAppInfo appInfo;
    public MiBuyInfo buyInfo;
    public boolean userAgreed;
    public boolean destroyed;

    public static void Init(Context context, MiAppInfo info, OnInitProcessListener listener) {
        appInfo = info;
        listener.finishInitProcess(new ArrayList<String>(), 0);
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public void onMainActivityDestory() {
        destroyed = true;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        listener.finishLoginProcess(loginCode, loginCode == 0 ? account : null);
    }

    public void miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) {
        buyInfo = info;
        listener.finishPayProcess(payCode);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(exitCode);
    }
}
