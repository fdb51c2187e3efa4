package com.EvvoTia.SuperpowerCamera.effect.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import androidx.recyclerview.widget.RecyclerView;
import cache.BitmapCache;
import com.EvvoTia.SuperpowerCamera.R;
import com.EvvoTia.SuperpowerCamera.effect.custom.stickerView.StickerView;
import com.google.android.material.tabs.TabLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import util.BitmapUtils;

@RunWith(RobolectricTestRunner.class)
public class NeonSuperpowerActivityTest {

  /** MediaStore's provider: an insert hands out one Uri (its stream is registered by the test). */
  public static class Media extends ContentProvider {
    static final Uri URI = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
    @Override public boolean onCreate() { return true; }
    @Override public Uri insert(Uri u, ContentValues v) { return URI; }
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri u) { return "image/jpeg"; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
  }

  /** A blue photo, with a red square in the middle when withSubject. */
  private static Bitmap photo(boolean withSubject) {
    Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
    b.eraseColor(Color.BLUE);
    if (withSubject) for (int x = 70; x < 130; x++) for (int y = 30; y < 70; y++) b.setPixel(x, y, Color.RED);
    return b;
  }

  /** Lets timers, posts and the AsyncTasks' worker threads run. */
  private static void settle() {
    for (int i = 0; i < 80; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      try { Thread.sleep(25); } catch (InterruptedException e) { }
    }
  }

  /** Opens the editor the way Home does: static source bitmap plus the cache's original. */
  private NeonSuperpowerActivity open(Bitmap photo) {
    NeonSuperpowerActivity.setSourceBitmap(photo);
    BitmapCache.setOriginalBitmap(RuntimeEnvironment.getApplication(), photo);
    NeonSuperpowerActivity a = Robolectric.buildActivity(NeonSuperpowerActivity.class).setup().get();
    settle();
    return a;
  }

  private static Bitmap shown(NeonSuperpowerActivity a, int id) {
    BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable();
    return d == null ? null : d.getBitmap();
  }

  /** One finger down at (x, y), moved by (dx, dy), lifted. */
  private static void drag(View v, float x, float y, float dx, float dy) {
    long t = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
  }

  private static void clickCell(NeonSuperpowerActivity a, int recyclerId, int position) {
    RecyclerView rv = a.findViewById(recyclerId);
    rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
    rv.layout(0, 0, 320, 200);
    rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void cutOutShowsTheSubjectAndClearsTheBackground() {
    NeonSuperpowerActivity a = open(photo(true));
    View container = a.findViewById(R.id.photo_container);
    Bitmap cut = shown(a, R.id.photo_image);
    assertEquals(container.getWidth(), cut.getWidth());
    assertEquals(cut.getWidth() / 2, cut.getHeight());
    assertEquals(Color.RED, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
    assertEquals(0, Color.alpha(cut.getPixel(3, 3)));
    assertEquals(0, Color.alpha(cut.getPixel(cut.getWidth() - 3, cut.getHeight() / 2)));
    assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
    assertNull(ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void plainPhotoToastsNoSubject() {
    NeonSuperpowerActivity a = open(photo(false));
    assertEquals(a.getString(R.string.no_face_detected), ShadowToast.getTextOfLatestToast());
    assertEquals(0, Color.alpha(shown(a, R.id.photo_image).getPixel(50, 20)));
  }

  @Test
  public void effectSetsBothOverlaysThatMoveTogetherNoneClearsThemOpacityFollowsTheBar() {
    NeonSuperpowerActivity a = open(photo(true));
    ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(0).select();
    assertEquals(View.VISIBLE, a.findViewById(R.id.leftBgPanel).getVisibility());
    clickCell(a, R.id.recyclerViewEffects, 3);
    assertTrue(shown(a, R.id.imageViewSuperBack).sameAs(BitmapUtils.loadAssetBitmap(a, "spiral/back/b_3_back.png")));
    assertTrue(shown(a, R.id.imageViewFront).sameAs(BitmapUtils.loadAssetBitmap(a, "spiral/front/b_3_front.png")));
    View back = a.findViewById(R.id.imageViewSuperBack), front = a.findViewById(R.id.imageViewFront);
    drag(back, 100, 60, 25, -10);
    assertEquals(25f, back.getTranslationX(), 0.01f);
    assertEquals(-10f, front.getTranslationY(), 0.01f);
    ((SeekBar) a.findViewById(R.id.strangOpacity)).setProgress(40);
    assertEquals(0.4f, a.findViewById(R.id.imageViewSuperBack).getAlpha(), 0.001f);
    assertEquals(0.4f, a.findViewById(R.id.imageViewFront).getAlpha(), 0.001f);
    clickCell(a, R.id.recyclerViewEffects, 0);
    assertNull(((ImageView) a.findViewById(R.id.imageViewSuperBack)).getDrawable());
    assertNull(((ImageView) a.findViewById(R.id.imageViewFront)).getDrawable());
  }

  @Test
  public void stickerTapAddsADraggableStickerAndItsDeleteControlRemovesIt() {
    NeonSuperpowerActivity a = open(photo(true));
    ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(1).select();
    assertEquals(View.VISIBLE, a.findViewById(R.id.leftStickerPanel).getVisibility());
    clickCell(a, R.id.rv_sub_cat_sticker, 4);
    StickerView sv = a.findViewById(R.id.sticker_view);
    assertEquals(1, sv.getStickerCount());
    float[] c = sv.getCurrentSticker().getMappedCenter();
    drag(sv, c[0], c[1], 30, 12);
    assertArrayEquals(new float[]{c[0] + 30, c[1] + 12}, sv.getCurrentSticker().getMappedCenter(), 0.01f);
    float[] corners = sv.getCurrentSticker().getMappedCorners();
    drag(sv, corners[0], corners[1], 0, 0);
    assertEquals(0, sv.getStickerCount());
  }

  @Test
  public void backClosesTheOpenPanelThenAsksToExit() {
    NeonSuperpowerActivity a = open(photo(true));
    ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(0).select();
    settle();
    a.onBackPressed();
    settle();
    assertEquals(View.GONE, a.findViewById(R.id.leftBgPanel).getVisibility());
    assertEquals(View.VISIBLE, a.findViewById(R.id.tabLayout).getVisibility());
    assertNull(ShadowDialog.getLatestDialog());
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
    shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(Media.URI, new FileOutputStream(file));
    NeonSuperpowerActivity a = open(photo(true));
    View container = a.findViewById(R.id.photo_container);
    a.findViewById(R.id.save).performClick();
    settle();
    Bitmap view = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
    container.draw(new Canvas(view));
    Bitmap saved = BitmapFactory.decodeStream(new java.io.ByteArrayInputStream(java.nio.file.Files.readAllBytes(file.toPath())));
    assertEquals(view.getWidth(), saved.getWidth());
    assertEquals(view.getHeight(), saved.getHeight());
    long diff = 0; // JPEG blurs colour edges a little: compare the mean difference per channel
    for (int x = 0; x < view.getWidth(); x++) for (int y = 0; y < view.getHeight(); y++) {
      int p = view.getPixel(x, y), q = saved.getPixel(x, y);
      diff += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q));
    }
    assertTrue(diff < 3L * 3 * view.getWidth() * view.getHeight());
    Intent share = shadowOf(a).getNextStartedActivity();
    assertEquals(ShareSuperpowerActivity.class.getName(), share.getComponent().getClassName());
    assertEquals(Media.URI.toString(), share.getStringExtra("uriImage"));
    assertTrue(a.isFinishing());
  }
}
