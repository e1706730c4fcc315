/*
 * Collects the app's manifest meta-data entries whose keys start with "Beldelin." into one
 * process-wide bundle, keyed without the prefix. It also builds API endpoints from some of them.
 * Beldelin.init calls load, and until then getConfValue returns "" for every key. load also copies
 * pid and track_url into the BeldelinUser preferences.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import center.helps.sdk.android.common.CommonUtil;

import java.io.IOException;
import java.net.URL;

/**
 * 平台设置：清单中以"Beldelin."开头的meta-data
 */
public class BeldelinConf {

    private static final String PREFIX = "Beldelin.";
    /**
     * Created eagerly and shared. A second load adds or overwrites keys but never clears ones
     * already loaded.
     */
    private static final BeldelinConf conf = new BeldelinConf();
    private final Bundle values = new Bundle();

    private BeldelinConf() {
    }

    public static BeldelinConf getConf() {
        return conf;
    }

    /**
     * 读入设置，并把产品编号与统计地址存入BeldelinUser供track使用
     */
    void load(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    if (key.startsWith(PREFIX)) {
                        // Values of any type are stored as text; for example, Beldelin.pid holding
                        // the integer 1001 becomes pid="1001".
                        values.putString(key.substring(PREFIX.length()), String.valueOf(metaData.get(key)));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged; the bundle keeps what it had, and the preference
            // write below still runs.
            CommonUtil.logd("BeldelinConf", e.getMessage());
        }
        // Runs even when nothing was loaded, storing "" for pid and track_url.
        context.getSharedPreferences("BeldelinUser", Context.MODE_PRIVATE).edit()
                .putString("pid", getConfValue("pid"))
                .putString("track_url", getConfValue("track_url"))
                .apply();
    }

    /**
     * 未设置时为空字符串
     */
    public static String getConfValue(String key) {
        return conf.values.getString(key, "");
    }

    public Api getPushReportApi() {
        return new Api(getConfValue("push_report_api"));
    }

    public Api getNoticeApi() {
        return new Api(getConfValue("notice_api"));
    }

    public Api getPushInitApi() {
        return new Api(getConfValue("push_init_api"));
    }

    /**
     * 接口地址；基础地址已带"?"，后缀以"&"开头
     */
    public static final class Api {
        private final String base;

        Api(String base) {
            this.base = base;
        }

        public String buildUrl(String suffix) throws IOException {
            // The base and suffix are simply concatenated, and URL only checks the result; for
            // example, "base?x=1" plus "&y=2" gives "base?x=1&y=2". An unset base leaves just the
            // suffix, and without a protocol this throws MalformedURLException, which is an
            // IOException.
            return new URL(base + suffix).toString();
        }
    }
}
