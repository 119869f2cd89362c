/*
 * A minimal game screen that drives the channel and real-name libraries in the order a game uses
 * them. onCreate initialises the channel singleton, starts the SDK, reports creation and user
 * consent, logs in, and starts the real-name heartbeat. It then shows a single button that buys
 * one product. Back presses and destruction are handed to the channel.
 */
import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.work.realname.RealNameDialog;

import pay.com.sns.myapplication.ChannelUtil;
import pay.com.sns.myapplication.Pay;
import pay.com.sns.myapplication.PayInterface;

/**
 * A game's Activity, calling the library as a game does.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init must run before any getInstance call, because ChannelUtilInitTest expects
        // getInstance to throw IllegalStateException until Init has run.
        ChannelUtil.Init();
        ChannelUtil.getInstance().initSdk(this, "2882303761517000000", "5571700000000");
        ChannelUtil.getInstance().doCreate(this);
        ChannelUtil.getInstance().doUserAgreed(this);
        ChannelUtil.getInstance().login(this);
        RealNameDialog.getInstance().heartBeatRealName(this, "9563");

        Button buy = new Button(this);
        buy.setText("购买 60 金币");
        // Index 0 selects "gold_60" from the array. ChannelUtilTest shows that the index picks the
        // product, and that an empty entry at that index reports fail without reaching the SDK.
        buy.setOnClickListener(v -> new Pay(new String[]{"gold_60"}, new PayInterface() {
            public void success() {
                toast("支付成功");
            }

            public void fail() {
                toast("支付失败");
            }

            public void cancel() {
                toast("支付已取消");
            }
        }).pay(this, 0));
        setContentView(buy);
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the channel's exit flow decides whether to close.
        // ChannelUtilTest shows that only exit code 10001 finishes the activity and ends the
        // process.
        ChannelUtil.getInstance().doExit(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told first, while the activity has not yet been torn down by super.onDestroy.
        ChannelUtil.getInstance().doDestroy();
        super.onDestroy();
    }
}
