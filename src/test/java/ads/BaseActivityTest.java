/*
 * Robolectric test of loadBannerAd. A failed load must hide the container, and a successful one
 * must show it holding exactly one AdView. Idling the main looper lets queued main-thread work run
 * before each check.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

  /**
   * An empty subclass gives Robolectric a concrete activity class to build and set up.
   */
  public static class BannerActivity extends BaseActivity {
  }

  /**
   * Resets the static fill flag after each test, so the next test starts with it false, as this
   * test's first load expects.
   */
  @After public void noFill() {
    MobileAds.standInFill = false;
  }

  @Test public void bannerContainerHidesOnFailureAndShowsOnLoad() {
    BaseActivity activity = Robolectric.buildActivity(BannerActivity.class).setup().get();
    RelativeLayout container = new RelativeLayout(activity);
    activity.setContentView(container);

    activity.loadBannerAd(container);   // no fill
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.GONE, container.getVisibility());

    // Setting the flag to true before the second load makes that load the one expected to fill.
    MobileAds.standInFill = true;
    activity.loadBannerAd(container);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, container.getVisibility());
    // A second load replaces the ad view instead of adding another.
    assertEquals(1, container.getChildCount());
    // Checks that the single remaining child is the ad view itself.
    assertTrue(container.getChildAt(0) instanceof AdView);
  }
}
