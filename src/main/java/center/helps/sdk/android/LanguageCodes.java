/*
 * Maps a language code to one the platform supports. Each supported code maps to itself, a set of
 * aliases and related languages map to a supported code, and anything else becomes "en".
 */
package center.helps.sdk.android;

import java.util.HashMap;

/**
 * 平台支持的语言代码
 */
final class LanguageCodes {

    private static HashMap<String, String> codeMap;

	/* 平台支持的语言，系统拟合 */

    static {
        codeMap = new HashMap<>();
        String[] supported = "ar,de,es,fr,id,it,ja,ko,nl,pl,pt,ru,th,tr,vi,zh-cn,zh-tw".split(",");
        // Identity entries, so "ja" stays "ja" and "zh-cn" stays "zh-cn".
        for (String s : supported) codeMap.put(s, s);
        // Aliases and fallbacks, e.g. "kr" gives "ko" and "uk" gives "ru"; a bare "zh" is treated
        // as "zh-tw".
        codeMap.put("vn", "vi");
        codeMap.put("zh", "zh-tw");
        codeMap.put("tw", "zh-tw");
        codeMap.put("cn", "zh-cn");
        codeMap.put("gl", "pt");
        codeMap.put("kr", "ko");
        codeMap.put("jp", "ja");
        codeMap.put("la", "it");
        codeMap.put("jw", "id");
        codeMap.put("yi", "de");
        codeMap.put("el", "fr");
        codeMap.put("ht", "fr");
        codeMap.put("mg", "fr");
        codeMap.put("hy", "ru");
        codeMap.put("az", "ru");
        codeMap.put("be", "ru");
        codeMap.put("ka", "ru");
        codeMap.put("kk", "ru");
        codeMap.put("lv", "ru");
        codeMap.put("lt", "ru");
        codeMap.put("mn", "ru");
        codeMap.put("tg", "ru");
        codeMap.put("uk", "ru");
        codeMap.put("uz", "ru");
        codeMap.put("fa", "ar");
        codeMap.put("so", "ar");
        codeMap.put("su", "ar");
        codeMap.put("eu", "es");
        codeMap.put("ca", "es");
        codeMap.put("es", "es");
    }

    static String mapLanguage(String code) {
        // HashMap accepts a null key in containsKey, so null input also returns "en".
        return codeMap.containsKey(code) ? codeMap.get(code) : "en";
    }
}
