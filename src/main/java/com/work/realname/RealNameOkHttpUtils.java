/*
 * Holds one shared OkHttpClient and sends the real-name request for RealNameDialog, reporting the
 * parsed result through NetworkCallback. getInstance lazily creates the instance and a default
 * client. initOkHttpClient replaces the static client with one that has timeouts and a disk cache.
 * postRegisterHttp queues an asynchronous GET, reads the JSON "code" and "message" fields, and
 * maps code "1" to a successful verification.
 */
package com.work.realname;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RealNameOkHttpUtils {

    private String BASE_URL = "https://download.realname-api.example/apk/raw/";

    private String BASE_URL2 = "https://sdk.realname-api.example/sdk/open/api/post/ApkAge/g?pk=YOUR_PACKAGE_KEY"; //后台访问路径

    private static volatile RealNameOkHttpUtils instance = null;
    /**
     * Static and shared by all callers; initOkHttpClient replaces it, and postRegisterHttp uses
     * whichever client is current when it runs.
     */
    private static OkHttpClient mOkHttpClient;         // 声明OkHttpClient

    JSONArray downLoadArray;
    String downLoad_address = "";

    private RealNameOkHttpUtils() {
    }

    public static RealNameOkHttpUtils getInstance() {
        // 单例模式保证只有一个OkhttpUtil实例
        if (mOkHttpClient == null && instance == null) {
            synchronized (RealNameOkHttpUtils.class) {
                if (mOkHttpClient == null) {
                    mOkHttpClient = new OkHttpClient();
                }
                if (instance == null) {
                    instance = new RealNameOkHttpUtils();
                }
            }
        }
        return instance;
    }

    public static void initOkHttpClient() {
        // 设置缓存路径
        File httpCacheDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cache");
        Cache cache = new Cache(httpCacheDirectory.getAbsoluteFile(), 10 * 1024 * 1024);

        // 创建OkHttpClient对象
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connecting may take up to 10 seconds, and each read or write up to 20, before OkHttp
        // fails the call and onFailure runs.
        builder.connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(cache);

        mOkHttpClient = builder.build();

    }

    /**
     * 网络访问
     *
     * @param url
     * @param networkCallback
     */
    public void postRegisterHttp(String url, final NetworkCallback networkCallback) {

        // Only URLs starting with "http" are sent; otherwise the method returns without calling
        // either callback.
        if (!url.isEmpty() && url.startsWith("http")) {
            Request request = new Request.Builder()
                    .url(url)
                    .header("Cache-Control", "no-store")
                    .method("GET", null)
                    .build();
            // enqueue returns at once, and both callbacks run on OkHttp's threads, not the UI
            // thread.
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    Log.i("ysw222", "上报失败");
                    networkCallback.onGetFail(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    //解析返回结果
                    String body = response.body().string();
                    Log.i("ysw222", "body:" + body);
                    JSONObject jsonObjs = null;
                    try {
                        jsonObjs = new JSONObject(body);
                        String code = jsonObjs.getString("code");
                        String msg = jsonObjs.getString("message");
                        // Only the string "1" counts as success; any other code reports failure
                        // with the server message, and isCallback is always false here.
                        if (code.equals("1")) {
                            networkCallback.onGetSuccess(true, msg,false);
                        } else {
                            networkCallback.onGetSuccess(false, msg,false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not JSON, or lacks "code" or "message", is reported as a
                        // failure.
                        networkCallback.onGetFail(e);
                    }
                }
            });
        }
    }

    public interface NetworkCallback {
        void onGetSuccess(boolean isVerificationSuccess, String msg,boolean isCallback);

        void onGetFail(Exception e);
    }

}
