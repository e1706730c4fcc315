/*
 * Picks interface strings for the current language. Each getter indexes a three-entry array of
 * English, simplified and traditional Chinese with the result of variant().
 */
package com.beldelin.platform.android;

/**
 * 平台界面文字，随Beldelin.getLang()切换
 */
public class BeldelinLang {

    private static final BeldelinLang instance = new BeldelinLang();

    private BeldelinLang() {
    }

    public static BeldelinLang getInstance() {
        return instance;
    }

    /* 0 英文，1 简体，2 繁体 */
    private static int variant() {
        String lang = Beldelin.getLang();
        // The traditional forms are checked before the "zh" prefix because "zh-tw" also starts
        // with "zh". For example, "zh-tw" gives 2, "zh-cn" gives 1, and "en" or "" gives 0.
        if ("tw".equals(lang) || "zh-tw".equals(lang)) return 2;
        if (lang.startsWith("cn") || lang.startsWith("zh")) return 1;
        return 0;
    }

    public String userCode() {
        return new String[]{"Verification code", "验证码", "驗證碼"}[variant()];
    }

    public String readed() {
        return new String[]{"I have read and agree", "我已阅读并同意", "我已閱讀並同意"}[variant()];
    }
}
