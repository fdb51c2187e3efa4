package com.EvvoTia.SuperpowerCamera.effect.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import cache.BitmapCache;
import com.EvvoTia.SuperpowerCamera.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeSuperpowerActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /** A gallery app's provider: a picked image Uri with its file path in the data column. */
  public static class GalleryProvider extends ContentProvider {
    static File image;
    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
      MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
      c.addRow(new Object[]{image.getAbsolutePath()});
      return c;
    }
    @Override public ParcelFileDescriptor openFile(Uri u, String mode) {
      try { return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY); } catch (Exception e) { throw new RuntimeException(e); }
    }
    @Override public String getType(Uri u) { return "image/png"; }
    @Override public Uri insert(Uri u, ContentValues v) { return null; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
  }

  private HomeSuperpowerActivity launch(boolean granted) {
    if (granted) shadowOf(app).grantPermissions("android.permission.CAMERA");
    HomeSuperpowerActivity home = Robolectric.buildActivity(HomeSuperpowerActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    return home;
  }

  private static void writePng(OutputStream out, int w, int h, int color) throws Exception {
    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    b.eraseColor(color);
    try (OutputStream o = out) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
  }

  private Dialog tapNeon(HomeSuperpowerActivity home) {
    home.findViewById(R.id.panel_neon).performClick();
    return ShadowDialog.getLatestDialog();
  }

  private static Bitmap openedNeonWith(HomeSuperpowerActivity home) {
    Intent next = shadowOf(home).getNextStartedActivity();
    assertEquals(NeonSuperpowerActivity.class.getName(), next.getComponent().getClassName());
    return BitmapCache.getOriginalBitmap(home);
  }

  @Test public void neonPanelShowsPickerWhenPermitted() {
    Dialog picker = tapNeon(launch(true));
    assertTrue(picker.isShowing());
    assertNotNull(picker.findViewById(R.id.gallery_btn));
    picker.findViewById(R.id.close_btn).performClick();
    assertFalse(picker.isShowing());
  }

  @Test public void galleryImageIsFittedToScreenAndOpensNeon() throws Exception {
    GalleryProvider.image = new File(app.getCacheDir(), "picked.png");
    writePng(new FileOutputStream(GalleryProvider.image), 800, 400, Color.RED);
    Robolectric.setupContentProvider(GalleryProvider.class, "test.gallery");
    HomeSuperpowerActivity home = launch(true);
    tapNeon(home).findViewById(R.id.gallery_btn).performClick();
    ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
    assertEquals(3, pick.requestCode);
    assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());

    shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("content://test.gallery/images/1")));

    Bitmap bitmap = openedNeonWith(home);
    // 800 x 400 is scaled down to the screen-derived width, keeping its 2:1 shape.
    assertEquals(HomeSuperpowerActivity.maxWidth, bitmap.getWidth());
    assertEquals(HomeSuperpowerActivity.maxWidth / 2, bitmap.getHeight(), 1);
    assertEquals(Color.RED, bitmap.getPixel(10, 10));
  }

  @Test public void cameraResultUsesFileWrittenThroughFileProvider() throws Exception {
    ResolveInfo camera = new ResolveInfo();
    camera.activityInfo = new ActivityInfo();
    camera.activityInfo.packageName = "test.camera";
    camera.activityInfo.name = "test.camera.Capture";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    HomeSuperpowerActivity home = launch(true);
    tapNeon(home).findViewById(R.id.camera_btn).performClick();
    ShadowActivity.IntentForResult shot = shadowOf(home).getNextStartedActivityForResult();
    assertEquals(2, shot.requestCode);
    Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    assertEquals("com.EvvoTia.SuperpowerCamera.provider", output.getAuthority());
    shadowOf(home).getNextStartedActivity();

    // The camera app writes the shot into the file that the FileProvider Uri names.
    File dir = new File(app.getExternalFilesDir(null), "CamPic/PhotoEditorApp");
    writePng(new FileOutputStream(new File(dir, output.getLastPathSegment())), 60, 40, Color.BLUE);
    shadowOf(home).receiveResult(shot.intent, Activity.RESULT_OK, null);

    Bitmap bitmap = openedNeonWith(home);
    assertEquals(60, bitmap.getWidth());
    assertEquals(Color.BLUE, bitmap.getPixel(5, 5));
  }

  @Test public void deniedCameraPermissionStopsAndGrantCarriesOn() {
    HomeSuperpowerActivity home = launch(false);
    assertNull(tapNeon(home));
    ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
    assertEquals(1, request.requestCode);
    assertEquals("android.permission.CAMERA", request.requestedPermissions[0]);
    shadowOf(home).getNextStartedActivity(); // the system's permission prompt

    home.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
    assertNull(ShadowDialog.getLatestDialog());
    assertNull(shadowOf(home).getNextStartedActivity());

    home.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test public void myPhotosPanelOpensPhotoList() {
    HomeSuperpowerActivity home = launch(true);
    home.findViewById(R.id.panel_my_photos).performClick();
    Intent next = shadowOf(home).getNextStartedActivity();
    assertEquals(MyCreatePhotosActivity.class.getName(), next.getComponent().getClassName());
  }
}
