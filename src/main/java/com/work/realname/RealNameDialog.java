/*
 * Runs a repeating real-name and age check for a game activity and shows a verification dialog
 * when one is needed. heartBeatRealName starts a timer that posts to a Handler every ten minutes,
 * and the Handler calls realNameCheck. realNameCheck reads the "infoRealName" preferences through
 * isNeedRealName and isAdult, which also store them in mSp, and opens the dialog if the player is
 * unverified or not marked adult. Submitting the dialog validates the name and ID number and sends
 * them through RealNameOkHttpUtils. On success it writes the verified and adult flags back to mSp
 * and works out the age from the ID number. The lazily created singleton holds the activity,
 * dialog, timer and flags, so every caller shares them.
 */
package com.work.realname;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 实名认证弹窗
 */
public class RealNameDialog implements View.OnClickListener {

    /**
     * volatile lets double-checked locking in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile RealNameDialog instance;
    private ImageView ivClose; //关闭
    private TextView toReg; //注册
    private EditText mRealName; //输入姓名
    private EditText mIdNumber; //输入身份证号
    private Button btnLogin; //登录
    private TextView toExit; //退出游戏
    private TextView mUserAgreement; //用户协议
    Activity mActivity;
    Dialog dialog = null;
    /**
     * 10 * 60 * 1000 = 600000 milliseconds, used as the timer period in heartBeatRealName.
     */
    private static final int HEARTBEAT_TIME_REALNAME = 10 * 60 * 1000; //10分钟
    private Handler handler_realname;
    private Timer timer;
    private String mAppId;
    //底层保存信息
    private SharedPreferences mSp;
    /**
     * Cleared after the first success toast, so later verifications in the same process show no
     * toast; the singleton keeps this across activities.
     */
    private boolean isFirstShowDialog = true;  //是否是第一次显示实名认证弹窗


    /**
     * The first null check skips the lock once the instance exists, and the second keeps two
     * racing threads from each creating one.
     */
    public static RealNameDialog getInstance() {
        if (instance == null) {
            synchronized (RealNameDialog.class) {
                if (instance == null) {
                    instance = new RealNameDialog();
                }
            }
        }
        return instance;
    }


    /**
     * 登录信息展示
     */
    private void showDialog() {
        // The dialog's base context is compared with mActivity, so a dialog already showing on the
        // same activity is kept, while one built for another activity leads to a new dialog for
        // mActivity.
        if (dialog != null && dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == mActivity) {
            return;
        }
        // Non-cancelable, so the back key does not close it; it closes only through the close
        // icon, exit, or a successful verification.
        dialog = new Dialog(mActivity, R.style.real_name_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_login);
        dialog.setCancelable(false);
        dialog.show();

        ivClose = dialog.findViewById(R.id.login_close);
        toReg = dialog.findViewById(R.id.login_register);
        mRealName = dialog.findViewById(R.id.login_et1);
        btnLogin = dialog.findViewById(R.id.login_btn);
        mIdNumber = dialog.findViewById(R.id.login_et2);
        mUserAgreement = dialog.findViewById(R.id.user_agreement);
        toExit = dialog.findViewById(R.id.exit_game);
        // All five views route to this object's onClick, which tells them apart by view id.
        toExit.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        toReg.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        mUserAgreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.login_btn) {
            // Both checks read the fields directly and stop with a toast at the first failure, so
            // nothing is stored or sent for invalid input.
            if (!TextChangedListener.rexCheckRealName(mRealName.getText().toString())) {
                Toast.makeText(mActivity, "姓名不合法", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!TextChangedListener.isIDNumber(mIdNumber.getText().toString())) {
                Toast.makeText(mActivity, "身份证有误", Toast.LENGTH_SHORT).show();
                return;
            }
            // The values go into UserInfoBean first, and the URL below reads them back from there.
            UserInfoBean.getInstance().setRealName(mRealName.getText().toString());
            UserInfoBean.getInstance().setNameId(mIdNumber.getText().toString());

            // The host comes from the "realname.server" system property, with a fixed default; the
            // name, ID number and the two fixed keys fill %1 to %4, and "_0" ends the uk
            // parameter.
            String url = String.format(System.getProperty("realname.server", "https://sdk.realname-api.example") + "/sdk/open/api/post/Check/idCard?n=%1$s&id=%2$s&uk=%3$s_%4$s_0",
                    UserInfoBean.getInstance().getRealName(), UserInfoBean.getInstance().getNameId(), "YOUR_CP_ID",
                    "YOUR_APP_ID");

            //开始访问  true实名认证成功
            RealNameOkHttpUtils.getInstance().postRegisterHttp(url,
                    new RealNameOkHttpUtils.NetworkCallback() {
                        @Override
                        public void onGetSuccess(final boolean isVerificationSuccess, final String message, boolean isCallback) {
                            // The callback is invoked from OkHttp's worker thread, so all dialog,
                            // toast and preference work is posted to the UI thread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The verified flag is written before the age check, so a
                                    // verified minor stays verified; a false result only shows the
                                    // server message and keeps the dialog open for another try.
                                    if (isVerificationSuccess) {
                                        //底层保存数据
                                        SharedPreferences.Editor editor = mSp.edit();
                                        editor.putString("isRealNameSuccess", "true");
                                        editor.commit();
                                        //验证年龄
                                        int ageResult = IdNOToAge(mIdNumber.getText().toString());
                                        if (ageResult >= 18) {
                                            //实名认证成功，玩家已成年
                                            dialog.dismiss();
                                            if (isFirstShowDialog) {
                                                Toast.makeText(mActivity, "实名认证成功，玩家已成年", Toast.LENGTH_SHORT).show();
                                                isFirstShowDialog = false;
                                            }
                                            //底层保存数据
                                            SharedPreferences.Editor editor1 = mSp.edit();
                                            editor1.putString("isAdult", "true");
                                            editor1.commit();
                                        } else {
                                            Log.i("ysw222", "玩家未成年");
                                            if (isFirstShowDialog) {
                                                Toast.makeText(mActivity, "实名认证成功，玩家未成年", Toast.LENGTH_SHORT).show();
                                                isFirstShowDialog = false;
                                            }
                                            //未成年玩家进入防沉迷检查
                                            checkIsCanPlay();
                                            //底层保存数据
                                            SharedPreferences.Editor editor1 = mSp.edit();
                                            editor1.putString("isAdult", "false");
                                            editor1.commit();
                                            //关闭弹窗
                                            dialog.dismiss();
                                        }
                                    } else {
                                        //实名认证失败
                                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onGetFail(Exception exception) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reached for network failures and for responses whose JSON
                                    // lacks code or message.
                                    Toast.makeText(mActivity, "注册异常，请稍后再试", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
        } else if (id == R.id.login_close) {
            // Closing only dismisses the dialog; the next heartbeat shows it again if the stored
            // flags still require it.
            dialog.dismiss();
        } else if (id == R.id.user_agreement) {
            showUserAgreement();
        } else if (id == R.id.exit_game) {
            // Finishing the activity also makes the timer task cancel itself on its next run,
            // because it checks isFinishing.
            mActivity.finish();
        }
    }

    /**
     * 展示用户协议弹窗
     */
    private void showUserAgreement() {
        // Kept in a local variable, not in dialog, so showDialog's reuse check is unaffected; its
        // close button has its own listener, so onClick never sees it.
        final Dialog userAgreementDialog = new Dialog(mActivity,  R.style.real_name_dialog);
        userAgreementDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        userAgreementDialog.setContentView(R.layout.dialog_user_agreement);
        userAgreementDialog.setCancelable(false);
        userAgreementDialog.show();

        userAgreementDialog.findViewById(R.id.login_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userAgreementDialog.dismiss();
            }
        });
    }

    /**
     * An 18-character ID gives the birth date from characters 6 to 13 as yyyyMMdd; any other
     * length is read as the 15-character form, where characters 6 to 11 are yyMMdd and "19" is
     * prefixed.
     */
    private int IdNOToAge(String IdNO) {
        int length = IdNO.length();
        String birthDate = "";
        int age = 0;
        if (length == 18) {
            //截取18位身份证的出生日期
            birthDate = IdNO.substring(6, 14);
        } else {
            //15位身份证的出生年份只有后两位，均为19xx年
            birthDate = "19" + IdNO.substring(6, 12);
        }
        //用当前日期减去出生日期，满一年才加一岁
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        // Both dates become yyyyMMdd integers, and integer division by 10000 counts only full
        // years: if today is one day short of the 18th birthday, the difference is 179999, giving
        // 17.
        age = (Integer.parseInt(df.format(new Date())) - Integer.parseInt(birthDate)) / 10000;
        return age;
    }

    /**
     * 判断是否需要实名认证
     *
     * @param sp
     * @return true 未实名认证 false 已经实名认证
     */
    public boolean isNeedRealName(SharedPreferences sp) {
        // The shared OkHttp client is rebuilt on every call, and realNameCheck calls this method
        // on every heartbeat.
        RealNameOkHttpUtils.getInstance().initOkHttpClient();
        // Storing sp here is what lets the verification callback in onClick write its flags.
        this.mSp = sp;
        boolean isNeedRealName;
        //底层保存信息  实名认证
        String isRealNameSuccess = sp.getString("isRealNameSuccess", "false");
        // A missing key defaults to "false", so a first run counts as unverified.
        if (!isRealNameSuccess.equals("true")) {
            //玩家没有实名认证过
            isNeedRealName = true;
        } else {
            //玩家已经实名认证过
            isNeedRealName = false;
        }
        return isNeedRealName;
    }

    /**
     * 返回玩家是否成年
     */
    public boolean isAdult(SharedPreferences sp) {
        boolean adult;
        //底层保存信息  实名认证
        this.mSp = sp;
        // Any stored value other than "true", including a missing key, counts as not adult.
        String isAdult = sp.getString("isAdult", "false");
        if (!isAdult.equals("true")) {
            //玩家未成年
            adult = false;
        } else {
            //玩家已成年
            adult = true;
        }
        return adult;
    }

    /**
     * 10分钟心跳实名认证
     *
     * @param activity
     * @param appID
     */
    public void heartBeatRealName(Activity activity, String appID) {
        mActivity = activity;
        mAppId = appID;
        // The no-argument Handler binds to the calling thread's Looper, so this method must run on
        // a looper thread, and realNameCheck then runs there.
        handler_realname = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                realNameCheck();
            }
        };
        // Cancelling the earlier timer keeps repeated calls from leaving several heartbeats
        // running.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread; the timer stops itself once the activity is finishing
                // instead of posting to a closing screen.
                if (mActivity.isFinishing()) {
                    timer.cancel();
                    return;
                }
                Message message = new Message();
                handler_realname.sendMessage(message);
            }
        };
        // A delay of 0 makes the first check run at once, then every 600000 ms.
        timer.schedule(task, 0L, HEARTBEAT_TIME_REALNAME);
    }

    /**
     * 实名验证
     */
    private void realNameCheck() {
        // Only these two app IDs are checked; for any other ID the heartbeat does nothing.
        if (mAppId.equals("9563") || mAppId.equals("9594")) {
            //底层保存信息  实名认证 防沉迷
            SharedPreferences sp = mActivity.getSharedPreferences("infoRealName", Context.MODE_PRIVATE);
            // Calling this also stores sp in mSp and rebuilds the HTTP client.
            boolean needRealName = isNeedRealName(sp);
            if (needRealName) {
                //玩家没有实名认证过
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                });
            } else {
                Log.i("ysw", "玩家已经实名认证过");
                //玩家已经实名认证过
                boolean adult = isAdult(sp);
                //判断是否防沉迷通过
                if (!adult) {
                    Log.i("ysw", "玩家未成年");
                    showDialog();
                }
            }
        }
    }

    //防沉迷入口
    private void checkIsCanPlay() {
        try {
            // The class and its checkIsCanPlay(Activity) method are found by name, created with
            // the no-argument constructor and invoked with mActivity.
            Class<?> protectChildrenClass = Class.forName("com.xstargame.sdk.ProtectChildren");
            Method target = protectChildrenClass.getMethod("checkIsCanPlay", Activity.class);
            Object obj = protectChildrenClass.newInstance();
            target.invoke(obj, mActivity);
        } catch (Exception ex) {
            // Any failure, including the class being absent, is swallowed, so verification goes on
            // without this check.
            return;
        }
    }
}
