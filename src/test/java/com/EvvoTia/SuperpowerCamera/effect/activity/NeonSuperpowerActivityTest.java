/*
 * Robolectric tests of NeonSuperpowerActivity. open builds a 200x100 blue photo, with an optional
 * red square in the middle, and hands it over through both setSourceBitmap and BitmapCache. It
 * then sets the activity up and calls settle so background work can post its results back. The
 * tests check the cut-out, the effect overlays, the stickers, back handling and saving. Media or
 * RefusingMedia, registered under the MediaStore authority, decide whether the insert behind
 * saving yields a URI.
 */
package com.EvvoTia.SuperpowerCamera.effect.activity;

import static android.graphics.Color.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import cache.BitmapCache;
import com.EvvoTia.SuperpowerCamera.R;
import com.EvvoTia.SuperpowerCamera.effect.custom.stickerView.StickerView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;
import java.io.*;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import util.BitmapUtils;

@RunWith(RobolectricTestRunner.class)
public class NeonSuperpowerActivityTest {

  /**
   * insert returns the same fixed URI every time; tests register an output stream for that URI, so
   * the saved bytes land in a temp file.
   */
  public static class Media extends ContentProvider {
    static final Uri URI = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
    @Override public boolean onCreate() { return true; }
    @Override public Uri insert(Uri u, ContentValues v) { return URI; }
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri u) { return "image/jpeg"; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
  }

  /**
   * insert yields null: the case where the system refuses a new entry.
   */
  public static class RefusingMedia extends Media {
    @Override public Uri insert(Uri u, ContentValues v) { return null; }
  }

  /**
   * Kept in a field so a test can pause the very activity that open built.
   */
  private ActivityController<NeonSuperpowerActivity> controller;

  private static void settle() {
    // 80 rounds of 100 ms give 8 s of looper time. The 25 ms real sleeps add about 2 s of wall
    // time, in which other threads can finish and post.
    for (int i = 0; i < 80; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      try { Thread.sleep(25); } catch (InterruptedException e) { }
    }
  }

  /** A blue photo, with a red square in the middle when withSubject. */
  private NeonSuperpowerActivity open(boolean withSubject) {
    Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
    photo.eraseColor(BLUE);
    // The red square spans x 70 to 129 and y 30 to 69, so the photo's centre (100, 50) is red.
    if (withSubject) for (int x = 70; x < 130; x++) for (int y = 30; y < 70; y++) photo.setPixel(x, y, RED);
    NeonSuperpowerActivity.setSourceBitmap(photo);
    BitmapCache.setOriginalBitmap(RuntimeEnvironment.getApplication(), photo);
    controller = Robolectric.buildActivity(NeonSuperpowerActivity.class).setup();
    NeonSuperpowerActivity a = controller.get();
    settle();
    return a;
  }

  private static Bitmap shown(ImageView v) {
    // Fails with a ClassCastException if the view holds anything other than a BitmapDrawable.
    return ((BitmapDrawable) v.getDrawable()).getBitmap();
  }

  private static void drag(View v, float x, float y, float dx, float dy) {
    long t = SystemClock.uptimeMillis();
    // Down, one move by (dx, dy), then up at the moved point, at t, t+30 and t+50 ms.
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
  }

  private static void clickCell(NeonSuperpowerActivity a, int recyclerId, int position) {
    RecyclerView rv = a.findViewById(recyclerId);
    // A RecyclerView binds no view holders until it is measured and laid out, so without this
    // findViewHolderForAdapterPosition would return null. The idle then runs work the click
    // posted.
    rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
    rv.layout(0, 0, 320, 200);
    rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void cutOutShowsTheSubjectAndClearsTheBackground() {
    NeonSuperpowerActivity a = open(true);
    Bitmap cut = shown(a.findViewById(R.id.photo_image));
    // The cut-out is scaled to the container width and keeps the photo's 2:1 ratio.
    assertEquals(a.findViewById(R.id.photo_container).getWidth(), cut.getWidth());
    assertEquals(cut.getWidth() / 2, cut.getHeight());
    // The centre lies inside the red square.
    assertEquals(RED, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
    // Three pixels in from the right edge, on the middle row, is background, so it must be fully
    // transparent.
    assertEquals(0, alpha(cut.getPixel(cut.getWidth() - 3, cut.getHeight() / 2)));
    assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
    assertNull(ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void plainPhotoToastsNoSubject() {
    NeonSuperpowerActivity a = open(false);
    assertEquals(a.getString(R.string.no_face_detected), ShadowToast.getTextOfLatestToast());
    // (50, 20) is outside where a square would be, and it is cleared too.
    assertEquals(0, alpha(shown(a.findViewById(R.id.photo_image)).getPixel(50, 20)));
  }

  @Test
  public void effectSetsBothOverlaysThatMoveTogetherNoneClearsThemOpacityFollowsTheBar() {
    NeonSuperpowerActivity a = open(true);
    ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(0).select();
    assertEquals(View.VISIBLE, a.findViewById(R.id.leftBgPanel).getVisibility());
    // Cell 3 loads the spiral pair whose asset names carry index 3.
    clickCell(a, R.id.recyclerViewEffects, 3);
    ImageView back = a.findViewById(R.id.imageViewSuperBack), front = a.findViewById(R.id.imageViewFront);
    assertTrue(shown(back).sameAs(BitmapUtils.loadAssetBitmap(a, "spiral/back/b_3_back.png")));
    assertTrue(shown(front).sameAs(BitmapUtils.loadAssetBitmap(a, "spiral/front/b_3_front.png")));
    // Dragging only the back view by (25, -10) moves both overlays, which is why the front's Y is
    // checked.
    drag(back, 100, 60, 25, -10);
    assertEquals(25f, back.getTranslationX(), 0.01f);
    assertEquals(-10f, front.getTranslationY(), 0.01f);
    ((SeekBar) a.findViewById(R.id.strangOpacity)).setProgress(40);
    assertEquals(0.4f, back.getAlpha(), 0.001f);
    assertEquals(0.4f, front.getAlpha(), 0.001f);
    // Cell 0 clears both overlays.
    clickCell(a, R.id.recyclerViewEffects, 0);
    assertNull(back.getDrawable());
    assertNull(front.getDrawable());
  }

  @Test
  public void stickerTapAddsADraggableStickerAndItsDeleteControlRemovesIt() {
    NeonSuperpowerActivity a = open(true);
    ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(1).select();
    assertEquals(View.VISIBLE, a.findViewById(R.id.leftStickerPanel).getVisibility());
    clickCell(a, R.id.rv_sub_cat_sticker, 4);
    StickerView sv = a.findViewById(R.id.sticker_view);
    assertEquals(1, sv.getStickerCount());
    float[] c = sv.getCurrentSticker().getMappedCenter();
    // Dragging from the sticker's mapped centre shifts that centre by exactly (30, 12).
    drag(sv, c[0], c[1], 30, 12);
    assertArrayEquals(new float[]{c[0] + 30, c[1] + 12}, sv.getCurrentSticker().getMappedCenter(), 0.01f);
    float[] corners = sv.getCurrentSticker().getMappedCorners();
    // A tap with no movement on the first mapped corner, where the delete control sits, removes
    // the sticker.
    drag(sv, corners[0], corners[1], 0, 0);
    assertEquals(0, sv.getStickerCount());
  }

  @Test
  public void backClosesTheOpenPanelThenAsksToExit() {
    NeonSuperpowerActivity a = open(true);
    ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(0).select();
    settle();
    // The first back press only closes the open panel and brings back the tabs, with no dialog.
    a.onBackPressed();
    settle();
    assertEquals(View.GONE, a.findViewById(R.id.leftBgPanel).getVisibility());
    assertEquals(View.VISIBLE, a.findViewById(R.id.tabLayout).getVisibility());
    assertNull(ShadowDialog.getLatestDialog());
    // The second press asks to exit, and Yes finishes the activity.
    a.onBackPressed();
    Dialog d = ShadowDialog.getLatestDialog();
    assertTrue(d.isShowing());
    d.findViewById(R.id.tvYes).performClick();
    assertTrue(a.isFinishing());
  }

  @Test
  public void saveWritesTheComposedViewAsJpegAndOpensShare() throws Exception {
    Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    File file = File.createTempFile("neon", ".jpg");
    // Routes whatever is written to the inserted URI into the temp file.
    shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(Media.URI, new FileOutputStream(file));
    NeonSuperpowerActivity a = open(true);
    View container = a.findViewById(R.id.photo_container);
    a.findViewById(R.id.save).performClick();
    settle();
    // Redraws the container so its pixels can be compared with the decoded JPEG.
    Bitmap view = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
    container.draw(new Canvas(view));
    Bitmap saved = BitmapFactory.decodeFile(file.getPath());
    assertEquals(view.getWidth(), saved.getWidth());
    assertEquals(view.getHeight(), saved.getHeight());
    long diff = 0; // JPEG blurs edges: compare the mean difference per channel
    for (int x = 0; x < view.getWidth(); x++) for (int y = 0; y < view.getHeight(); y++) {
      int p = view.getPixel(x, y), q = saved.getPixel(x, y);
      // Shifts 0, 8 and 16 pick blue, green and red; alpha is skipped.
      for (int shift = 0; shift < 24; shift += 8) diff += Math.abs((p >> shift & 255) - (q >> shift & 255));
    }
    // The limit is 3 channels times 3 per channel per pixel, a mean difference under 3 on each
    // channel.
    assertTrue(diff < 3L * 3 * view.getWidth() * view.getHeight());
    Intent share = shadowOf(a).getNextStartedActivity();
    assertEquals(ShareSuperpowerActivity.class.getName(), share.getComponent().getClassName());
    // The share screen gets the inserted URI as a string extra.
    assertEquals(Media.URI.toString(), share.getStringExtra("uriImage"));
    assertTrue(a.isFinishing());
  }

  @Test
  public void refusedSaveToastsAndStaysInTheEditor() {
    // With insert refused, the save shows neon_save_failed, starts nothing and leaves the editor
    // open.
    Robolectric.setupContentProvider(RefusingMedia.class, MediaStore.AUTHORITY);
    NeonSuperpowerActivity a = open(true);
    a.findViewById(R.id.save).performClick();
    settle();
    assertEquals(a.getString(R.string.neon_save_failed), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(a).getNextStartedActivity());
    assertFalse(a.isFinishing());
  }

  @Test
  public void interstitialThatCannotShowAfterTheSaveStillOpensShare() throws Exception {
    Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    // Registered so that the write itself succeeds and only the ad side varies.
    shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(Media.URI, new FileOutputStream(File.createTempFile("neon", ".jpg")));
    // standInFill is a static, so the finally block clears it to keep it from reaching later tests
    // in the sandbox.
    MobileAds.standInFill = true;
    try {
      NeonSuperpowerActivity a = open(true);
      a.findViewById(R.id.save).performClick();
      // Pausing while the picture is written means the interstitial cannot show, yet the share
      // screen must still open.
      controller.pause(); // the user leaves while the picture is written
      settle();
      assertEquals(ShareSuperpowerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
      assertTrue(a.isFinishing());
    } finally {
      MobileAds.standInFill = false;
    }
  }
}
