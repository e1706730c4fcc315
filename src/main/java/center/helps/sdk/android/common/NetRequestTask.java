/*
 * Runs one NetData request off the main thread. It merges the argument bundles, lets the request
 * adjust its parameters through onInitParam and loads the data. It then posts onComplete, with the
 * stored code, message and data, to the main looper.
 */
package center.helps.sdk.android.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * 在线程池中执行一次请求，结果交回主线程
 */
final class NetRequestTask implements Runnable {

    /**
     * A single Handler shared by every task and bound to the main looper, so results reach the UI
     * thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    final NetData netData;
    final Bundle[] aps;

    NetRequestTask(NetData netData, Bundle[] aps) {
        this.netData = netData;
        this.aps = aps;
    }

    @Override
    public void run() {
        // The bundles are merged into one that is never null, because a POST reads its keys.
        Bundle params = new Bundle();
        // Later bundles overwrite keys from earlier ones and null entries are skipped; for
        // example, {a=1} then {a=2} gives a=2.
        for (Bundle b : aps) {
            if (b != null) params.putAll(b);
        }
        netData.onInitParam(netData.url, params);
        NetData.loadData(netData);
        handler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                netData.onComplete(netData.retCode, netData.retMsg, netData.data);
            }
        });
    }
}
