/*
 * Splash screen that gathers ad consent through AdManager before leaving for WellcomeActivity.
 * When ads may be requested, it initializes Mobile Ads, waits 5.5 seconds, and lets MyApplication
 * show an app-open ad. Only when that ad completes does it move on; if ads are not allowed, it
 * moves on at once. adRequested makes initialization happen once, although both onCreate and the
 * consent callback call loadAds.
 */
package com.EvvoTia.SuperpowerCamera.effect.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import consent.AdManager;

import com.EvvoTia.SuperpowerCamera.R;
import com.EvvoTia.SuperpowerCamera.effect.MyApplication;
import com.google.android.gms.ads.MobileAds;

import java.util.concurrent.atomic.AtomicBoolean;

public class SplashSuperpowerActivitySaOpenAd extends AppCompatActivity {

    /**
     * getAndSet lets only the first caller of loadAds through; later calls return at once.
     */
    private final AtomicBoolean adRequested = new AtomicBoolean(false);
    private AdManager adManager;

    private void loadAds() {
        if (adRequested.getAndSet(true)) return;
        // The 5.5 second delay starts only after Mobile Ads initialization completes.
        MobileAds.initialize(this, initializationStatus -> scheduleWelcome());
    }

    private void scheduleWelcome() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Application app = getApplication();
                // Without MyApplication there is no ad to show, so the welcome screen opens
                // directly.
                if (!(app instanceof MyApplication)) {
                    openWelcome();
                    return;
                }
                MyApplication myApplication = (MyApplication) app;
                myApplication.showAdIfAvailable(SplashSuperpowerActivitySaOpenAd.this, new MyApplication.OnShowAdCompleteListener() {
                    @Override
                    public void onShowAdComplete() {
                        openWelcome();
                    }
                });
            }
        }, 5500L);
    }

    private void openWelcome() {
        startActivity(new Intent(SplashSuperpowerActivitySaOpenAd.this, WellcomeActivity.class));
        // Finishing removes the splash from the back stack.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        adManager = AdManager.getInstance(getApplicationContext());

        adManager.gatherConsent(
                this,
                formError -> {
                    if (formError != null) {
                        Log.w("MyActivity", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                    }

                    // The consent outcome decides the path: load ads, or go straight to the
                    // welcome screen.
                    if (adManager.canRequestAds()) {
                        loadAds();
                    } else {
                        openWelcome();
                    }

                    if (adManager.isPrivacyOptionsRequired()) {
                        invalidateOptionsMenu();
                    }
                });

        // Checked without waiting for the consent callback, so a state that already allows ads
        // starts loading at once; adRequested keeps the callback from starting it again.
        if (adManager.canRequestAds()) {
            loadAds();
        }
    }
}
