package com.EvvoTia.SuperpowerCamera.effect.erase_tool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import cache.BitmapCache;
import com.EvvoTia.SuperpowerCamera.R;
import com.EvvoTia.SuperpowerCamera.effect.activity.NeonSuperpowerActivity;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StickerEraseActivityTest {
  private NeonSuperpowerActivity neon;
  private Intent start;

  /** Waits (main looper and worker threads) until c holds. */
  private static void until(BooleanSupplier c) {
    for (int i = 0; i < 150 && !c.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      try { Thread.sleep(20); } catch (InterruptedException e) { }
    }
    assertTrue(c.getAsBoolean());
  }

  /** A blue photo whose subject is the given colours as adjacent vertical stripes from x = 60. */
  private StickerEraseActivity openFromNeon(int... stripes) {
    Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
    photo.eraseColor(Color.BLUE);
    int w = 80 / stripes.length;
    for (int s = 0; s < stripes.length; s++)
      for (int x = 60 + s * w; x < 60 + (s + 1) * w; x++) for (int y = 30; y < 70; y++) photo.setPixel(x, y, stripes[s]);
    NeonSuperpowerActivity.setSourceBitmap(photo);
    BitmapCache.setOriginalBitmap(RuntimeEnvironment.getApplication(), photo);
    neon = Robolectric.buildActivity(NeonSuperpowerActivity.class).setup().get();
    until(() -> ((ImageView) neon.findViewById(R.id.photo_image)).getDrawable() instanceof BitmapDrawable);
    neon.findViewById(R.id.erase).performClick();
    start = shadowOf(neon).getNextStartedActivity();
    StickerEraseActivity a = Robolectric.buildActivity(StickerEraseActivity.class, start).setup().get();
    until(() -> a.eraseView != null);
    return a;
  }

  /** The erase view's point for a spot of the source at fractions (fx, fy): padded by 42 px, then scaled. */
  private static float[] at(StickerEraseActivity a, float fx, float fy) {
    float k = a.eraseView.getFinalBitmap().getWidth() / (StickerEraseActivity.bitmapWidth + 84f);
    return new float[] {(fx * StickerEraseActivity.bitmapWidth + 42) * k, (fy * StickerEraseActivity.bitmapHeight + 42) * k};
  }

  private static int pixel(StickerEraseActivity a, float fx, float fy) {
    float[] p = at(a, fx, fy);
    return a.eraseView.getFinalBitmap().getPixel((int) p[0], (int) p[1]);
  }

  /** A finger path through source fractions (x0, y0, x1, y1, ...); the brush works 75 px above the finger. */
  private static void stroke(StickerEraseActivity a, float... f) {
    long t = SystemClock.uptimeMillis();
    for (int i = 0; i < f.length; i += 2) {
      float[] p = at(a, f[i], f[i + 1]);
      int action = i == 0 ? MotionEvent.ACTION_DOWN : i == f.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
      a.eraseView.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, p[0], p[1] + 75, 0));
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void assertHistory(StickerEraseActivity a, String undo, String redo) {
    assertEquals(undo, ((TextView) a.findViewById(R.id.text_redo_count)).getText().toString());
    assertEquals(redo, ((TextView) a.findViewById(R.id.text_zoom_undo_count)).getText().toString());
    assertEquals(!undo.equals("0"), a.findViewById(R.id.btn_action_undo).isEnabled());
    assertEquals(!redo.equals("0"), a.findViewById(R.id.btn_action_redo).isEnabled());
  }

  @Test
  public void eraseUndoRedoRestoreAndSaveBackToNeon() {
    StickerEraseActivity a = openFromNeon(Color.RED);
    ((SeekBar) a.findViewById(R.id.size_seekbar)).setProgress(8);
    a.findViewById(R.id.btn_mode_erase).performClick();
    stroke(a, .35f, .5f, .5f, .5f, .65f, .5f);
    assertEquals(0, Color.alpha(pixel(a, .5f, .5f)));
    assertEquals(Color.RED, pixel(a, .5f, .36f));
    assertHistory(a, "1", "0");
    a.findViewById(R.id.btn_action_undo).performClick();
    until(() -> pixel(a, .5f, .5f) == Color.RED);
    assertHistory(a, "0", "1");
    a.findViewById(R.id.btn_action_redo).performClick();
    until(() -> Color.alpha(pixel(a, .5f, .5f)) == 0);
    assertHistory(a, "1", "0");

    a.findViewById(R.id.btn_mode_feather).performClick();
    assertEquals(View.VISIBLE, a.patternOverlay.getVisibility());
    stroke(a, .35f, .5f, .45f, .5f);
    assertEquals(Color.RED, pixel(a, .4f, .5f));
    assertEquals(0, Color.alpha(pixel(a, .6f, .5f)));
    assertHistory(a, "2", "0");

    a.findViewById(R.id.btn_action_next).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    assertTrue(a.isFinishing());
    shadowOf(neon).receiveResult(start, Activity.RESULT_OK, null);
    Bitmap shown = ((BitmapDrawable) ((ImageView) neon.findViewById(R.id.photo_image)).getDrawable()).getBitmap();
    assertSame(NeonSuperpowerActivity.cachedBitmap, shown);
    assertEquals(StickerEraseActivity.bitmapWidth, shown.getWidth());
    assertEquals(StickerEraseActivity.bitmapHeight, shown.getHeight());
    assertEquals(Color.RED, shown.getPixel((int) (.4f * shown.getWidth()), shown.getHeight() / 2));
    assertEquals(0, Color.alpha(shown.getPixel((int) (.6f * shown.getWidth()), shown.getHeight() / 2)));
  }

  @Test
  public void autoEraseClearsTheTappedColourAndANewThresholdReappliesIt() {
    int darkRed = Color.rgb(205, 0, 0);
    StickerEraseActivity a = openFromNeon(Color.RED, darkRed, Color.GREEN);
    a.findViewById(R.id.btn_mode_shock).performClick();
    assertEquals(View.VISIBLE, a.findViewById(R.id.panel_bottom_top).getVisibility());
    stroke(a, .35f, .5f, .35f, .5f);
    until(() -> Color.alpha(pixel(a, .35f, .5f)) == 0);
    assertEquals(darkRed, pixel(a, .5f, .5f));
    assertEquals(Color.GREEN, pixel(a, .62f, .5f));
    SeekBar threshold = a.findViewById(R.id.threshold_seekbar);
    threshold.setProgress(50);
    shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
    until(() -> Color.alpha(pixel(a, .5f, .5f)) == 0);
    assertEquals(Color.GREEN, pixel(a, .62f, .5f));
    assertHistory(a, "1", "0");
  }

  @Test
  public void lassoClearsInsideAndInvertedOutside() {
    StickerEraseActivity a = openFromNeon(Color.RED);
    a.findViewById(R.id.btn_mode_back).performClick();
    float[] loop = {.3f, .2f, .5f, .2f, .5f, .8f, .3f, .8f, .3f, .2f};
    stroke(a, loop);
    assertEquals(0, Color.alpha(pixel(a, .4f, .5f)));
    assertEquals(Color.RED, pixel(a, .6f, .5f));
    a.findViewById(R.id.btn_action_undo).performClick();
    until(() -> pixel(a, .4f, .5f) == Color.RED);
    a.findViewById(R.id.btn_action_invert).performClick();
    assertTrue(a.eraseView.isInverted());
    stroke(a, loop);
    assertEquals(Color.RED, pixel(a, .4f, .5f));
    assertEquals(0, Color.alpha(pixel(a, .6f, .5f)));
  }

  private static MotionEvent two(long t, int action, float dx) {
    MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
    pp[1].id = 1;
    MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
    pc[0].x = pc[0].y = pc[1].y = 100;
    pc[1].x = 100 + dx;
    return MotionEvent.obtain(t, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  @Test
  public void moveModeDragsAndPinchesTheCanvasAndTheBrushKeepsItsScreenSize() {
    StickerEraseActivity a = openFromNeon(Color.RED);
    Bitmap before = a.eraseView.getFinalBitmap().copy(Bitmap.Config.ARGB_8888, false);
    a.findViewById(R.id.btn_mode_size).performClick();
    View c = a.canvasContainer;
    long t = SystemClock.uptimeMillis();
    c.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    c.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 30, 10, 0));
    c.dispatchTouchEvent(two(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50));
    c.dispatchTouchEvent(two(t, MotionEvent.ACTION_MOVE, 100));
    assertEquals(20f, c.getTranslationX(), 0);
    assertEquals(2f, c.getScaleX(), 0.01);
    assertTrue(before.sameAs(a.eraseView.getFinalBitmap()));
    a.findViewById(R.id.btn_mode_erase).performClick();
    // At scale 2 the 75 px offset and the 20 px brush radius are 37.5 and 10 px of the canvas.
    float[] p = at(a, .5f, .5f);
    a.eraseView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1] + 37.5f, 0));
    a.eraseView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p[0], p[1] + 37.5f, 0));
    Bitmap e = a.eraseView.getFinalBitmap();
    assertEquals(0, Color.alpha(e.getPixel((int) p[0] + 7, (int) p[1])));
    assertEquals(Color.RED, e.getPixel((int) p[0] + 14, (int) p[1]));
  }

  @Test
  public void nullSourceFinishesWithTheMemoryToast() {
    StickerEraseActivity.sourceBitmap = null;
    StickerEraseActivity a = Robolectric.buildActivity(StickerEraseActivity.class).setup().get();
    until(a::isFinishing);
    assertEquals(a.getString(R.string.memory_error_message), ShadowToast.getTextOfLatestToast());
    assertNull(a.eraseView);
  }
}
