// Stand-in for the ad service (Google Mobile Ads SDK, not served here): only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Stand-in switch for tests: true makes every load fill with an ad; otherwise loads answer "no fill". */
    public static boolean standInFill;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back synchronously, unlike the real SDK.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
