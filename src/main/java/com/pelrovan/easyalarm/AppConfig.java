/*
 * Holds app-wide constants and the static context that initialize stores; initialize must run
 * before any code reads context, which stays null until then.
 */
package com.pelrovan.easyalarm;

import android.content.Context;

public class AppConfig {
    public static final String LAST_TIME_KEY = "SP_LAST_TIME";
    public static final String TIKTOK_URL = "https://tiktok.example";
    public static final String TWITTER_URL = "https://twitter.example";
    public static final String YOUTUBE_URL = "https://youtube.example";

    public static Context context;

    public static void initialize(Context appContext) {
        context = appContext;
    }
}
