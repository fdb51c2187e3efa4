package com.EvvoTia.SuperpowerCamera.effect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not part of `mvn test` (name doesn't match *Test). `mvn -q test -Dtest=RunApp` starts the app's
 * launcher activity the way a launcher would, lets it run past the splash's delay, follows the
 * screen it opens (Robolectric only records started activities), prints its views and saves it.
 */
@RunWith(RobolectricTestRunner.class)

public class RunApp {
  @Test public void run() throws Exception {
    Context context = ApplicationProvider.getApplicationContext();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // Output path comes from -Dscreen and defaults to a file under target.
    String out = System.getProperty("screen", "target/screen.png");
    ActivityScenario<Activity> first = ActivityScenario.launch(launch);
    // The sleeps give real time to threads the paused main looper does not drive.
    for (int i = 0; i < 120; i++) {             // 6 s of app time: past the splash's 5.5 s delay
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(5);
    }
    Intent[] next = new Intent[1];
    // Robolectric records started activities but does not create them, so the screen the splash
    // asked for is read here and launched by hand.
    first.onActivity(a -> next[0] = shadowOf(a).getNextStartedActivity());
    // With null the launcher activity started nothing else, so its own screen is the one shown.
    try (ActivityScenario<Activity> scenario = next[0] == null ? first : ActivityScenario.launch(next[0])) {
      for (int i = 0; i < 20; i++) {            // ~1 s of app time: lets Glide & co. finish
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(50);
      }
      scenario.onActivity(activity -> {
        System.out.println("Started " + activity.getComponentName().flattenToShortString()
            + ", state " + scenario.getState());
        View decor = activity.getWindow().getDecorView();
        dump(decor, "  ");
        // The decor has no size if the window never laid out, and createBitmap throws on a zero
        // width or height.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        try (FileOutputStream f = new FileOutputStream(out)) {
          bmp.compress(Bitmap.CompressFormat.PNG, 100, f);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
        System.out.println("Screen saved to " + out);
      });
    }
  }

  /**
   * Prints the visible view tree depth first, two spaces deeper per level. TextViews add their
   * text in quotes.
   */
  private static void dump(View v, String indent) {
    String text = v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : "";
    // GONE and INVISIBLE views are both skipped, together with their children.
    if (v.getVisibility() == View.VISIBLE) {
      System.out.println(indent + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + text);
      if (v instanceof ViewGroup) {
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
      }
    }
  }
}
