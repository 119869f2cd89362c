/*
 * Wraps MiCommplatform SDK calls for an Android game in one shared instance: SDK setup, user
 * agreement, login, main-activity teardown and exit. Init() must run before getInstance(), or
 * getInstance() throws. login() hands the SDK a callback. On most non-success codes it shows a
 * dialog that cannot be cancelled, whose buttons either log in again or close the app, so the user
 * loops until login succeeds or they quit. doExit() ends the process only when the SDK reports
 * code 10001.
 */
package pay.com.sns.myapplication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

public class ChannelUtil {

    //单例模式
    public static final String TAG = "YSWPAYUTIL";
    /**
     * volatile makes the double-checked lock in Init() publish a fully built instance to other
     * threads.
     */
    private static volatile ChannelUtil sInstance;

    /**
     * Repeated calls keep the first instance. The outer check skips the lock once the instance is
     * set, and the inner check stops two threads that both passed the outer check from each
     * creating one.
     */
    public static void Init() {
        if (sInstance == null) {
            synchronized (ChannelUtil.class) {
                if (sInstance == null) {
                    sInstance = new ChannelUtil();
                }
            }
        }

    }

    /**
     * Throws rather than creating the instance lazily, so a missing Init() call shows up as an
     * exception at first use.
     */
    public static ChannelUtil getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("YSW Please call ChannelUtil.Init () in application onCreate() FIRST");
        }
        return sInstance;
    }

    /**
     * sdk初始化
     */
    public final void initSdk(Context c, String appID, String appKey) {
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(appID);
        appInfo.setAppKey(appKey);
        // Both callbacks are empty, so neither the init result code nor the end of the splash
        // reaches the caller.
        MiCommplatform.Init(c, appInfo, new OnInitProcessListener() {

            @Override
            public void finishInitProcess(List<String> list, int code) {

            }

            @Override
            public void onMiSplashEnd() {

            }
        });
    }

    /**
     * activity的oncreate接口
     * @param activity
     */

    public final void doCreate(Activity activity) {
        // Only checks the argument; nothing else is done with the activity.
        if (activity == null) {
            throw new IllegalStateException("activity can not be null");
        }


    }

    /**
     * activity的ondestroy接口
     */
    public final void doDestroy() {
        //游戏退出时调用此接口
        MiCommplatform.getInstance().onMainActivityDestory();
    }

    /**
     * 同意协议
     */
    public final void doUserAgreed(final Activity activity) {
        MiCommplatform.getInstance().onUserAgreed(activity);
    }

    public final void login(final Activity activity) {
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                // Code -18006 only logs, so no retry dialog appears while a login is already
                // running. Every other non-zero code shows the dialog.
                switch (code) {
                    case 0:
                        // 登录成功
                        accountInfo.getUid();
                        Log.i(TAG, "登陆成功");
                        break;
                    case -102:
                        // 登录失败
                        Log.i(TAG, "登陆失败");
                        showLoginDialog(activity);
                        break;
                    case -12:
                        // 取消登录
                        Log.i(TAG, "取消登录");
                        showLoginDialog(activity);
                        break;
                    case -18006:
                        // 登录操作正在进行中
                        Log.i(TAG, "登录操作正在进行中");
                        break;
                    default:
                        Log.i(TAG, "登陆失败default");
                        showLoginDialog(activity);
                        break;
                }
            }
        });
    }

    private void showLoginDialog(final Activity app) {
        // A Dialog must be built and shown on the UI thread, so this work is posted there whatever
        // thread delivers the login callback.
        app.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final Dialog loginDialog = new Dialog(app, R.style.login_dialog);
                loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loginDialog.setContentView(R.layout.login_dialog_mi);
                // With cancelling off, back press and outside touches cannot close the dialog, so
                // the user must pick retry or exit.
                loginDialog.setCancelable(false);
                loginDialog.show();

                Button commit = loginDialog
                        .findViewById(R.id.login);
                commit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Starts a new login before dismissing. If that attempt fails again, its
                        // callback opens a fresh dialog.
                        login(app);
                        loginDialog.dismiss();
                    }
                });
                Button exit = loginDialog
                        .findViewById(R.id.qc_exit_game);
                exit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        app.finish();
                        // After finish(), System.exit(0) ends the whole process, not just this
                        // activity.
                        System.exit(0);
                    }
                });
            }
        });
    }

    /**
     * 退出游戏
     */
    public final void doExit(final Activity activity) {
        //退出接口调用
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                Log.i(TAG, "退出接口执行了:" + code);
                // Any other code is only logged, and the activity stays open.
                if (code == 10001) {
                    //点击退出按键
                    activity.finish();
                    System.exit(0);
                }
            }
        });
    }
}
