/*
 * Launches the app through the package's launcher intent and checks what the splash screen does
 * next. The main looper's fake clock is advanced by hand, so the assertions pin down when the
 * splash starts WellcomeActivity and finishes. One test follows the default path, where a delay
 * passes and then the Start button opens HomeSuperpowerActivity. The other clears the static
 * ConsentInformation.standInCanRequestAds flag and expects Welcome at once, with no delayed step
 * later.
 */
package com.EvvoTia.SuperpowerCamera.effect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import androidx.test.core.app.ApplicationProvider;
import com.EvvoTia.SuperpowerCamera.R;
import com.google.android.ump.ConsentInformation;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashSuperpowerActivitySaOpenAdTest {

  /**
   * The flag is static, so it outlives a test in the same JVM; resetting it after each test keeps
   * the false value set by the second test from leaking into the others.
   */
  @After public void grantConsent() {
    ConsentInformation.standInCanRequestAds = true;
  }

  private static Activity launchApp() {
    Context context = ApplicationProvider.getApplicationContext();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // Fails early if the manifest's launcher stops pointing at the splash; setup() then drives
    // create, start and resume with the real launch intent.
    assertEquals(SplashSuperpowerActivitySaOpenAd.class.getName(), launch.getComponent().getClassName());
    return Robolectric.buildActivity(SplashSuperpowerActivitySaOpenAd.class, launch).setup().get();
  }

  private static void idleFor(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @Test public void launcherOpensWelcomeAfterTheDelayAndStartOpensHome() {
    Activity splash = launchApp();
    // 5400 ms then 200 ms more brackets the delay: nothing has started at 5.4 s, and Welcome has
    // started by 5.6 s.
    idleFor(5400);
    assertNull("the splash waits 5.5 s for the app-open ad", shadowOf(splash).getNextStartedActivity());
    idleFor(200);
    // No ad is ready (the stand-in has no fill), so the app-open step goes straight on.
    Intent welcome = shadowOf(splash).getNextStartedActivity();
    assertEquals(WellcomeActivity.class.getName(), welcome.getComponent().getClassName());
    assertTrue(splash.isFinishing());

    // Builds Welcome from the captured intent, so it sees exactly what the splash sent.
    Activity screen = Robolectric.buildActivity(WellcomeActivity.class, welcome).setup().get();
    screen.findViewById(R.id.btnStart).performClick();
    assertEquals(HomeSuperpowerActivity.class.getName(),
        shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
  }

  @Test public void adsNotRequestableGoStraightOnWithoutTheDelayedAd() {
    ConsentInformation.standInCanRequestAds = false;
    Activity splash = launchApp();
    // idle() runs only tasks already due and does not move the clock, so finding Welcome here
    // proves the splash did not wait for the delay.
    shadowOf(Looper.getMainLooper()).idle();   // the consent update answers
    assertEquals(WellcomeActivity.class.getName(),
        shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    assertTrue(splash.isFinishing());
    // Moving 6 s ahead takes the clock past the 5.5 s mark, to show no second start was queued.
    idleFor(6000);
    assertNull("no delayed ad step runs", shadowOf(splash).getNextStartedActivity());
  }
}
