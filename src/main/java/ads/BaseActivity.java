package ads;

import J1.g_2;
import J1.h_2;
import J1.i_2;
import J1.k_2;
import J1.m_2;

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
        // On SDK 35 and above, fitting the decor to system windows and drawing the bar backgrounds
        // keeps content out from under the system bars.
        if (Build.VERSION.SDK_INT >= 35) {
            Window window = getWindow();
            WindowCompat.setDecorFitsSystemWindows(window, true);

            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else {
            // Older versions clear every system UI visibility flag, so no hidden-bar or fullscreen
            // mode carries over.
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Apply the window insets as padding to the content view
        if (Build.VERSION.SDK_INT >= 35) {
            View contentView = findViewById(android.R.id.content);
            ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, windowInsets) -> {
                Insets insets = windowInsets.f(WindowInsetsCompat.Type.d());
                Insets imeInsets = windowInsets.f(WindowInsetsCompat.Type.c());

                // Only top and bottom padding come from the two inset values; left and right keep
                // the padding the layout already set.
                v.setPadding(v.getPaddingLeft(), insets.b, v.getPaddingRight(), imeInsets.d);
                // Returning CONSUMED stops the insets from reaching child views, so they do not
                // pad a second time.
                return WindowInsetsCompat.CONSUMED;
            });
        }
    }

    private h_2 createAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts the width from pixels to dp. For example, 1080 px at density 2.625 gives 411,
        // because the cast truncates 411.4.
        int adWidth = (int) (widthPixels / density);
        // now we will calculate ad size for specific ad width
        return h_2.a(this, adWidth);
    }

    public void loadBannerAd(final RelativeLayout container) {
        // When ads are off, no ad view is created and the container stays hidden.
        if (AppUtils.shouldShowAds(this)) {
            k_2 adView = new i_2(this);
            adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            // Clearing first keeps a single ad view in the container when this is called again.
            container.removeAllViews();
            container.addView(adView);
            // The size is taken from the activity's current display width.
            adView.setAdSize(createAdSize(BaseActivity.this));

            g_2 adRequest = new g_2.a_2().g();
            adView.b(adRequest);
            // The container becomes visible only from n and collapses from h; the other callbacks
            // only log.
            adView.setAdListener(new J1.d_2() {
                @Override
                public void n() {
                    Log.e("ADSTAG", "Banner onAdLoaded()");
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void h(m_2 loadAdError) {
                    Log.e("ADSTAG", "Banner onAdFailedToLoad()" + loadAdError.a());
                    container.setVisibility(View.GONE);
                }

                @Override
                public void e() {
                    Log.e("ADSTAG", "Banner onAdClosed()");
                }

                @Override
                public void r() {
                    Log.e("ADSTAG", "Banner onAdOpened()");
                }
            });
        } else {
            container.setVisibility(View.GONE);
        }
    }
}
