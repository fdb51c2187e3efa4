package util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class AppUtils {

    // Ads are always on: there is no purchase or setting that turns them off.
    public static boolean shouldShowAds(Context context) {
        return true;
    }

    // Offers the image and the text to any app that takes a sent image, with read access to the Uri.
    // A bare file path is sent as its MediaStore content Uri, which the receiving app can open.
    public static void shareImage(Context context, String text, Uri imageUri) {
        // A Uri with no scheme is taken as a plain file path.
        if (imageUri.getScheme() == null) {
            imageUri = getImageContentUri(context, imageUri.getPath());
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Lets the chosen app open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null title leaves the chooser with the system's default title.
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    // The MediaStore content Uri of an image file: its existing row, else a new row for the file.
    public static Uri getImageContentUri(Context context, String path) {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Matches on the DATA column, which holds the file path.
        try (Cursor cursor = context.getContentResolver().query(images, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            // A null or empty cursor means there is no row for this path, so one is inserted
            // below.
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(images, cursor.getLong(0));
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        return context.getContentResolver().insert(images, values);
    }
}
