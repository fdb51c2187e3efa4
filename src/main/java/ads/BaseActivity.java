/*
 * Base activity that keeps content clear of the system bars and shows an adaptive banner ad.
 * onCreate sets window flags according to the platform level. On newer platforms, setContentView
 * adds an insets listener to the content view. loadBannerAd fills a caller's container with an ad
 * view whose width comes from createAdSize, and the load result decides whether the container is
 * shown or hidden.
 */
package ads;

import com.EvvoTia.SuperpowerCamera.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import util.AppUtils;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 35 and up, the decor fits the system windows and draws opaque bar backgrounds
        // instead of a translucent status bar. Older levels only reset the system UI visibility
        // flags to zero.
        if (Build.VERSION.SDK_INT >= 35) {
            Window window = getWindow();
            WindowCompat.setDecorFitsSystemWindows(window, true);

            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Apply the window insets as padding to the content view
        if (Build.VERSION.SDK_INT >= 35) {
            View contentView = findViewById(android.R.id.content);
            // Left and right padding stay as set, top becomes the system-bar inset and bottom
            // becomes the keyboard inset, so with the keyboard hidden the bottom padding is 0.
            // Returning CONSUMED stops these insets from reaching child views.
            ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());

                v.setPadding(v.getPaddingLeft(), insets.top, v.getPaddingRight(), imeInsets.bottom);
                return WindowInsetsCompat.CONSUMED;
            });
        }
    }

    /**
     * Converts the default display's width from pixels to density-independent pixels, which the
     * anchored adaptive size expects. For example, 1080 px at density 2.75 gives 392.7, truncated
     * to 392.
     */
    private AdSize createAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        // now we will calculate ad size for specific ad width
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public void loadBannerAd(final RelativeLayout container) {
        // When ads should not be shown, the container is hidden and nothing is requested.
        if (AppUtils.shouldShowAds(this)) {
            BaseAdView adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            // Clearing the container first means repeated calls leave a single ad view in it
            // instead of stacking them.
            container.removeAllViews();
            container.addView(adView);
            // The ad view's size has to be set before loadAd is called.
            adView.setAdSize(createAdSize(BaseActivity.this));

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // The container becomes visible only from onAdLoaded and collapses from onAdFailedToLoad; the other callbacks
            // only log.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e("ADSTAG", "Banner onAdLoaded()");
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.e("ADSTAG", "Banner onAdFailedToLoad()" + loadAdError.getCode());
                    container.setVisibility(View.GONE);
                }

                @Override
                public void onAdClosed() {
                    Log.e("ADSTAG", "Banner onAdClosed()");
                }

                @Override
                public void onAdOpened() {
                    Log.e("ADSTAG", "Banner onAdOpened()");
                }
            });
        } else {
            container.setVisibility(View.GONE);
        }
    }
}
