/*
 * Shows a full-screen app-open ad from the Mobile Ads SDK when the whole app returns to the
 * foreground, hosted by the activity most recently started. The Application registers itself for
 * activity callbacks, which track that activity, and as a process lifecycle observer, whose
 * ON_START hands that activity to the inner manager. The manager holds one loaded ad plus a
 * loading flag and a showing flag. A show attempt either displays the ad or, when none is ready,
 * reports completion at once and starts a load. After an ad is dismissed or fails to show, it is
 * dropped and the next one is loaded, so no ad object is shown twice.
 */
package com.EvvoTia.SuperpowerCamera.effect;

import com.EvvoTia.SuperpowerCamera.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.MobileAds;

import java.util.Date;

public class MyApplication extends Application implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Created in onCreate, and every other member reads it, so it is null before then.
     */
    private AppOpenAdManager appOpenAdManager;
    /**
     * The last activity started while no ad was showing; null until the first onActivityStarted.
     */
    private Activity currentActivity;

    /**
     * Callback that showAd calls once the caller may go on: at once when no ad is ready, otherwise
     * after the ad closes or fails to show.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    private class AppOpenAdManager {
        private AppOpenAd appOpenAd;
        /**
         * True between the load request and its callback, so a second request cannot start
         * meanwhile.
         */
        private boolean isLoadingAd;
        private boolean isShowingAd;
        /**
         * Epoch milliseconds of the last successful load, read by the expiry check.
         */
        private long loadTime;

        public AppOpenAdManager() {
            this.appOpenAd = null;
            this.isLoadingAd = false;
            this.isShowingAd = false;
            this.loadTime = 0L;
        }

        private boolean isAdAvailable() {
            // An ad counts as ready only if it loaded within the last 4 hours. An older ad is
            // treated like none, so loadAd fetches a replacement.
            return this.appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4L);
        }

        /**
         * Uses a listener that ignores completion, for foreground returns where nothing waits on
         * the ad.
         */
        private void showAdIfAvailable(Activity activity) {
            showAd(activity, new OnShowAdCompleteListener() {
                @Override
                public void onShowAdComplete() {
                }
            });
        }

        private void showAd(final Activity activity, final OnShowAdCompleteListener onShowAdCompleteListener) {
            // A call made while the ad is on screen does nothing, and its listener is never
            // called.
            if (this.isShowingAd) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.");
            } else if (!isAdAvailable()) {
                Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
                // Reported before the load starts, so the caller is not held up by the network
                // request.
                onShowAdCompleteListener.onShowAdComplete();
                loadAd(activity);
            } else {
                Log.d("AppOpenAdManager", "Will show ad.");
                this.appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Dropping the shown ad makes isAdAvailable false, so the loadAd below
                        // fetches a new ad instead of returning early.
                        AppOpenAdManager.this.appOpenAd = null;
                        AppOpenAdManager.this.isShowingAd = false;
                        Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");
                        onShowAdCompleteListener.onShowAdComplete();
                        AppOpenAdManager.this.loadAd(activity);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        AppOpenAdManager.this.appOpenAd = null;
                        AppOpenAdManager.this.isShowingAd = false;
                        Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + error.getMessage());
                        onShowAdCompleteListener.onShowAdComplete();
                        AppOpenAdManager.this.loadAd(activity);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
                    }
                });
                // Set before show() so that an activity started for the ad does not replace
                // currentActivity in onActivityStarted.
                this.isShowingAd = true;
                this.appOpenAd.show(activity);
            }
        }

        private boolean wasLoadTimeLessThanNHoursAgo(long hours) {
            // Compares elapsed milliseconds with hours * 3,600,000. For 4 hours the limit is
            // 14,400,000 ms, so an ad loaded 3 h 59 min ago passes and one loaded exactly 4 h ago
            // does not.
            return new Date().getTime() - this.loadTime < hours * 3600000;
        }

        /**
         * Starts at most one request at a time, and none while a fresh ad is held. A failed load
         * only clears the flag, so the next show attempt tries again.
         */
        public void loadAd(Context context) {
            if (this.isLoadingAd || isAdAvailable()) {
                return;
            }
            this.isLoadingAd = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            AppOpenAd.load(context, MyApplication.this.getString(R.string.open_ad_unit_id), adRequest, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    AppOpenAdManager.this.isLoadingAd = false;
                    Log.d("AppOpenAdManager", "onAdFailedToLoad: " + error.getMessage());
                }

                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    AppOpenAdManager.this.appOpenAd = ad;
                    AppOpenAdManager.this.isLoadingAd = false;
                    // Stamped when the ad arrives, not when it was requested, so the 4-hour window
                    // starts on arrival.
                    AppOpenAdManager.this.loadTime = new Date().getTime();
                    Log.d("AppOpenAdManager", "onAdLoaded.");
                }
            });
        }
    }

    /**
     * Entry point for callers that need to know when to go on; it goes straight to showAd, which
     * may also start a load.
     */
    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
        this.appOpenAdManager.showAd(activity, onShowAdCompleteListener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (this.appOpenAdManager.isShowingAd) {
            return;
        }
        this.currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered first, so onActivityStarted can track activities from the very first one.
        registerActivityLifecycleCallbacks(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });
        // The process-wide ON_START fires when the app as a whole comes to the foreground, not on
        // each switch between activities; it reaches onMoveToForeground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        this.appOpenAdManager = new AppOpenAdManager();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        // Nothing is loaded in onCreate, so the first foreground return finds no ad and only
        // starts the first load.
        this.appOpenAdManager.showAdIfAvailable(this.currentActivity);
    }
}
