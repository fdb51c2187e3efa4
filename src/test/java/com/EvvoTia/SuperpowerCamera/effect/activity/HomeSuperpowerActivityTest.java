/*
 * Robolectric tests that drive HomeSuperpowerActivity's panels. launch may grant the camera
 * permission, builds the activity and runs four seconds of main-looper time. tapNeon clicks the
 * neon panel and returns whatever dialog was shown last. Gallery picks are served by the in-test
 * providers and fed back through receiveResult. Camera shots are played by writing a PNG at the
 * FileProvider path the activity asked for. openedNeonWith then checks that NeonSuperpowerActivity
 * was started and reads the bitmap the home screen left in BitmapCache.
 */
package com.EvvoTia.SuperpowerCamera.effect.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import cache.BitmapCache;
import com.EvvoTia.SuperpowerCamera.R;
import java.io.*;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class HomeSuperpowerActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Serves the file in the static image field: query answers with one row holding its absolute
   * path in the DATA column, and openFile opens it read-only. query dereferences image, so image
   * must be set before the activity reads the uri.
   */
  public static class GalleryProvider extends ContentProvider {
    static File image;
    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
      MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
      c.addRow(new Object[]{image.getAbsolutePath()});
      return c;
    }
    @Override public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
      return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
    }
    @Override public String getType(Uri u) { return "image/png"; }
    @Override public Uri insert(Uri u, ContentValues v) { return null; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
  }

  /** A provider such as a cloud gallery: it serves the image but names no file path. */
  public static class PathlessGalleryProvider extends GalleryProvider {
    /**
     * Gives back an empty cursor with the requested columns, so no path is found; the picture can
     * then only come through the inherited openFile.
     */
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
  }

  private HomeSuperpowerActivity launch(boolean granted) {
    if (granted) shadowOf(app).grantPermissions("android.permission.CAMERA");
    HomeSuperpowerActivity home = Robolectric.buildActivity(HomeSuperpowerActivity.class).setup().get();
    // Runs main-looper tasks that setup posted with delays of up to four seconds, so the screen
    // has settled before the first click.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    return home;
  }

  private static void writePng(File file, int w, int h, int color) throws Exception {
    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    b.eraseColor(color);
    try (OutputStream o = new FileOutputStream(file)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
  }

  private Dialog tapNeon(HomeSuperpowerActivity home) {
    home.findViewById(R.id.panel_neon).performClick();
    // Gives null when no dialog has ever been shown; the permission test relies on this.
    return ShadowDialog.getLatestDialog();
  }

  private static Bitmap openedNeonWith(HomeSuperpowerActivity home) {
    // Pops the next entry from the queue of plain starts, so any earlier start (the chooser, the
    // capture intent) must already have been popped.
    Intent next = shadowOf(home).getNextStartedActivity();
    assertEquals(NeonSuperpowerActivity.class.getName(), next.getComponent().getClassName());
    return BitmapCache.getOriginalBitmap(home);
  }

  @Test public void neonPanelShowsPickerWhenPermitted() {
    Dialog picker = tapNeon(launch(true));
    assertTrue(picker.isShowing());
    picker.findViewById(R.id.close_btn).performClick();
    assertFalse(picker.isShowing());
  }

  private Bitmap pickFromGallery(String uri) throws Exception {
    // One 800x400 red PNG in the cache dir backs both providers, so either URI yields the same
    // picture.
    GalleryProvider.image = new File(app.getCacheDir(), "picked.png");
    writePng(GalleryProvider.image, 800, 400, Color.RED);
    Robolectric.setupContentProvider(GalleryProvider.class, "test.gallery");
    Robolectric.setupContentProvider(PathlessGalleryProvider.class, "test.pathless");
    HomeSuperpowerActivity home = launch(true);
    tapNeon(home).findViewById(R.id.gallery_btn).performClick();
    ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
    // The same start is recorded in two queues. Popping it here as well clears the chooser from
    // the plain queue, so openedNeonWith sees the neon start next.
    assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
    // Answers the pick's own request with RESULT_OK and the picked URI as data.
    shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    return openedNeonWith(home);
  }

  @Test public void galleryImageIsFittedToScreenAndOpensNeon() throws Exception {
    Bitmap bitmap = pickFromGallery("content://test.gallery/images/1");
    // The 800x400 picture keeps its 2:1 ratio when fitted, so for a maxWidth of W the height is
    // W/2, give or take one pixel of rounding.
    assertEquals(HomeSuperpowerActivity.maxWidth, bitmap.getWidth());
    assertEquals(HomeSuperpowerActivity.maxWidth / 2, bitmap.getHeight(), 1);
    assertEquals(Color.RED, bitmap.getPixel(10, 10));
    assertEquals(Color.RED, pickFromGallery("content://test.pathless/images/1").getPixel(10, 10));
  }

  @Test public void cameraResultUsesFileWrittenThroughFileProvider() throws Exception {
    ResolveInfo camera = new ResolveInfo();
    camera.activityInfo = new ActivityInfo();
    camera.activityInfo.packageName = "test.camera";
    camera.activityInfo.name = "test.camera.Capture";
    // Registers an app that resolves the capture intent, so the activity finds a camera to start.
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    HomeSuperpowerActivity home = launch(true);
    tapNeon(home).findViewById(R.id.camera_btn).performClick();
    ShadowActivity.IntentForResult shot = shadowOf(home).getNextStartedActivityForResult();
    Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    assertEquals("com.EvvoTia.SuperpowerCamera.provider", output.getAuthority());
    // Drops the capture start from the plain queue, for the same reason as in pickFromGallery.
    shadowOf(home).getNextStartedActivity();
    // Plays the camera's part: it writes a 60x40 blue PNG under the external files dir, named by
    // the last segment of the URI the activity handed out.
    writePng(new File(app.getExternalFilesDir(null), "CamPic/PhotoEditorApp/" + output.getLastPathSegment()), 60, 40, Color.BLUE);
    shadowOf(home).receiveResult(shot.intent, Activity.RESULT_OK, null);
    Bitmap bitmap = openedNeonWith(home);
    assertEquals(60, bitmap.getWidth());
    assertEquals(Color.BLUE, bitmap.getPixel(5, 5));
  }

  @Test public void deniedCameraPermissionStopsAndGrantCarriesOn() {
    HomeSuperpowerActivity home = launch(false);
    // Without the permission, the tap shows no dialog and asks for CAMERA instead.
    assertNull(tapNeon(home));
    ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
    assertEquals("android.permission.CAMERA", request.requestedPermissions[0]);
    // Popped so that the later null check only sees starts caused by the denial.
    shadowOf(home).getNextStartedActivity(); // the system's permission prompt
    // Feeds the result straight to the callback with request code 1: a denial opens neither a
    // dialog nor an activity.
    home.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
    assertNull(ShadowDialog.getLatestDialog());
    assertNull(shadowOf(home).getNextStartedActivity());
    // A grant through the same callback then opens the picker.
    home.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test public void myPhotosPanelOpensPhotoList() {
    HomeSuperpowerActivity home = launch(true);
    home.findViewById(R.id.panel_my_photos).performClick();
    assertEquals(MyCreatePhotosActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
  }
}
