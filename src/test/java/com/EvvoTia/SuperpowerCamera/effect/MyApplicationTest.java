package com.EvvoTia.SuperpowerCamera.effect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import androidx.test.core.app.ApplicationProvider;
import com.google.android.gms.ads.MobileAds;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

  /**
   * The flag is static and outlives this test in the same JVM, so it is put back to false for the
   * next test.
   */
  @After public void noFill() {
    MobileAds.standInFill = false;
  }

  @Test public void appOpenAdShowsOnceIgnoresCallsWhileShowingAndReloadsAfterDismissal() {
    MyApplication app = ApplicationProvider.getApplicationContext();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    MobileAds.standInFill = true;   // the foreground's own load (during setup) found no fill
    // done[0] counts calls to the first caller's listeners. done[1] counts calls to the listener
    // passed while an ad is showing, which must stay at zero.
    int[] done = new int[2];

    // None ready: the listener is called at once and a load starts.
    app.showAdIfAvailable(activity, () -> done[0]++);
    assertEquals(1, done[0]);
    // Runs the load the call above started, so the next call finds an ad ready.
    shadowOf(Looper.getMainLooper()).idle();

    // Loaded: the ad shows; the listener waits for its dismissal.
    app.showAdIfAvailable(activity, () -> done[0]++);
    // While it shows, a second call does nothing, not even call its listener.
    app.showAdIfAvailable(activity, () -> done[1]++);
    assertEquals(1, done[0]);
    shadowOf(Looper.getMainLooper()).idle();   // shown, dismissed, next ad loaded
    assertEquals(2, done[0]);
    assertEquals(0, done[1]);

    // The dismissal reloaded: the next call shows a fresh ad instead of going straight on.
    app.showAdIfAvailable(activity, () -> done[0]++);
    assertEquals(2, done[0]);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(3, done[0]);
  }

  @Test public void comingToTheForegroundLoadsAnAppOpenAd() {
    MobileAds.standInFill = true;
    MyApplication app = ApplicationProvider.getApplicationContext();
    // ON_START reaches onMoveToForeground through MyApplication_LifecycleAdapter: none ready, so it loads one.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Runs the load started on ON_START. Without it no ad is ready, and the listener would be
    // called at once.
    shadowOf(Looper.getMainLooper()).idle();
    int[] done = new int[1];
    app.showAdIfAvailable(activity, () -> done[0]++);
    assertEquals("the loaded ad shows first", 0, done[0]);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, done[0]);
  }
}
