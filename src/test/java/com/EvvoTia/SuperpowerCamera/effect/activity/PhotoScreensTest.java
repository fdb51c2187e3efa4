/*
 * Robolectric tests of the saved-photo list, the single-photo viewer and the share screen. photo
 * writes an 8x8 PNG with a chosen modification time into the app folder under external storage.
 * launch starts a screen with a "uriImage" extra. grid idles the main looper before returning
 * photo_list, so posted loading has run. shared clicks a button and unwraps the chooser to the
 * ACTION_SEND intent inside it.
 */
package com.EvvoTia.SuperpowerCamera.effect.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.EvvoTia.SuperpowerCamera.R;
import java.io.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreensTest {
  File photo(String name, long modified) throws Exception {
    // The folder name is joined to the storage path by plain concatenation; no separator is added
    // here.
    File dir = new File(Environment.getExternalStorageDirectory()
        + RuntimeEnvironment.getApplication().getString(R.string.app_folder_name));
    dir.mkdirs();
    File file = new File(dir, name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // Times are in milliseconds; the tests use 1e9, 2e9 and 3e9 to fix a known order.
    file.setLastModified(modified);
    return file;
  }

  <T extends Activity> T launch(Class<T> type, String uriImage) {
    Intent start = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("uriImage", uriImage);
    // uriImage may be null, as for the list screen, which needs no picture.
    return Robolectric.buildActivity(type, start).setup().get();
  }

  RecyclerView grid(Activity activity) {
    shadowOf(Looper.getMainLooper()).idle();
    return activity.findViewById(R.id.photo_list);
  }

  Intent shared(Activity activity, int button) {
    activity.findViewById(button).performClick();
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser carries the real send intent as EXTRA_INTENT.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    return send;
  }

  @Test
  public void gridListsNewestFirstAndTapOpensViewer() throws Exception {
    // The files are written out of order and with names that do not sort by age, so only the
    // modification time can put new.png (3e9) first.
    photo("old.png", 1_000_000_000L);
    File newest = photo("new.png", 3_000_000_000L);
    photo("mid.png", 2_000_000_000L);
    MyCreatePhotosActivity activity = launch(MyCreatePhotosActivity.class, null);
    assertEquals(3, grid(activity).getAdapter().getItemCount());
    assertEquals(View.GONE, activity.findViewById(R.id.notFoundPhotos).getVisibility());
    // Child 0 is the first row, the newest photo.
    grid(activity).getChildAt(0).performClick();
    IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(CreatePhotoViewBeardActivity.class.getName(), open.intent.getComponent().getClassName());
    assertEquals(newest.getAbsolutePath(), open.intent.getStringExtra("uriImage"));
  }

  @Test
  public void emptyFolderShowsNotFoundAndAPhotoSavedMeanwhileShowsOnReturn() throws Exception {
    // No photo has been written yet, so the not-found view shows and the grid is hidden.
    ActivityController<MyCreatePhotosActivity> controller = Robolectric.buildActivity(MyCreatePhotosActivity.class).setup();
    MyCreatePhotosActivity activity = controller.get();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.notFoundPhotos).getVisibility());
    assertEquals(View.GONE, grid(activity).getVisibility());
    // The photo is written while the screen is stopped; coming back through restart, start and
    // resume must reload the list and show it.
    controller.pause().stop();
    photo("later.png", 1_000_000_000L);
    controller.restart().start().resume();
    assertEquals(View.VISIBLE, grid(activity).getVisibility());
    assertEquals(1, grid(activity).getAdapter().getItemCount());
  }

  @Test
  public void deleteRemovesFileAndGridShrinksOnReturn() throws Exception {
    photo("keep.png", 1_000_000_000L);
    File shown = photo("gone.png", 2_000_000_000L);
    MyCreatePhotosActivity list = launch(MyCreatePhotosActivity.class, null);
    // gone.png is newer, so it is the first cell.
    grid(list).getChildAt(0).performClick();
    Intent open = shadowOf(list).getNextStartedActivity();
    CreatePhotoViewBeardActivity viewer = Robolectric.buildActivity(CreatePhotoViewBeardActivity.class, open).setup().get();
    viewer.findViewById(R.id.btnDelete).performClick();
    // Cancel keeps the file.
    ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
    assertTrue(shown.exists());
    viewer.findViewById(R.id.btnDelete).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
    assertFalse(shown.exists());
    assertEquals(viewer.getString(R.string.toast_delete_photo), ShadowToast.getTextOfLatestToast());
    // The viewer reports RESULT_OK and finishes; passing that result to the list makes it drop the
    // deleted entry and leave one.
    assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    assertTrue(viewer.isFinishing());
    shadowOf(list).receiveResult(open, Activity.RESULT_OK, new Intent());
    assertEquals(1, grid(list).getAdapter().getItemCount());
  }

  @Test
  public void viewerShareSendsTheSavedPicturesReadableContentUriAndText() throws Exception {
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    ContentValues values = new ContentValues(); // as the neon editor saves on Android 10 and later
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, "share.jpg");
    values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Neon");
    // Inserts through the resolver, then reads back the DATA path, which the viewer gets as its
    // uriImage.
    Uri saved = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    try (OutputStream out = resolver.openOutputStream(saved)) {
      Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
    }
    String path;
    try (Cursor row = resolver.query(saved, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
      row.moveToFirst();
      path = row.getString(0);
    }
    CreatePhotoViewBeardActivity viewer = launch(CreatePhotoViewBeardActivity.class, path);
    Intent send = shared(viewer, R.id.btnShare);
    // The viewer shares the MediaStore content URI it found for that path, not a file URI, and its
    // bytes match the file.
    assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
    try (InputStream in = resolver.openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
      assertArrayEquals(java.nio.file.Files.readAllBytes(new File(path).toPath()), in.readAllBytes());
    }
    assertEquals(viewer.getString(R.string.share_body_text), send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void shareScreenSharesAndGoesHome() throws Exception {
    // A file URI, passed to the share screen as a string.
    Uri saved = Uri.fromFile(photo("saved.png", 1_000_000_000L));
    ShareSuperpowerActivity activity = launch(ShareSuperpowerActivity.class, saved.toString());
    Intent send = shared(activity, R.id.btn_share);
    assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
    // The text is video_share_text, a newline, then the store page for this package.
    assertEquals(activity.getString(R.string.video_share_text)
        + "\nhttps://play.google.com/store/apps/details?id=com.EvvoTia.SuperpowerCamera",
        send.getStringExtra(Intent.EXTRA_TEXT));
    activity.findViewById(R.id.btn_home).performClick();
    Intent home = shadowOf(activity).getNextStartedActivity();
    assertEquals(HomeSuperpowerActivity.class.getName(), home.getComponent().getClassName());
    int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
    // The mask checks that both flags are set, whatever other flags the intent carries.
    assertEquals(flags, home.getFlags() & flags);
    activity.findViewById(R.id.back_button).performClick();
    assertTrue(activity.isFinishing());
  }
}
