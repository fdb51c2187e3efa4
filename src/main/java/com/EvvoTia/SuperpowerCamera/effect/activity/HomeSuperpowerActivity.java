/*
 * Turns a tap on a home panel into an image-editing flow. Each panel click stores an Effect in
 * selectedEffect and then calls onEffectSelected, either directly when permissions are held or
 * later from onRequestPermissionsResult. Effects that need an image open a picker dialog that
 * starts the gallery (request 3) or the camera (request 2). onActivityResult then sets imageUri
 * and calls openEditor, which sends the image to CropPhotoActivity (request 4) or decodes it for
 * NeonSuperpowerActivity. A crop result for the motion effect is decoded and handed to
 * MotionEffectActivity. maxWidth and maxHeight, set in onCreate, bound both decodes, and a native
 * ad loaded at start is released in onDestroy.
 */
package com.EvvoTia.SuperpowerCamera.effect.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import ads.BaseActivity;
import cache.BitmapCache;
import util.AppUtils;
import util.EditorConstants;

import com.EvvoTia.SuperpowerCamera.R;
import com.EvvoTia.SuperpowerCamera.effect.blur_tool.BlurActivity;
import com.EvvoTia.SuperpowerCamera.effect.color_splash_tool.ColorSplashActivity;
import com.EvvoTia.SuperpowerCamera.effect.motion_tool.MotionEffectActivity;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HomeSuperpowerActivity extends BaseActivity {
    /**
     * Ad shown in the template view, kept here so onDestroy can release it.
     */
    NativeAd nativeAd;
    /**
     * Static, so these keep the bounds computed by the most recent onCreate; openEditor and the
     * motion branch of onActivityResult pass them as decode limits.
     */
    public static int maxHeight;
    public static int maxWidth;
    /**
     * Image picked by the gallery, written by the camera, or returned by the crop step; openEditor
     * reads it, so it must be set before that call.
     */
    public Uri imageUri;
    /**
     * Filesystem path of the current image; onActivityResult only checks it for emptiness before
     * calling openEditor.
     */
    public String imagePath;
    /**
     * Path of the last file made by createImageFile, read back when the camera returns.
     */
    public String tempPath;
    LinearLayout neonPanel;
    LinearLayout myPhotosPanel;
    final int permissionRequestCode = 112;
    /**
     * Overwritten by each panel click before onEffectSelected runs; onActivityResult and
     * openEditor branch on it later, so it must stay unchanged between picking an image and
     * handling the result.
     */
    Effect selectedEffect = Effect.PIX_LAB_EFFECT;

    /**
     * Uses request code 1, the only code onRequestPermissionsResult acts on; below API 29 the
     * storage write permission is the second entry, read there as grantResults[1].
     */
    private void requestCameraPermissions() {
        if (Build.VERSION.SDK_INT >= 29) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Makes a unique file in app-specific external storage for the camera to write into and
     * records its path in tempPath, which onActivityResult reads back for request code 2. The path
     * is recorded even when the file cannot be made, so an earlier capture is never reopened.
     */
    private File createImageFile() {
        // App-specific external directory, created on first use.
        File mediaStorageDir = new File(getExternalFilesDir(null), "CamPic/PhotoEditorApp");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        // The name has one-second resolution, so two captures in the same second get the same file
        // name; that is why an existing file is deleted before a new one is created.
        File imageFile = new File(mediaStorageDir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg");
        tempPath = imageFile.getAbsolutePath();
        try {
            if (imageFile.exists()) {
                imageFile.delete();
            }
            imageFile.createNewFile();
        } catch (IOException e) {
            // The File is still returned; onActivityResult opens it only if the camera wrote it.
            e.printStackTrace();
        }
        return imageFile;
    }

    /**
     * Loading waits for MobileAds initialization; a loaded ad is bound to the my_template view,
     * which is then made visible. Load failures are ignored, so the template keeps whatever
     * visibility the layout gives it.
     */
    private void loadNativeAd() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {

            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                new AdLoader.Builder(HomeSuperpowerActivity.this, HomeSuperpowerActivity.this.getString(R.string.native_ad_unit_id)).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // A destroyed activity releases the ad at once; otherwise onDestroy does.
                        if (isDestroyed()) {
                            nativeAd.destroy();
                            return;
                        }
                        HomeSuperpowerActivity.this.nativeAd = nativeAd;
                        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                        TemplateView template = findViewById(R.id.my_template);
                        template.setStyles(styles);
                        template.setNativeAd(nativeAd);
                        template.setVisibility(View.VISIBLE);
                    }
                }).withAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder()
                        .build()).build()
                        .loadAd(new AdRequest.Builder().build());

            }
        });
    }


    /**
     * For PIX_LAB, DRIP and MOTION the image is sent as the string extra cropUri to
     * CropPhotoActivity with request code 4, so imageUri must not be null here. For NEON it is
     * decoded within maxWidth by maxHeight and cached before the neon editor starts. Other effects
     * do nothing here.
     */
    public void openEditor() {
        if (selectedEffect == Effect.PIX_LAB_EFFECT || selectedEffect == Effect.DRIP_EFFECT || selectedEffect == Effect.MOTION_EFFECT) {

            Intent intent = new Intent(HomeSuperpowerActivity.this, CropPhotoActivity.class);

            intent.putExtra("cropUri", imageUri.toString());

            HomeSuperpowerActivity.this.startActivityForResult(intent, 4);

        } else if (selectedEffect == Effect.NEON_EFFECT) {
            try {
                // Mask and background are cleared so that only the new bitmap is cached, as the
                // original, for the neon editor.
                BitmapCache.setMaskBitmap(this, null);
                BitmapCache.setBackgroundBitmap(this, null);
                Bitmap bitmap = EditorConstants.decodeBitmap(this, imageUri, maxWidth, maxHeight);
                NeonSuperpowerActivity.setSourceBitmap(bitmap);
                BitmapCache.setOriginalBitmap(this, bitmap);
                Intent intent = new Intent(this, NeonSuperpowerActivity.class);
                startActivity(intent);
            } catch (Exception exception) {
                exception.printStackTrace();
                // Any failure while decoding or caching ends here with a toast, and the neon
                // editor is not started.
                Toast.makeText(this, getString(R.string.image_not_found), Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }


    /**
     * Opens the saved-creations gallery with the same slide transition used elsewhere on this
     * screen.
     */
    protected void openMyPhotos() {
        Intent intent = new Intent(HomeSuperpowerActivity.this, MyCreatePhotosActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_righttt, R.anim.slide_out_lefttt);
    }

    /**
     * The dialog ignores back presses and outside touches, so it closes only through its gallery,
     * camera or close button. Its width is 90% of the screen after integer division: a 1085 px
     * screen gives 1085/100 = 10, then 10 × 90 = 900 px.
     */
    public void showPickerDialog() {
        Dialog bottomSheetDialog = new Dialog(this);
        bottomSheetDialog.setContentView(R.layout.dialog_pick_layout);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.getWindow().setLayout((AppUtils.getScreenWidth(this) / 100) * 90, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomSheetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        LinearLayout galleryBtn = bottomSheetDialog.findViewById(R.id.gallery_btn);
        LinearLayout cameraBtn = bottomSheetDialog.findViewById(R.id.camera_btn);
        ImageView closeBtn = bottomSheetDialog.findViewById(R.id.close_btn);

        galleryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Gallery pick uses request code 3; the dialog is dismissed after launching,
                // unless the activity is finishing.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 3);
                if (bottomSheetDialog.isShowing() && !isFinishing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        });
        cameraBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent openCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // createImageFile runs while this intent is built, so tempPath already names the
                // output file before the camera starts. The FileProvider authority must match the
                // one onActivityResult uses to rebuild the Uri.
                openCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(HomeSuperpowerActivity.this.getApplicationContext(), "com.EvvoTia.SuperpowerCamera.provider", createImageFile()));
                openCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // If no camera app resolves the intent, nothing is started, but the dialog still
                // closes.
                if (openCamera.resolveActivity(HomeSuperpowerActivity.this.getApplicationContext().getPackageManager()) != null) {
                    startActivityForResult(openCamera, 2);
                }
                if (bottomSheetDialog.isShowing() && !isFinishing()) {
                    bottomSheetDialog.dismiss();
                }

            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
    }


    /**
     * Called from panel clicks and after a permission grant. Effects that need an image open the
     * picker; B_W and BLUR open their own screens without one; MY_PHOTOS opens the gallery of
     * saved results.
     */
    public void onEffectSelected() {
        if (selectedEffect == Effect.PIX_LAB_EFFECT) {

            showPickerDialog();

        } else if (selectedEffect == Effect.B_W_EFFECT) {

            Intent intent = new Intent(this, ColorSplashActivity.class);

            startActivity(intent);

            overridePendingTransition(R.anim.slide_in_righttt, R.anim.slide_out_lefttt);

        } else if (selectedEffect == Effect.BLUR_EFFECT) {

            Intent intent = new Intent(this, BlurActivity.class);

            startActivity(intent);

            overridePendingTransition(R.anim.slide_in_righttt, R.anim.slide_out_lefttt);

        } else if (selectedEffect == Effect.NEON_EFFECT) {

            showPickerDialog();

        } else if (selectedEffect == Effect.WINGS_EFFECT) {

            showPickerDialog();

        } else if (selectedEffect == Effect.FRAME_EFFECT) {

            showPickerDialog();

        } else if (selectedEffect == Effect.DRIP_EFFECT) {

            showPickerDialog();

        } else if (selectedEffect == Effect.MY_PHOTOS) {

            openMyPhotos();

        } else if (selectedEffect == Effect.MOTION_EFFECT) {

            showPickerDialog();

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 2 is the camera. Camera results usually carry no data, so the file written
        // to tempPath is used instead.
        if (resultCode == RESULT_OK && requestCode == 2) {
            this.imagePath = this.tempPath;
            if (AppUtils.isNotEmpty(imagePath)) {
                File imgFile = new File(this.imagePath);
                if (imgFile.exists()) {
                    // Below API 24 a file Uri is used; from 24 on, a content Uri from the same
                    // FileProvider authority as the capture intent.
                    if (Build.VERSION.SDK_INT < 24) {
                        this.imageUri = Uri.fromFile(imgFile);
                    } else {
                        this.imageUri = FileProvider.getUriForFile(
                                this, "com.EvvoTia.SuperpowerCamera.provider", imgFile);
                    }

                    openEditor();
                }
            }
        } else if (intent != null && intent.getData() != null) {
            if (requestCode == 3) {
                this.imageUri = intent.getData();
                if (this.imageUri != null) {
                    this.imagePath = EditorConstants.getPathFromUri(this, imageUri);
                } else {
                    Toast.makeText(this, getString(R.string.image_not_found), Toast.LENGTH_SHORT).show();
                }
            } else {
                this.imagePath = tempPath;
            }
            // Continue when a path was resolved, or with the picked Uri itself, which openEditor
            // reads; otherwise an empty path means the image is left unused.
            if (requestCode == 3 || AppUtils.isNotEmpty(imagePath)) {

                openEditor();
            }
        } else if (resultCode == RESULT_OK && intent != null && requestCode == 4 && selectedEffect == Effect.MOTION_EFFECT) {
            try {
                this.imageUri = intent.getParcelableExtra("croppedUri");
                BitmapCache.setMaskBitmap(this, null);
                BitmapCache.setBackgroundBitmap(this, null);
                Intent motionIntent = new Intent(this, MotionEffectActivity.class);
                Bitmap bitmap = EditorConstants.decodeSampledBitmap(this, imageUri, maxWidth, maxHeight);
                MotionEffectActivity.setSourceBitmap(bitmap);
                BitmapCache.setOriginalBitmap(this, bitmap);
                startActivity(motionIntent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("TAG", "");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_super_home);

        loadNativeAd();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Decode bounds are the screen size less fixed dp margins, which dpToPx converts to
        // pixels.
        maxWidth = displayMetrics.widthPixels - EditorConstants.dpToPx(this, 4);
        maxHeight = displayMetrics.heightPixels - EditorConstants.dpToPx(this, 109);
        // Clears any mask and background cached by an earlier editing session when the home screen
        // is created.
        BitmapCache.setMaskBitmap(this, null);
        BitmapCache.setBackgroundBitmap(this, null);


        neonPanel = findViewById(R.id.panel_neon);
        myPhotosPanel = findViewById(R.id.panel_my_photos);

// Intro animation
        neonPanel.setAlpha(0.0f);
        // Each panel starts fully transparent and fades in over 2800 ms, after a 500 ms delay.
        neonPanel.animate().translationY(neonPanel.getHeight()).alpha(1.0f).setStartDelay(500).setDuration(2800);
        myPhotosPanel.setAlpha(0.0f);
        myPhotosPanel.animate().translationY(myPhotosPanel.getHeight()).alpha(1.0f).setStartDelay(500).setDuration(2800);


        // Both panels set selectedEffect first, because onEffectSelected reads it, whether it runs
        // now or after the permission result.
        neonPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedEffect = Effect.NEON_EFFECT;
                if (hasCameraPermission()) {
                    onEffectSelected();
                } else {
                    requestCameraPermissions();
                }
            }
        });

        myPhotosPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedEffect = Effect.MY_PHOTOS;
                if (hasCameraPermission()) {
                    onEffectSelected();
                } else {
                    requestCameraPermissions();
                }
            }
        });
    }


    /**
     * The choices that onEffectSelected, openEditor and onActivityResult branch on.
     */
    enum Effect {
        PIX_LAB_EFFECT, B_W_EFFECT, BLUR_EFFECT, NEON_EFFECT, WINGS_EFFECT, FRAME_EFFECT, DRIP_EFFECT, MY_PHOTOS, MOTION_EFFECT
    }


    /**
     * Only request code 1 continues, to onEffectSelected, using the selectedEffect stored before
     * the request. From API 29 only the camera result at index 0 is checked; below that, both
     * camera and storage must be granted. A denial is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        if (grantResults.length > 0) {
            if (requestCode == 1) {
                boolean cameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (Build.VERSION.SDK_INT >= 29) {
                    if (cameraPermission) {
                        onEffectSelected();
                    } else {
                        Log.e("PermissionsResult", "Permission Denied 10 or Higher!!");
                    }
                } else {
                    // Below Android 10 the storage permission was requested as well
                    boolean storagePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (cameraPermission && storagePermission) {
                        onEffectSelected();
                    } else {
                        Log.e("PermissionsResult", "Permission Denied 9 or below!!");
                    }
                }
            }
        }
        if (requestCode != permissionRequestCode || grantResults.length <= 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        } else {
            // do nothing
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the ad kept by loadNativeAd before the activity is torn down.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * From API 30 only the camera is required.
     */
    public boolean hasCameraPermission() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT >= 30) {
            return cameraPermission == PackageManager.PERMISSION_GRANTED;
        }
        // Below API 30 the storage write grant is also required, so a missing storage grant sends
        // panel clicks to requestCameraPermissions.
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return cameraPermission == PackageManager.PERMISSION_GRANTED && storagePermission == PackageManager.PERMISSION_GRANTED;
    }

}
