/*
 * Drives StickerEraseActivity the way users reach it: a synthetic photo is loaded into
 * NeonSuperpowerActivity, erase is pressed, and the captured intent starts the eraser. The tests
 * cover manual erase with undo and redo, feather restore and save back to Neon, auto erase of a
 * tapped colour with a threshold, the lasso and its inverse, move and pinch, leaving before the
 * load ends, and a null source. The helpers turn fractions of the photo into points on eraseView's
 * final bitmap, feed touches there and poll for work that finishes asynchronously.
 */
package com.EvvoTia.SuperpowerCamera.effect.erase_tool;

import static android.graphics.Color.*;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.view.*;
import android.widget.*;
import cache.BitmapCache;
import com.EvvoTia.SuperpowerCamera.R;
import com.EvvoTia.SuperpowerCamera.effect.activity.NeonSuperpowerActivity;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StickerEraseActivityTest {
  /**
   * Kept so a test can hand the eraser's result back to the same Neon instance with the same
   * intent.
   */
  private NeonSuperpowerActivity neon;
  private Intent start;

  /**
   * Polls up to 150 times. Each pass moves the main looper 100 ms and sleeps 20 ms of real time so
   * background threads can progress. The final assert fails the test if the condition never holds.
   */
  private static void until(BooleanSupplier c) {
    for (int i = 0; i < 150 && !c.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      try { Thread.sleep(20); } catch (InterruptedException e) { }
    }
    assertTrue(c.getAsBoolean());
  }

  private ActivityController<StickerEraseActivity> startFromNeon(int... stripes) {
    Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
    photo.eraseColor(BLUE);
    // The photo is blue, with an 80 by 40 block at x 60..139, y 30..69, split into equal vertical
    // stripes by (x - 60) * n / 80. With three colours, x 60..86 gets stripe 0, x 87..113 stripe 1
    // and x 114..139 stripe 2, so the block spans fractions 0.3 to 0.7 of the width.
    for (int x = 60; x < 140; x++) for (int y = 30; y < 70; y++) photo.setPixel(x, y, stripes[(x - 60) * stripes.length / 80]);
    NeonSuperpowerActivity.setSourceBitmap(photo);
    // The same photo goes to Neon's source and to the cache's original before Neon is built.
    BitmapCache.setOriginalBitmap(RuntimeEnvironment.getApplication(), photo);
    neon = Robolectric.buildActivity(NeonSuperpowerActivity.class).setup().get();
    // Neon loads the photo asynchronously, so erase is pressed only once a BitmapDrawable is
    // shown.
    until(() -> ((ImageView) neon.findViewById(R.id.photo_image)).getDrawable() instanceof BitmapDrawable);
    click(neon, R.id.erase);
    start = shadowOf(neon).getNextStartedActivity();
    return Robolectric.buildActivity(StickerEraseActivity.class, start).setup();
  }

  private StickerEraseActivity openFromNeon(int... stripes) {
    StickerEraseActivity a = startFromNeon(stripes).get();
    // eraseView is filled in after setup returns, so every helper below needs this wait first.
    until(() -> a.eraseView != null);
    return a;
  }

  private static void click(Activity a, int id) {
    a.findViewById(id).performClick();
  }

  private static float[] at(StickerEraseActivity a, float fx, float fy) {
    // The final bitmap is taken to be the photo padded by 42 px on each side and scaled by k. For
    // example, with bitmapWidth 100 and a final width of 368, k is 2 and fx 0.5 maps to (50 + 42)
    // * 2 = 184.
    float k = a.eraseView.getFinalBitmap().getWidth() / (StickerEraseActivity.bitmapWidth + 84f);
    return new float[] {(fx * StickerEraseActivity.bitmapWidth + 42) * k, (fy * StickerEraseActivity.bitmapHeight + 42) * k};
  }

  private static int pixel(StickerEraseActivity a, float fx, float fy) {
    float[] p = at(a, fx, fy);
    return a.eraseView.getFinalBitmap().getPixel((int) p[0], (int) p[1]);
  }

  private static void stroke(StickerEraseActivity a, float... f) {
    long t = SystemClock.uptimeMillis();
    for (int i = 0; i < f.length; i += 2) {
      float[] p = at(a, f[i], f[i + 1]);
      // The first pair is DOWN, the last is UP and any middle pair is MOVE, so two pairs make a
      // tap. Touch y sits 75 px below the bitmap point.
      int action = i == 0 ? ACTION_DOWN : i == f.length - 2 ? ACTION_UP : ACTION_MOVE;
      a.eraseView.dispatchTouchEvent(obtain(t, t + i, action, p[0], p[1] + 75, 0));
    }
    // Lets work posted by the touches, such as history updates, run before the caller asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void assertHistory(StickerEraseActivity a, String undo, String redo) {
    assertEquals(undo, a.undoCountText.getText().toString());
    assertEquals(redo, a.redoCountText.getText().toString());
    // Each button must be enabled exactly when its counter does not read "0".
    assertEquals(!undo.equals("0"), a.undoButton.isEnabled());
    assertEquals(!redo.equals("0"), a.redoButton.isEnabled());
  }

  @Test
  public void eraseUndoRedoRestoreAndSaveBackToNeon() {
    StickerEraseActivity a = openFromNeon(RED);
    ((SeekBar) a.findViewById(R.id.size_seekbar)).setProgress(8);
    click(a, R.id.btn_mode_erase);
    stroke(a, .35f, .5f, .5f, .5f, .65f, .5f);
    // The horizontal stroke clears the centre, while a point 14 % of the height above it stays
    // red, so the size-8 brush is narrower than that.
    assertEquals(0, alpha(pixel(a, .5f, .5f)));
    assertEquals(RED, pixel(a, .5f, .36f));
    a.undoButton.performClick();
    // Undo and redo finish asynchronously, hence the polling.
    until(() -> pixel(a, .5f, .5f) == RED);
    assertHistory(a, "0", "1");
    a.redoButton.performClick();
    until(() -> alpha(pixel(a, .5f, .5f)) == 0);
    assertHistory(a, "1", "0");

    click(a, R.id.btn_mode_feather);
    assertEquals(View.VISIBLE, a.patternOverlay.getVisibility());
    stroke(a, .35f, .5f, .45f, .5f);
    // The feather stroke from 0.35 to 0.45 brings back red that the erase stroke had cleared. It
    // is one new history step after the redo and empties the redo count.
    assertEquals(RED, pixel(a, .4f, .5f));
    assertHistory(a, "2", "0");

    a.saveButton.performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    assertTrue(a.isFinishing());
    // The result is delivered by hand with the captured intent. Neon must then show its
    // cachedBitmap at bitmapWidth, so the padding is gone, with 0.4 restored and 0.6 still erased.
    shadowOf(neon).receiveResult(start, Activity.RESULT_OK, null);
    Bitmap shown = ((BitmapDrawable) ((ImageView) neon.findViewById(R.id.photo_image)).getDrawable()).getBitmap();
    assertSame(NeonSuperpowerActivity.cachedBitmap, shown);
    assertEquals(StickerEraseActivity.bitmapWidth, shown.getWidth());
    assertEquals(RED, shown.getPixel((int) (.4f * shown.getWidth()), shown.getHeight() / 2));
    assertEquals(0, alpha(shown.getPixel((int) (.6f * shown.getWidth()), shown.getHeight() / 2)));
  }

  @Test
  public void autoEraseClearsTheTappedColourAndANewThresholdReappliesIt() {
    // darkRed differs from RED by 50 in the red channel. Fractions 0.35, 0.5 and 0.62 fall in the
    // red, dark red and green stripes.
    int darkRed = rgb(205, 0, 0);
    StickerEraseActivity a = openFromNeon(RED, darkRed, GREEN);
    click(a, R.id.btn_mode_shock);
    assertEquals(View.VISIBLE, a.toolPanel.getVisibility());
    stroke(a, .35f, .5f, .35f, .5f);
    until(() -> alpha(pixel(a, .35f, .5f)) == 0);
    assertEquals(darkRed, pixel(a, .5f, .5f));
    SeekBar threshold = a.findViewById(R.id.threshold_seekbar);
    threshold.setProgress(50);
    // setProgress does not call onStopTrackingTouch, so the listener is invoked directly.
    // Reapplying at threshold 50 also takes the dark red, yet history stays at a single step.
    shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
    until(() -> alpha(pixel(a, .5f, .5f)) == 0);
    assertEquals(GREEN, pixel(a, .62f, .5f));
    assertHistory(a, "1", "0");
  }

  @Test
  public void lassoClearsInsideAndInvertedOutside() {
    StickerEraseActivity a = openFromNeon(RED);
    click(a, R.id.btn_mode_back);
    // A closed rectangle over x 0.3..0.5 and y 0.2..0.8: 0.4 lies inside it and 0.6 outside.
    float[] loop = {.3f, .2f, .5f, .2f, .5f, .8f, .3f, .8f, .3f, .2f};
    stroke(a, loop);
    assertEquals(0, alpha(pixel(a, .4f, .5f)));
    assertEquals(RED, pixel(a, .6f, .5f));
    a.undoButton.performClick();
    until(() -> pixel(a, .4f, .5f) == RED);
    a.invertButton.performClick();
    stroke(a, loop);
    assertEquals(RED, pixel(a, .4f, .5f));
    assertEquals(0, alpha(pixel(a, .6f, .5f)));
  }

  private static MotionEvent two(long t, int action, float dx) {
    // Pointer 0 sits at (100, 100) and pointer 1 dx to its right, so dx is the pinch span.
    PointerProperties[] pp = {new PointerProperties(), new PointerProperties()};
    pp[1].id = 1;
    PointerCoords[] pc = {new PointerCoords(), new PointerCoords()};
    pc[0].x = pc[0].y = pc[1].y = 100;
    pc[1].x = 100 + dx;
    return obtain(t, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  @Test
  public void moveModeDragsAndPinchesTheCanvasAndTheBrushKeepsItsScreenSize() {
    StickerEraseActivity a = openFromNeon(RED);
    Bitmap before = a.eraseView.getFinalBitmap().copy(Bitmap.Config.ARGB_8888, false);
    a.moveModeButton.performClick();
    View c = a.canvasContainer;
    long t = SystemClock.uptimeMillis();
    // A one-finger drag from x 10 to 30 gives a translation of 20, and a span growing from 50 to
    // 100 gives a scale of 2. The bitmap must stay unchanged in move mode.
    c.dispatchTouchEvent(obtain(t, t, ACTION_DOWN, 10, 10, 0));
    c.dispatchTouchEvent(obtain(t, t, ACTION_MOVE, 30, 10, 0));
    c.dispatchTouchEvent(two(t, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 50));
    c.dispatchTouchEvent(two(t, ACTION_MOVE, 100));
    assertEquals(20f, c.getTranslationX(), 0);
    assertEquals(2f, c.getScaleX(), 0.01);
    assertTrue(before.sameAs(a.eraseView.getFinalBitmap()));
    click(a, R.id.btn_mode_erase);
    float[] p = at(a, .5f, .5f);
    // After the 2x zoom the touch offset halves to 37.5. A pixel 7 px away is cleared but one 14
    // px away is not, so the brush's reach in bitmap pixels shrank with the zoom.
    for (int action : new int[] {ACTION_DOWN, ACTION_UP}) a.eraseView.dispatchTouchEvent(obtain(t, t, action, p[0], p[1] + 37.5f, 0));
    Bitmap e = a.eraseView.getFinalBitmap();
    assertEquals(0, alpha(e.getPixel((int) p[0] + 7, (int) p[1])));
    assertEquals(RED, e.getPixel((int) p[0] + 14, (int) p[1]));
  }

  @Test
  public void leavingBeforeTheLoadLeavesTheNeonPhotoDrawable() {
    // No wait for the load here. The eraser is left and destroyed at once, then Neon's bitmap must
    // not be recycled and its view must still draw.
    ActivityController<StickerEraseActivity> eraser = startFromNeon(RED);
    click(eraser.get(), R.id.btn_action_back);
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
    assertTrue(eraser.get().isFinishing());
    eraser.pause().stop().destroy();
    ImageView photo = neon.findViewById(R.id.photo_image);
    assertFalse(((BitmapDrawable) photo.getDrawable()).getBitmap().isRecycled());
    photo.draw(new Canvas(Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888)));
  }

  @Test
  public void nullSourceFinishesWithTheMemoryToast() {
    // The static source is cleared and no intent is given, so the activity should finish and show
    // the memory error toast.
    StickerEraseActivity.sourceBitmap = null;
    StickerEraseActivity a = Robolectric.buildActivity(StickerEraseActivity.class).setup().get();
    until(a::isFinishing);
    assertEquals(a.getString(R.string.memory_error_message), ShadowToast.getTextOfLatestToast());
  }
}
