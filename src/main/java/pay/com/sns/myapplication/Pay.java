/*
 * Starts a one-item SDK purchase for a product code picked by index and reports the result through
 * PayInterface. The constructor fixes the product-code array and the listener. Each pay() call
 * stores the activity and index in fields, sends a fresh random UUID as the order id, and maps the
 * SDK's result code to success, cancel or fail.
 */
package pay.com.sns.myapplication;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class Pay {
    private int myNum;
    private Activity myActivity;
    private int payChoice;
    private String[] payName;
    private PayInterface payInterface;


    public Pay(String[] payName, PayInterface payInterface) {
        this.payName = payName;
        this.payInterface = payInterface;
    }

    public void pay(Activity activity, int num) {
        this.myActivity = activity;
        this.myNum = num;
        // An empty product code fails at once without calling the SDK. An index outside the array
        // throws, for example num 3 with three names.
        if ("".equals(payName[myNum])) {
            payInterface.fail();
            return;
        }
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(UUID.randomUUID().toString());

        miBuyInfo.setProductCode(payName[this.myNum]);
        miBuyInfo.setCount(1);
        MiCommplatform.getInstance().miUniPay(myActivity, miBuyInfo, new OnPayProcessListener() {

            @Override
            public void finishPayProcess(int code) {
                // Code -18006 calls no listener method, so the caller hears nothing for that
                // attempt. Unlisted codes count as failure.
                switch (code) {
                    case 0:
                        payInterface.success();
                        break;
                    case -18004:
                        payInterface.cancel();
                        break;
                    case -18003:
                        payInterface.fail();
                        break;
                    case -18005:
                        // 已支付过，按成功处理
                        payInterface.success();
                        break;
                    case -18006:
                        // 支付操作正在进行中
                        break;
                    default:
                        payInterface.fail();
                        break;
                }
            }
        });
    }

}
