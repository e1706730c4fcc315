/*
 * Base for asynchronous HTTP requests whose JSON reply carries retcode, retmsg and data fields.
 * get or post submits a NetRequestTask to a shared fixed thread pool and returns at once. loadData
 * fetches the url and fills retCode, retMsg and data for the getters. Subclasses implement
 * onComplete to receive the result.
 */
package center.helps.sdk.android.common;

import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 网络请求引导类
 *
 * @param <Data> 回调结果类型
 */
public abstract class NetData<Data> {

    /**
     * The pool has twice as many threads as processors and is shared by all requests.
     */
    private static final int threadCount = Runtime.getRuntime().availableProcessors() << 1;
    private static final ExecutorService executor = Executors.newFixedThreadPool(threadCount);

    /* 请求地址 */
    String url;
    /* 请求方法 */
    String method;
    /* 请求参数 */
    Bundle params;
    /* 返回数据 */
    Data data;
    /* 返回数据错误信息 */
    String retMsg;
    /* 返回数据错误码 */
    int retCode;

	{
        // Defaults set before the constructor runs: GET, and retCode -1 until a response is
        // parsed.
        this.method = "GET";
        this.retCode = -1;
        this.retMsg = "";
    }

    protected NetData(String url) {
        this.url = url;
    }

    /* 执行请求并解析返回的JSON */
    static void loadData(NetData netData) {
        try {
            JSONObject object = CommonUtil.parseJson(CommonUtil.openUrl(netData.url, netData.method, netData.params, ""));
            netData.retCode = object.getInt("retcode");
            netData.retMsg = object.getString("retmsg");
            // data is kept only when retcode is 0; otherwise it keeps its earlier value.
            if (netData.retCode == 0) {
                netData.data = object.opt("data");
            }
        } catch (Exception e) {
            // Any failure, network or JSON, leaves retCode at its earlier value and puts the
            // exception message in retMsg. That value is -1 unless retcode was already read.
            netData.retMsg = e.getMessage();
            CommonUtil.logd("helps.NetData", ":Parse Json error:" + e.getMessage());
        }
    }

    protected void onInitParam(String url, Bundle params) {
        this.url = url;
        this.params = params;
    }

    protected abstract void onComplete(int retCode, String retMsg, Data data);

    public NetData get(Bundle... aps) {
        // Returns at once; the request runs on the pool.
        executor.submit(new NetRequestTask(this, aps));
        return this;
    }

    public NetData post(Bundle... aps) {
        // Only the method changes; the rest follows the same path as get.
        this.method = "POST";
        return get(aps);
    }

    public Data getData() {
        return data;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public int getRetCode() {
        return retCode;
    }
}
