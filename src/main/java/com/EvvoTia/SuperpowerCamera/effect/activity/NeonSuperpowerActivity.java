/*
 * Runs a photo editor screen that layers a neon effect, selectable back and front overlay images
 * and movable stickers over one source picture, then saves the composed view as a JPEG and opens a
 * share screen. The picture arrives through the static setSourceBitmap before launch. After layout
 * it is scaled to the photo view, filtered into the shadow view and handed to NeonEffectTask,
 * whose callback sets resultBitmap. resultBitmap is copied out to the erase screen and replaced
 * from the static cachedBitmap when that screen returns. Bottom panels slide in and out through
 * togglePanel and switchPanel, and back presses close the open panel before the exit dialog
 * appears.
 */
package com.EvvoTia.SuperpowerCamera.effect.activity;

import adapter.EffectAdapter;
import adapter.StickerAdapter;
import ads.BaseActivity;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import listener.OnItemSelectedListener;
import listener.OnStickerItemClickListener;
import sticker.DrawableSticker;
import sticker.Sticker;
import task.NeonEffectTask;
import task.OnNeonEffectListener;
import touch.ImageTouchListener;
import util.AppUtils;
import util.BitmapFilter;
import util.BitmapUtils;
import util.EditorConstants;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.EvvoTia.SuperpowerCamera.R;
import com.EvvoTia.SuperpowerCamera.effect.custom.CustomTextView;
import com.EvvoTia.SuperpowerCamera.effect.custom.stickerView.StickerView;
import com.EvvoTia.SuperpowerCamera.effect.erase_tool.StickerEraseActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Objects;

public class NeonSuperpowerActivity extends BaseActivity implements OnItemSelectedListener, View.OnClickListener {

    /**
     * Tick counter for the fake progress animation in applyEffectAsync. It is a field and is never
     * reset, so a later run continues from the earlier count.
     */
    public int progressTicks = 0;
    /**
     * Guards the delayed runnable in onCreate so that runnable starts the preview at most once.
     */
    boolean isFirstLoad = true;

    private Context context;
    private Bitmap scaledBitmap;
    /**
     * Static so a caller can hand over the picture with setSourceBitmap before the activity
     * exists. onCreate and updateEffectPreview read it, and a null value leaves the preview empty.
     */
    private static Bitmap sourceBitmap;

    // Views
    private RecyclerView effectRecyclerView;
    private EffectAdapter effectAdapter;
    private ImageView mainImageView, photoImageView;
    public static ImageView frontImageView;
    private ImageView backImageView;
    private RelativeLayout photoContainer;


    private StickerView stickerView;
    private Sticker currentSticker;
    private RecyclerView stickerGridView, secondGridView, thirdGridView, fourthGridView, fifthGridView;
    private TabLayout tabLayout;
    private LinearLayout primaryPanel, stickerPanel, secondaryPanel, panelTwo, panelThree, panelFour, panelFive;

    private String savedFileName;
    private Uri savedImageUri;

    private Animation inAnimation, outAnimation;

    private ArrayList<String> effectNames = new ArrayList<>();
    private int effectCount = 57;
    /**
     * Latest neon result shown in photoImageView. It is replaced by the effect callback and by the
     * erase screen's result, and it is the source copied into the erase screen.
     */
    private Bitmap resultBitmap;

    private TextView tabTextView;
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    SeekBar strengthSeekBar;
    private int shapeCount = 35;
    private ArrayList shapeNames = new ArrayList();
    /**
     * Filled by the erase screen before it returns with result code OK for request 1024.
     * onActivityResult reads it instead of the Intent.
     */
    public static Bitmap cachedBitmap;
    /**
     * Drawable ids in grid order. The sticker adapter's click position indexes this list directly.
     */
    final ArrayList<Integer> stickerResIds = new ArrayList<>();

    /**
     * Adds exactly two custom tabs. Their order fixes the positions showTabPanel reacts to: 0 is
     * the neon background tab and 1 is the stickers tab.
     */
    private void addTabIcons()
    {
        View view = LayoutInflater.from(this).inflate(R.layout.custom_tab_des, null);
        CustomTextView txt_tab_title = view.findViewById(R.id.txtTitle);
        ImageView imageTab =  view.findViewById(R.id.imgTab);
        txt_tab_title.setText(getString(R.string.neon_bg));
        imageTab.setImageResource(R.drawable.neon_unselected);
        tabLayout.addTab(tabLayout.newTab().setCustomView(view));

        View view2 = LayoutInflater.from(this).inflate(R.layout.custom_tab_des, null);
        CustomTextView txt_tab_title2 = view2.findViewById(R.id.txtTitle);
        ImageView imageTab2 =  view2.findViewById(R.id.imgTab);
        txt_tab_title2.setText(getString(R.string.neon_stickers));
        imageTab2.setImageResource(R.drawable.stickers_unselected);
        tabLayout.addTab(tabLayout.newTab().setCustomView(view2));
    }

    /**
     * Wires the three toolbar buttons. Back asks before leaving, save starts a background save,
     * and erase opens the eraser screen for request 1024.
     */
    public void setupToolbar() {
        ((TextView) findViewById(R.id.captured)).setText(getResources().getString(R.string.captured_photo));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SaveImageTask().execute(new String[0]);
            }
        });
        findViewById(R.id.erase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the eraser its own mutable copy, so resultBitmap stays unchanged until the
                // eraser returns a result. A null result sends null instead of failing.
                StickerEraseActivity.sourceBitmap = resultBitmap == null ? null : resultBitmap.copy(resultBitmap.getConfig(), true);
                startActivityForResult(new Intent(NeonSuperpowerActivity.this, StickerEraseActivity.class).putExtra(EditorConstants.EXTRA_EDIT_TYPE, EditorConstants.EDIT_TYPE_NEON), 1024);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result is read from the static cachedBitmap rather than
        // from the Intent, so whoever handles request 1024 must fill cachedBitmap before
        // returning. A null cachedBitmap leaves the current image as it is.
        if (resultCode == RESULT_OK && requestCode == 1024) {
            Bitmap bitmap = cachedBitmap;
            if (bitmap != null) {
                resultBitmap = bitmap;
                photoImageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Needs photoImageView to be laid out, because it scales to that view's width and height,
     * which are 0 before layout. This is why both callers post it to the view. Nothing happens
     * when no source bitmap was set.
     */
    private void updateEffectPreview() {
        if (sourceBitmap != null) {
            // Scale the source bitmap to the photo view's size
            scaledBitmap = BitmapUtils.scaleBitmap(context, sourceBitmap, photoImageView.getWidth(), photoImageView.getHeight());

            // Adjust layout parameters
            photoContainer.setLayoutParams(new LinearLayout.LayoutParams(
                    scaledBitmap.getWidth(), scaledBitmap.getHeight()));
            // The strength bar's 0 is mapped to 1 before filtering, so the filter never receives
            // 0. For example, progress 0 gives 1 and progress 40 gives 40.
            if (scaledBitmap != null && mainImageView != null) {
                mainImageView.setImageBitmap(
                        new BitmapFilter().apply(
                                scaledBitmap, 1.0f,
                                strengthSeekBar.getProgress() == 0 ? 1 : strengthSeekBar.getProgress()));
            }

            // Apply the effect asynchronously
            applyEffectAsync();
        }
    }


    /**
     * Collects count drawable ids and gives the sticker grid its adapter. Tapping a cell closes
     * the sticker panel and adds that drawable as a new sticker on the sticker view.
     */
    public void loadStickers(int count)
    {
        for (int i = 1; i <= count; i++) {
            Resources resources = getResources();
            // Builds names sticker1_roki_1 to sticker1_roki_<count>. getIdentifier returns 0 for a
            // name that has no drawable. Ids are appended without clearing the list, so a second
            // call would list every sticker twice.
            stickerResIds.add(resources.getIdentifier("sticker1_roki_" + i, "drawable", getPackageName()));
        }
        // Looks up the grid again and sets a 3-column layout, repeating the setup already done in
        // initViews before this call.
        stickerGridView = (RecyclerView) findViewById(R.id.rv_sub_cat_sticker);
        stickerGridView.setLayoutManager(new GridLayoutManager(this, 3));
        stickerGridView.setAdapter(new StickerAdapter(this, stickerResIds, new OnStickerItemClickListener() {
            @Override
            public void onStickerItemClick(View view, int i) {
                togglePanel(stickerPanel,stickerGridView, false);
                Drawable drawable = getResources().getDrawable(stickerResIds.get(i));
                stickerView.addSticker(new DrawableSticker(drawable));
            }
        }));
    }



    /**
     * Shows the progress bar, starts a cosmetic timer that advances it, and runs NeonEffectTask on
     * scaledBitmap. The task gets the same bar, and its listener publishes the final image on the
     * UI thread.
     */
    public void applyEffectAsync()
    {
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // Runs for 5 seconds with a tick each second. Each tick sets the bar to ticks times 5, so
        // the third tick of a first run shows 15. Updates stop once the bar has passed 90.
        new CountDownTimer(5000L, 1000L) {
            public void onTick(long millisUntilFinished) {
                NeonSuperpowerActivity.this.progressTicks++;
                if (progressBar.getProgress() <= 90) {
                    progressBar.setProgress(NeonSuperpowerActivity.this.progressTicks * 5);
                }
            }
            public void onFinish() {
            }
        }.start();

        // The listener runs off the UI thread, since it switches to runOnUiThread before touching
        // views. So only bitmap work happens before that switch.
        new NeonEffectTask(new OnNeonEffectListener() {

            @Override
            public void onEffectReady(Bitmap img_shaddow, Bitmap neon_bitmap, int radius, int strength) {
                int w = scaledBitmap.getWidth();
                int h = scaledBitmap.getHeight();
                int[] pix = new int[w * h];
                scaledBitmap.getPixels(pix, 0, w, 0, 0, w, h);
                int[] neon = new int[w * h];
                Bitmap bitmap_neon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmap_neon.setPixels(neon, 0, w, 0, 0, w, h);
                resultBitmap = BitmapUtils.blendBitmaps(context, scaledBitmap, bitmap_neon, w, h);

                // The task's shadow bitmap is resized, without filtering, to the dimensions of the
                // blended bitmap. That resized bitmap becomes the result shown to the user and
                // later passed to the eraser.
                resultBitmap = Bitmap.createScaledBitmap(img_shaddow, resultBitmap.getWidth(), resultBitmap.getHeight(), false);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When Palette finds no dominant color swatch in the result, a no-face
                        // message is shown. The image is still displayed either way.
                        if (androidx.palette.graphics.Palette.from(resultBitmap).generate().getDominantSwatch() == null) {
                            Toast.makeText(NeonSuperpowerActivity.this, getString(R.string.no_face_detected), Toast.LENGTH_SHORT).show();
                        }

                        photoImageView.setImageBitmap(resultBitmap);
                    }
                });
            }
        }, this, progressBar).execute(new Void[0]);

    }


    /**
     * Creates the horizontal effect strip and routes item taps to onItemSelected. Items come from
     * effectNames, so that list must already be filled.
     */
    public void setupEffectAdapter() {
        effectAdapter = new EffectAdapter(context);
        effectAdapter.setOnItemSelectedListener(this);
        effectRecyclerView.setAdapter(effectAdapter);
        effectAdapter.setItems(effectNames);
    }

    // Stickers

    private void setupStickerView() {
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {

            @Override
            public void onStickerZoomFinished(Sticker sticker) {
                Log.e("TAG", "onStickerZoomFinished");
            }

            @Override
            public void onStickerClicked(Sticker sticker) {
                Log.e("TAG","onStickerClicked");
            }

            @Override
            public void onStickerAdded(Sticker sticker) {
                Log.e("TAG","onStickerAdded");
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {
                Log.e("TAG", "onStickerDragFinished");
            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {
                NeonSuperpowerActivity.this.onStickerTouched(sticker);
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                Log.e("TAG","onDoubleTapped: double tap will be with two click");
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
                NeonSuperpowerActivity.this.removeCurrentSticker();
                Log.e("TAG","onStickerDeleted");
            }
        });
    }

    /**
     * Makes the touched sticker both the tracked currentSticker and the sticker view's selection,
     * and unlocks the view.
     */
    public void onStickerTouched(Sticker sticker) {
        stickerView.setLocked(false);
        currentSticker = sticker;
        stickerView.selectSticker(stickerView.getStickerIndex(sticker));
        Log.e("TAG", "onStickerTouchedDown");
    }

    /**
     * After a delete, tracking falls back to the most recently added remaining sticker, or stays
     * null when none are left.
     */
    private void removeCurrentSticker() {
        stickerView.removeSticker(currentSticker);
        currentSticker = null;
        if (stickerView.getStickerCount() == 0) {
            return;
        }
        currentSticker = stickerView.getLastSticker();
    }

    /**
     * Shows the first view at once and slides it in. The second view slides out and becomes GONE
     * only when its animation ends, so both are visible during the transition.
     */
    public void switchPanel(final View view, final View view2) {
        view.setVisibility(View.VISIBLE);
        inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_in_bottom_top);
        view.startAnimation(inAnimation);
        outAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_out_bottom_top);
        view2.startAnimation(outAnimation);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view2.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Passes the saved image's URI as a string extra and closes this editor. savedImageUri must
     * have been set by a successful save first.
     */
    public void openShareScreen() {
        Intent ex = new Intent(NeonSuperpowerActivity.this, ShareSuperpowerActivity.class);
        ex.putExtra("uriImage", savedImageUri.toString());
        startActivity(ex);
        finish();
        overridePendingTransition(R.anim.animation_pull_in_left, R.anim.animation_pull_out_right);
    }

    /**
     * Showing makes the panel visible at once and scrolls its grid to the top. Hiding waits for
     * the slide-out to end before setting GONE, and gridView is used only when showing.
     */
    public void togglePanel(final LinearLayout linearPanel, final RecyclerView gridView, boolean isVisible) {
        if (isVisible) {
            linearPanel.setVisibility(View.VISIBLE);
            inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_in_bottom_top);
            linearPanel.startAnimation(inAnimation);
            gridView.scrollToPosition(0);
            return;
        }
        outAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_out_bottom_top);
        linearPanel.startAnimation(outAnimation);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                linearPanel.setVisibility(View.GONE);
            }
        });

    }



    /**
     * Position 0 is the "none" entry and clears both overlay layers. Any other position loads a
     * matching back and front image from assets. For example, position 3 holds "b_3" and loads
     * spiral/back/b_3_back.png and spiral/front/b_3_front.png.
     */
    @Override
    public void onItemSelected(View view, int position) {
        Bitmap backBitmap, frontBitmap;

        if (position != 0) {
            backBitmap = BitmapUtils.loadAssetBitmap(context, "spiral/back/" + effectAdapter.getItems().get(position) + "_back.png");
            frontBitmap = BitmapUtils.loadAssetBitmap(context, "spiral/front/" + effectAdapter.getItems().get(position) + "_front.png");
            backImageView.setImageBitmap(backBitmap);
            frontImageView.setImageBitmap(frontBitmap);
        }
        else
        {
            backImageView.setImageResource(0);
            frontImageView.setImageResource(0);
        }


        // A new ImageTouchListener is attached on every selection, including "none", replacing the
        // back view's previous listener.
        backImageView.setOnTouchListener(new ImageTouchListener(this, true));

    }


    /**
     * Finds and wires every view of the screen. It relies on effectNames already holding its items
     * and on context being set, both done earlier in onCreate.
     */
    private void initViews()
    {
        // The settings button starts hidden. Choosing tab 0 shows it, and tapping it acts like a
        // back press.
        findViewById(R.id.tabSettings).setVisibility(View.GONE);

        stickerView = findViewById(R.id.sticker_view);

        photoContainer = findViewById(R.id.photo_container);

        frontImageView = findViewById(R.id.imageViewFront);
        backImageView = findViewById(R.id.imageViewSuperBack);

        mainImageView = findViewById(R.id.photo_shaddow);
        // Tapping the shadow image outside any sticker clears the highlight of the sticker view's
        // current sticker.
        mainImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (NeonSuperpowerActivity.this.stickerView.getCurrentSticker() != null) {
                    NeonSuperpowerActivity.this.stickerView.getCurrentSticker().clearSelection();
                }
            }
        });

        photoImageView = findViewById(R.id.photo_image);

        primaryPanel = findViewById(R.id.leftEditPanel);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        addTabIcons();
        tabLayout.getTabAt(0);
        // Reselection is handled like selection, so tapping the already selected tab opens its
        // panel again.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab )
            {
                showTabPanel(tab);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTabPanel(tab);
            }
        });

        effectRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewEffects);
        effectRecyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        secondaryPanel = (LinearLayout) findViewById(R.id.leftBgPanel);

        setupEffectAdapter();

        ((AppCompatImageView) findViewById(R.id.ivBtmMenu1)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.ivBtmMenu2)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.ivBtmMenu3)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.ivBtmMenu4)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.ivBtmMenu5)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.ivBtmMenu11)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.ivBtmMenu22)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.ivBtmMenu33)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.ivBtmMenu44)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.ivBtmMenu55)).setOnClickListener(this);

        // Sticker
        stickerGridView = findViewById(R.id.rv_sub_cat_sticker);
        stickerGridView.setLayoutManager(new GridLayoutManager(this, 3));

        secondGridView = findViewById(R.id.rv_sub_cat);
        secondGridView.setLayoutManager(new GridLayoutManager(this, 3));

        thirdGridView = findViewById(R.id.rv_sub_cat3);
        thirdGridView.setLayoutManager(new GridLayoutManager(this, 3));

        fourthGridView = findViewById(R.id.rv_sub_catTwo);
        fourthGridView.setLayoutManager(new GridLayoutManager(this, 3));

        fifthGridView = findViewById(R.id.rv_sub_catThree);
        fifthGridView.setLayoutManager(new GridLayoutManager(this, 3));


        // The five sticker-style panels pair with the five grids above in order. onClick and
        // onBackPressed treat each panel and grid as one unit.
        stickerPanel = findViewById(R.id.leftStickerPanel);
        panelTwo = findViewById(R.id.leftStickerPanelBorde);
        panelThree = findViewById(R.id.leftShapePanel);
        panelFour = findViewById(R.id.leftStickerPanelGlitter);
        panelFive = findViewById(R.id.leftStickerPanelLight);

        setupStickerView();
        // Loads 113 sticker ids into the first grid, named sticker1_roki_1 to sticker1_roki_113.
        this.loadStickers(113);

        // Starts with only the tab row showing. Both edit panels stay hidden until a tab opens one
        // of them.
        tabLayout.setVisibility(View.VISIBLE);
        primaryPanel.setVisibility(View.GONE);
        secondaryPanel.setVisibility(View.GONE);

        findViewById(R.id.tabSettings).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NeonSuperpowerActivity.this.onBackPressed();

            }
        });
        tabTextView = findViewById(R.id.txtControl);
        tabTextView.setOnClickListener(this);

        // The simulated click loads effectNames into the adapter and highlights the control tab.
        // It also runs the first onClick branch, which closes the sticker panel only if that panel
        // is open.
        this.tabTextView.performClick();
        mainImageView.setRotationY(0.0f);

        // Posted so the scaling in updateEffectPreview reads the view's real, laid-out size.
        photoImageView.post(new Runnable() {
            @Override
            public void run() {
                updateEffectPreview();
            }
        });

        SeekBar opacitySeekBar = findViewById(R.id.strangOpacity);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (backImageView != null && frontImageView != null) {
                    // Bar progress becomes layer alpha at one hundredth per step. For example, 50
                    // gives 0.5, and the back and front layers always share the same alpha.
                    float alpha = progress * 0.01f;
                    backImageView.setAlpha(alpha);
                    frontImageView.setAlpha(alpha);
                }
            }
        });
        strengthSeekBar = findViewById(R.id.strangSeekBar);
        strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The filter is applied only when the finger lifts, not on every step of the drag.
                if (scaledBitmap != null && mainImageView != null) {
                    mainImageView.setImageBitmap(new BitmapFilter().apply(scaledBitmap, 1.0f, seekBar.getProgress() == 0 ? 1 : seekBar.getProgress()));
                }
            }
        });
    }

    /**
     * Opens the screen, builds the effect name list and the views, and schedules the first
     * preview.
     */
    @Override
    public void onCreate(Bundle bundle) {
        initMobileAds();
        loadInterstitialAd();
        super.onCreate(bundle);
        setContentView(R.layout.activity_neon_superpower);
        context = this;
        // Starts from the unscaled source so the delayed check below can tell whether a source
        // picture exists. updateEffectPreview replaces it with the scaled copy.
        scaledBitmap = sourceBitmap;
        loadBannerAd(findViewById(R.id.llAdView));

        Handler handler = new Handler();
        // After one second, posts to the photo view so the preview runs once layout is done.
        handler.postDelayed(new Runnable() {
            public void run() {
                photoImageView.post(new Runnable() {

                    @Override
                    public void run() {
                        if (isFirstLoad && scaledBitmap != null) {
                            isFirstLoad = false;
                            updateEffectPreview();
                        }
                    }
                });
            }
        }, 1000);

        // Index 0 is "none" and index i is "b_i" for i from 1 to 57, giving 58 effect entries.
        // onItemSelected depends on this layout of indices.
        this.effectNames.add("none");
        this.shapeNames.add("none");
        for (int i = 1; i <= effectCount; i++) {
            this.effectNames.add("b_" + i);
        }
        for (int i2 = 1; i2 <= shapeCount; i2++) {
            this.shapeNames.add("shape_" + i2);
        }

        // Must come after the lists are filled, because initViews hands effectNames to the effect
        // adapter.
        this.initViews();
        this.setupToolbar();
    }

    /**
     * One handler for all bottom buttons. Each pair of buttons closes its own panel, but only when
     * both the panel and its grid are visible. It first records the sticker view's current sticker
     * if none is tracked.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.txtControl) {
            // Resets the effect strip to the full list and highlights the control label.
            this.effectAdapter.setItems(this.effectNames);
            updateTabStyle(1);
        }
        // The control label shares this branch, so its click also closes the first sticker panel
        // when that panel is open.
        if (view.getId() == R.id.ivBtmMenu1 || view.getId() == R.id.ivBtmMenu11 || view.getId() == R.id.txtControl) {
            if (stickerPanel.getVisibility() == View.VISIBLE) {
                if (currentSticker == null) {
                    currentSticker = stickerView.getCurrentSticker();
                }
                if (stickerGridView.getVisibility() == View.VISIBLE) {
                    togglePanel(stickerPanel, stickerGridView, false);
                }
            }
        }
        if (view.getId() == R.id.ivBtmMenu2 || view.getId() == R.id.ivBtmMenu22) {
            if (panelTwo.getVisibility() == View.VISIBLE) {
                if (currentSticker == null) {
                    currentSticker = stickerView.getCurrentSticker();
                }
                if (secondGridView.getVisibility() == View.VISIBLE) {
                    togglePanel(panelTwo, secondGridView, false);
                }
            }
        }
        if (view.getId() == R.id.ivBtmMenu3 || view.getId() == R.id.ivBtmMenu33) {
            if (panelThree.getVisibility() == View.VISIBLE) {
                if (currentSticker == null) {
                    currentSticker = stickerView.getCurrentSticker();
                }
                if (thirdGridView.getVisibility() == View.VISIBLE) {
                    togglePanel(panelThree, thirdGridView, false);
                }
            }
        }
        if (view.getId() == R.id.ivBtmMenu4 || view.getId() == R.id.ivBtmMenu44) {
            if (panelFour.getVisibility() == View.VISIBLE) {
                if (currentSticker == null) {
                    currentSticker = stickerView.getCurrentSticker();
                }
                if (fourthGridView.getVisibility() == View.VISIBLE) {
                    togglePanel(panelFour, fourthGridView, false);
                }
            }
        }
        if (view.getId() == R.id.ivBtmMenu5 || view.getId() == R.id.ivBtmMenu55) {
            if (panelFive.getVisibility() == View.VISIBLE) {
                if (currentSticker == null) {
                    currentSticker = stickerView.getCurrentSticker();
                }
                if (fifthGridView.getVisibility() == View.VISIBLE) {
                    togglePanel(panelFive, fifthGridView, false);
                }
            }
        }
    }


    /**
     * Raw AsyncTask whose doInBackground and onPostExecute forward to saveImage and
     * onSaveFinished. A failure travels back as the returned Exception instead of being thrown.
     */
    private class SaveImageTask extends AsyncTask {
        private Bitmap bitmapToSave;

        /**
         * Renders the view's current drawing into a new bitmap of the view's size. The view must
         * be laid out, because Bitmap.createBitmap rejects a zero width or height.
         */
        public Bitmap getViewBitmap(View v) {
            Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            v.draw(canvas);
            return returnedBitmap;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            NeonSuperpowerActivity.this.findViewById(R.id.tabSettings).setVisibility(View.GONE);
            // Locks the sticker view before the capture. In this task only a failed save unlocks it.
            NeonSuperpowerActivity.this.stickerView.setLocked(true);
            // The views are drawn here, on the main thread; the worker only writes the bitmap.
            NeonSuperpowerActivity.this.photoContainer.setDrawingCacheEnabled(true);
            bitmapToSave = getViewBitmap(photoContainer);
            NeonSuperpowerActivity.this.photoContainer.setDrawingCacheEnabled(false);
        }

        /**
         * Writes the captured bitmap as a JPEG at quality 100 and records its content URI in
         * savedImageUri. The file name is the app name followed by the current time in
         * milliseconds.
         */
        protected Exception saveImage(String... params) {
            String fileName = getString(R.string.app_name) + System.currentTimeMillis() + ".jpg";

            try {
                // From Android 10 the image is inserted through MediaStore under Pictures plus the
                // neon folder name. Before that it is written as a file below the external storage
                // directory.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    ContentResolver resolver = NeonSuperpowerActivity.this.getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES +
                            File.separator + getString(R.string.neon));
                    Uri imageCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    Uri imageUri = resolver.insert(imageCollection, contentValues);
                    // A null URI from insert throws here, and the catch below turns it into a
                    // failed save.
                    Objects.requireNonNull(imageUri);
                    FileOutputStream os = (FileOutputStream) resolver.openOutputStream(imageUri);
                    bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    Objects.requireNonNull(os);
                    os.close();
                    savedImageUri = imageUri;

                } else {
                    File picturesDir = new File(Environment.getExternalStorageDirectory().toString() + getString(R.string.neon_folder_path));

                    if (!picturesDir.exists()) {
                        picturesDir.mkdirs();
                    }

                    File imageFile = new File(picturesDir, fileName);

                    // On older versions, each save deletes the file written by this screen's
                    // previous save, so only the newest save remains there.
                    if (savedFileName != null) {
                        File oldFile = new File(picturesDir, savedFileName);
                        if (oldFile.exists()) {
                            oldFile.delete();
                        }
                    }

                    savedFileName = fileName;

                    FileOutputStream fos = new FileOutputStream(imageFile);
                    bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();

                    Uri fileUri = AppUtils.getImageContentUri(NeonSuperpowerActivity.this, imageFile.getAbsolutePath());
                    // When no content URI is found, savedImageUri keeps whatever value it had
                    // before.
                    if (fileUri != null) {
                        savedImageUri = fileUri;
                    }
                }
            } catch (Exception e) {
                return e;
            }

            return null;
        }

        protected void onSaveFinished(Exception exc) {
            super.onPostExecute(exc);

            NeonSuperpowerActivity.this.findViewById(R.id.tabSettings).setVisibility(View.VISIBLE);
            // A failed save keeps the editor open, with its stickers movable again.
            if (exc != null) {
                NeonSuperpowerActivity.this.stickerView.setLocked(false);
                Toast.makeText(NeonSuperpowerActivity.this, R.string.neon_save_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            // With a loaded ad, the share screen opens from the ad's dismiss or failure callback
            // instead of here.
            if (interstitialAd != null) {
                interstitialAd.show(NeonSuperpowerActivity.this);
            } else {
                openShareScreen();
            }
        }

        protected Object doInBackground(Object[] objArr) {
            return saveImage((String[]) objArr);
        }

        protected void onPostExecute(Object obj) {
            onSaveFinished((Exception) obj);
        }
    }

    /**
     * Starts the mobile ads library. Its completion callback does nothing.
     */
    private void initMobileAds() {
        MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
            }
        });
    }




    /**
     * Requests an interstitial ad. The field stays null until loading succeeds, and onSaveFinished
     * checks it to decide between the ad and the share screen.
     */
    private void loadInterstitialAd() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, getString(R.string.admob_interstitial_id), adRequest,
                new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("NeonActivity", loadAdError.getMessage());
                        // Clearing the field makes a later save go straight to the share screen.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                        NeonSuperpowerActivity.this.interstitialAd = interstitialAd;
                        Log.i("NeonActivity", "onAdLoaded");
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                                openShareScreen();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.");
                                NeonSuperpowerActivity.this.interstitialAd = null;
                                openShareScreen();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                NeonSuperpowerActivity.this.interstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }
                });

    }

    /**
     * Yes closes the editor, while No, back, or a tap outside the dialog only dismisses it, since
     * the dialog is cancelable.
     */
    private void showExitDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_exit);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvYes = dialog.findViewById(R.id.tvYes);
        TextView tvNo = dialog.findViewById(R.id.tvNo);
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                dialog.dismiss();
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Lets go of this screen's front view, unless a newer screen has already set its own.
        if (frontImageView == findViewById(R.id.imageViewFront)) {
            frontImageView = null;
        }
        super.onDestroy();
    }

    /**
     * Closes the topmost open panel, checking them in a fixed order, and shows the exit dialog
     * only when no panel is open. Sticker panels close by clicking their second menu button, which
     * goes through onClick.
     */
    @Override
    public void onBackPressed() {
        findViewById(R.id.tabSettings).setVisibility(View.GONE);
        if (primaryPanel.getVisibility() == View.VISIBLE) {
            // Either edit panel slides back out while the tab row slides in.
            switchPanel(tabLayout, primaryPanel);
            return;
        }
        if (secondaryPanel.getVisibility() == View.VISIBLE) {
            switchPanel(tabLayout, secondaryPanel);
            return;
        }
        if (stickerPanel.getVisibility() == View.VISIBLE) {
            findViewById(R.id.ivBtmMenu11).performClick();
            return;
        }
        if (panelTwo.getVisibility() == View.VISIBLE) {
            findViewById(R.id.ivBtmMenu22).performClick();
            return;
        }
        if (panelThree.getVisibility() == View.VISIBLE) {
            findViewById(R.id.ivBtmMenu33).performClick();
            return;
        }
        if (panelFour.getVisibility() == View.VISIBLE) {
            findViewById(R.id.ivBtmMenu44).performClick();
            return;
        } else if (panelFive.getVisibility() == View.VISIBLE) {
            findViewById(R.id.ivBtmMenu55).performClick();
            return;
        } else {
            showExitDialog();
        }
    }
    /**
     * Maps a tab position to the panel it opens. Position 1 opens the first sticker panel.
     * Positions 0 and 5 show the settings button and swap the tab row for secondaryPanel.
     * Positions 3 and 4 open the fourth and fifth sticker panels.
     */
    private void showTabPanel(TabLayout.Tab tab)
    {
        if (tab.getPosition() == 1) {
            this.togglePanel(stickerPanel, stickerGridView, true);
        } else if (tab.getPosition() == 0) {
            this.findViewById(R.id.tabSettings).setVisibility(View.VISIBLE);
            this.switchPanel(secondaryPanel, tabLayout);
        } else if (tab.getPosition() == 2) {
            // No panel for this tab
        } else if (tab.getPosition() == 3) {
            this.togglePanel(panelFour,fourthGridView, true);
        }
        else if (tab.getPosition() == 4) {
            this.togglePanel(panelFive,fifthGridView, true);
        }
        else if (tab.getPosition() == 5) {
            this.findViewById(R.id.tabSettings).setVisibility(View.VISIBLE);
            this.switchPanel(secondaryPanel, tabLayout);
        }
    }

    /**
     * Resets the label to its plain look of a bordered image with white text. It then switches to
     * a white border with black text when tabId is 1, which is the only value passed here.
     */
    private void updateTabStyle(int tabId) {
        this.tabTextView.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_image));
        this.tabTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
        if (tabId == 1) {
            this.tabTextView.setTextColor(ContextCompat.getColor(this, R.color.black));
            this.tabTextView.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_white));
        }
    }


    /**
     * Must be called before this screen starts, because onCreate copies the value and the preview
     * reads it after layout.
     */
    public static void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

}
