/*
 * Lets the user erase and restore parts of an image in a full-screen editor, then hands the edited
 * image back to the caller. onCreate binds the views and waits one second before calling
 * loadSourceBitmap. That method pads and scales the static sourceBitmap on a worker thread, and
 * dismissing its progress dialog starts initEraseView. initEraseView builds the EraseView, a
 * green-tinted overlay and the undo/redo and panel callbacks. After that, onClick switches
 * EraseView between modes 0 to 4, enables or blocks touch on the canvas, and uses selectTool to
 * show the matching offset seek bar. Saving reverses the padding and scaling to rebuild an image
 * at the source size, then masks it with originalBitmap.
 */
package com.EvvoTia.SuperpowerCamera.effect.erase_tool;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.EvvoTia.SuperpowerCamera.R;
import com.EvvoTia.SuperpowerCamera.effect.activity.NeonSuperpowerActivity;

import ads.BaseActivity;
import util.AppUtils;
import util.EditorConstants;
import util.BitmapUtils;
import editing.SharedEditState;
import eraser.EraseSurfaceView;
import eraser.EraseTouchBlocker;
import eraser.EraseView;

/**
 * Full-screen sticker eraser. The caller puts the image to edit in the static sourceBitmap before
 * starting it. On save, the edited image is left in the static resultBitmap and the result code is
 * RESULT_OK. Statics outlive the activity, so the next session starts from whatever was left
 * in them.
 */
public class StickerEraseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Full-resolution decode of the sticker drawable currently shown in previewImage.
     * cycleStickerShape and the delayed startup task in onCreate replace it.
     */
    public static Bitmap previewBitmap;
    /**
     * Set only by the save branch of onClick. On success it holds the masked image at exactly
     * bitmapWidth by bitmapHeight.
     */
    public static Bitmap resultBitmap;
    /**
     * Picks which branch cycleStickerShape runs next. Only the values 1 to 6 match a branch, so
     * any other value makes a shape tap do nothing. onCreate resets it to 1.
     */
    public static int stickerIndex = 1;
    /**
     * Height of the caller's image before padding, recorded in loadSourceBitmap. The save branch
     * uses it to undo the padding, and createPatternBitmap uses it to size its canvases.
     */
    public static int bitmapHeight;
    /**
     * Width counterpart of bitmapHeight, with the same writer and the same readers.
     */
    public static int bitmapWidth;
    /**
     * Repeating shader over the padded original, scaled to the canvas size. createPatternBitmap
     * rebuilds it on every call.
     */
    public static BitmapShader patternShader;
    /**
     * The caller's input. loadSourceBitmap replaces it with a padded and rescaled copy,
     * initEraseView recycles it once EraseView and the overlay have been built from it, and
     * onDestroy recycles it and sets it to null.
     */
    public static Bitmap sourceBitmap;
    public TextView resetLabel;
    public TextView eraseLabel;
    public TextView restoreLabel;
    public TextView shapeLabel;
    public TextView sizeLabel;
    public TextView featherLabel;
    public TextView zoomLabel;
    public TextView opacityLabel;
    public TextView thresholdLabel;
    public TextView titleText;
    public TextView hintText;
    /**
     * Full display width in pixels, used as the target width for every scaleBitmap and
     * decodeScaled call.
     */
    public int screenWidth;
    ImageView redoButton;
    ImageView shapeButton;
    ImageView undoButton;
    ImageView invertButton;
    public ImageView eraseModeButton;
    ImageView optionsButton;
    public RelativeLayout restoreModeButton;
    ImageView shapeModeButton;
    public RelativeLayout toolPanel;
    ImageView zoomModeButton;
    public RelativeLayout startPanel;
    ImageView thresholdModeButton;
    public RelativeLayout toolbarPanel;
    ImageView moveModeButton;
    public RelativeLayout hidePanel;
    public RelativeLayout sizePanel;
    public RelativeLayout optionsPanel;
    private EraseSurfaceView eraseSurfaceView;
    public RelativeLayout featherPanel;
    /**
     * Holds thirdOffsetSeekBar. selectTool shows it only for tool_opacity_offset.
     */
    private LinearLayout thirdOffsetPanel;
    public RelativeLayout brushPanel;
    /**
     * Holds offsetSeekBar. selectTool shows it for both tool_feather and tool_zoom_offset.
     */
    private LinearLayout offsetPanel;
    public RelativeLayout eraseOptionsPanel;
    /**
     * Holds secondOffsetSeekBar. selectTool shows it only for tool_offset.
     */
    private LinearLayout secondOffsetPanel;
    public RelativeLayout bottomPanel;
    /**
     * Its progress maps to the EraseView offset as progress minus 150, so 150 means no offset and
     * 225 gives 75.
     */
    private SeekBar offsetSeekBar;
    public RelativeLayout backPanel;
    private SeekBar secondOffsetSeekBar;
    public RelativeLayout sizeOptionsPanel;
    private SeekBar thirdOffsetSeekBar;
    public RelativeLayout zoomPanel;
    /**
     * Its progress maps to the brush radius as progress plus 2, so progress 0 still gives radius 2
     * and 18 gives 20.
     */
    private SeekBar radiusSeekBar;
    public RelativeLayout undoPanel;
    /**
     * Its progress maps to the threshold as progress plus 10, so 20 gives 30. The value reaches
     * EraseView only when a drag ends.
     */
    private SeekBar thresholdSeekBar;
    public RelativeLayout opacityPanel;
    /**
     * Read from the launching intent. The save branch compares it, ignoring case, with the neon
     * edit type.
     */
    private String editMode;
    /**
     * Display height minus 120 dp. It is the target height for scaling, so the image fits above
     * and below the toolbars.
     */
    public int screenHeight;
    public RelativeLayout canvasContainer;
    public RelativeLayout redoPanel;
    public RelativeLayout restorePanel;
    public RelativeLayout thresholdPanel;
    public Animation fadeInAnimation;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    /**
     * Unpadded, unscaled, mutable copy of the caller's image, taken before padding.
     * createPatternBitmap draws it, and the save branch passes it to applyMask.
     */
    public Bitmap originalBitmap;
    public EraseView eraseView;
    public ImageView previewImage;
    public ImageView backButton;
    public ImageView patternOverlay;
    public ImageView saveButton;
    public TextView redoCountText;
    public TextView undoCountText;
    public TextView brushLabel;
    /**
     * Gates the animated panel swaps in toggleOptionsPanel and onClick, and picks the startup
     * sticker. onCreate sets it to false.
     */
    public boolean animationsEnabled = true;
    /**
     * Written by the loader thread and read in the progress dialog's dismiss listener on the UI
     * thread. True makes the activity show an error and finish.
     */
    public boolean sourceLoadFailed = false;
    /**
     * Filled in bindViews in this order: offset, feather, zoom offset, opacity offset, brush size.
     */
    private View[] toolButtons = new View[5];
    /**
     * Filled in bindViews in this order: offset, feather, opacity offset, size, zoom.
     */
    private View[] toolHighlights = new View[5];

    /**
     * Shows the options panel when show is true and hides it otherwise. Showing does nothing if
     * the panel is already visible. Hiding does nothing if it is already gone, or if
     * animationsEnabled is true while the panel is visible.
     */
    private void toggleOptionsPanel(boolean show) {
        if (show) {
            if (this.optionsPanel.getVisibility() != View.VISIBLE) {
                this.optionsPanel.setVisibility(View.VISIBLE);
                // Animation keeps a single listener, so setting one here replaces whatever an
                // earlier call attached to the shared fadeInAnimation. The listener is set right
                // after startAnimation and still gets the end callback, because the animation only
                // starts running when the view is next drawn.
                this.optionsPanel.startAnimation(this.fadeInAnimation);
                this.fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Once the fade-in ends, hidePanel is made invisible. Only when
                        // animationsEnabled is true is startPanel swapped out for toolbarPanel and
                        // the slide-in played on toolbarPanel and restoreModeButton.
                        StickerEraseActivity.this.hidePanel.setVisibility(View.INVISIBLE);
                        if (StickerEraseActivity.this.animationsEnabled) {
                            StickerEraseActivity.this.startPanel.setVisibility(View.GONE);
                            StickerEraseActivity.this.startPanel.clearAnimation();
                            StickerEraseActivity.this.toolbarPanel.setVisibility(View.VISIBLE);
                            StickerEraseActivity.this.toolbarPanel.startAnimation(StickerEraseActivity.this.slideInAnimation);
                            StickerEraseActivity.this.eraseModeButton.setEnabled(true);
                            StickerEraseActivity.this.restoreModeButton.startAnimation(StickerEraseActivity.this.slideInAnimation);
                        }
                    }
                });
                return;
            }
            return;
        } else if (this.animationsEnabled && this.optionsPanel.getVisibility() == View.VISIBLE) {
            return;
        } else {
            if (this.optionsPanel.getVisibility() == View.VISIBLE) {
                // slideOutAnimation is shared with the mode branches in onClick, so this listener
                // replaces any earlier one on it.
                this.optionsPanel.startAnimation(this.slideOutAnimation);
                this.slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // hidePanel becomes visible while the panel slides out, and the panel is
                        // set to GONE only when the slide-out finishes.
                        StickerEraseActivity.this.hidePanel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        StickerEraseActivity.this.optionsPanel.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Moves to the next sticker. Each branch loads the image that belongs to the current index,
     * then advances it. The shape button shows the image for the following step; after 6 that is
     * sticker_2_1 again.
     */
    private void cycleStickerShape() {
        // Each branch decodes its drawable twice: once scaled to screenWidth by screenHeight for
        // display, and once at full size into previewBitmap. For example, with index 3 the preview
        // shows sticker_2_3, the button switches to sticker_2_4, and the index becomes 4.
        if (stickerIndex == 1) {
            stickerIndex = 2;
            // Detaches the old bitmap from previewImage before the new decode is set.
            this.previewImage.setImageBitmap(null);
            this.previewImage.setImageBitmap(BitmapUtils.decodeScaled(this, R.drawable.sticker_2_1, this.screenWidth, this.screenHeight));
            this.shapeButton.setImageResource(R.drawable.sticker_2_2);
            previewBitmap = BitmapUtils.decodeResource(this, R.drawable.sticker_2_1);
        } else if (stickerIndex == 2) {
            stickerIndex = 3;
            this.previewImage.setImageBitmap(null);
            this.previewImage.setImageBitmap(BitmapUtils.decodeScaled(this, R.drawable.sticker_2_2, this.screenWidth, this.screenHeight));
            this.shapeButton.setImageResource(R.drawable.sticker_2_3);
            previewBitmap = BitmapUtils.decodeResource(this, R.drawable.sticker_2_2);
        } else if (stickerIndex == 3) {
            stickerIndex = 4;
            this.previewImage.setImageBitmap(null);
            this.previewImage.setImageBitmap(BitmapUtils.decodeScaled(this, R.drawable.sticker_2_3, this.screenWidth, this.screenHeight));
            this.shapeButton.setImageResource(R.drawable.sticker_2_4);
            previewBitmap = BitmapUtils.decodeResource(this, R.drawable.sticker_2_3);
        } else if (stickerIndex == 4) {
            stickerIndex = 5;
            this.previewImage.setImageBitmap(null);
            this.previewImage.setImageBitmap(BitmapUtils.decodeScaled(this, R.drawable.sticker_2_4, this.screenWidth, this.screenHeight));
            this.shapeButton.setImageResource(R.drawable.sticker_2_5);
            previewBitmap = BitmapUtils.decodeResource(this, R.drawable.sticker_2_4);
        } else if (stickerIndex == 5) {
            stickerIndex = 6;
            this.previewImage.setImageBitmap(null);
            this.previewImage.setImageBitmap(BitmapUtils.decodeScaled(this, R.drawable.sticker_2_5, this.screenWidth, this.screenHeight));
            this.shapeButton.setImageResource(R.drawable.sticker_2_6);
            previewBitmap = BitmapUtils.decodeResource(this, R.drawable.sticker_2_5);
        } else if (stickerIndex == 6) {
            stickerIndex = 1;
            this.previewImage.setImageBitmap(null);
            this.previewImage.setImageBitmap(BitmapUtils.decodeScaled(this, R.drawable.sticker_2_6, this.screenWidth, this.screenHeight));
            this.shapeButton.setImageResource(R.drawable.sticker_2_1);
            previewBitmap = BitmapUtils.decodeResource(this, R.drawable.sticker_2_6);
        }
    }

    /**
     * Looks up every control by id, registers this activity as click listener for the buttons and
     * panels, and attaches the seek bar listeners. It must run before anything else touches these
     * fields; onCreate calls it right after setContentView.
     */
    private void bindViews() {
        this.startPanel = (RelativeLayout) findViewById(R.id.panel_toolbar);
        this.toolbarPanel = (RelativeLayout) findViewById(R.id.panel_mode_top);
        this.eraseOptionsPanel = (RelativeLayout) findViewById(R.id.panel_mode_zoom);
        this.brushPanel = (RelativeLayout) findViewById(R.id.btn_mode_replace);
        this.sizeOptionsPanel = (RelativeLayout) findViewById(R.id.panel_size_options);
        this.zoomPanel = (RelativeLayout) findViewById(R.id.panel_mode_feather);
        this.bottomPanel = (RelativeLayout) findViewById(R.id.panel_mode_bottom);
        this.toolPanel = (RelativeLayout) findViewById(R.id.panel_bottom_top);
        this.sizePanel = (RelativeLayout) findViewById(R.id.panel_size_mode);
        this.restoreModeButton = (RelativeLayout) findViewById(R.id.btn_mode_restore);
        this.featherPanel = (RelativeLayout) findViewById(R.id.panel_bottom_eraser);
        this.restorePanel = (RelativeLayout) findViewById(R.id.btn_mode_shape);
        this.opacityPanel = (RelativeLayout) findViewById(R.id.panel_shape_options);
        this.thresholdPanel = (RelativeLayout) findViewById(R.id.panel_mode_opacity);
        this.titleText = (TextView) findViewById(R.id.text_bottom_body);
        this.hintText = (TextView) findViewById(R.id.text_hint_message);
        this.canvasContainer = (RelativeLayout) findViewById(R.id.layout_canvas_stack);
        this.secondOffsetPanel = (LinearLayout) findViewById(R.id.layout_zoom_offset);
        this.offsetPanel = (LinearLayout) findViewById(R.id.layout_feather_offset);
        this.thirdOffsetPanel = (LinearLayout) findViewById(R.id.layout_opacity_offset);
        this.undoPanel = (RelativeLayout) findViewById(R.id.btn_mode_undo);
        this.redoPanel = (RelativeLayout) findViewById(R.id.btn_mode_zoom);
        this.undoButton = (ImageView) findViewById(R.id.btn_action_undo);
        this.redoButton = (ImageView) findViewById(R.id.btn_action_redo);
        this.optionsButton = (ImageView) findViewById(R.id.btn_action_options);
        this.optionsPanel = (RelativeLayout) findViewById(R.id.panel_mode_action);
        this.hidePanel = (RelativeLayout) findViewById(R.id.panel_bottom_bottom);
        this.backPanel = (RelativeLayout) findViewById(R.id.panel_erase_options);
        this.eraseModeButton = (ImageView) findViewById(R.id.btn_mode_back);
        this.shapeModeButton = (ImageView) findViewById(R.id.btn_mode_erase);
        this.thresholdModeButton = (ImageView) findViewById(R.id.btn_mode_feather);
        this.zoomModeButton = (ImageView) findViewById(R.id.btn_mode_shock);
        this.moveModeButton = (ImageView) findViewById(R.id.btn_mode_size);
        this.backButton = (ImageView) findViewById(R.id.btn_action_back);
        this.saveButton = (ImageView) findViewById(R.id.btn_action_next);
        this.shapeButton = (ImageView) findViewById(R.id.btn_action_shape);
        this.invertButton = (ImageView) findViewById(R.id.btn_action_invert);
        this.previewImage = (ImageView) findViewById(R.id.image_shape_preview);
        this.undoCountText = (TextView) findViewById(R.id.text_redo_count);
        this.redoCountText = (TextView) findViewById(R.id.text_zoom_undo_count);
        this.optionsButton.setOnClickListener(this);
        this.backPanel.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.undoButton.setOnClickListener(this);
        this.redoButton.setOnClickListener(this);
        // Undo and redo start disabled. Only updateUndoRedoButton enables them again, driven by
        // EraseView's undo/redo state callbacks.
        this.undoButton.setEnabled(false);
        this.redoButton.setEnabled(false);
        this.saveButton.setOnClickListener(this);
        this.shapeButton.setOnClickListener(this);
        this.shapeModeButton.setOnClickListener(this);
        this.eraseModeButton.setOnClickListener(this);
        this.zoomModeButton.setOnClickListener(this);
        this.thresholdModeButton.setOnClickListener(this);
        this.moveModeButton.setOnClickListener(this);
        this.undoPanel.setOnClickListener(this);
        this.redoPanel.setOnClickListener(this);
        // Both arrays are filled by index from layout ids. The highlights do not share the order
        // of the buttons.
        this.toolButtons[0] = findViewById(R.id.tool_offset);
        this.toolButtons[1] = findViewById(R.id.tool_feather);
        this.toolButtons[2] = findViewById(R.id.tool_zoom_offset);
        this.toolButtons[3] = findViewById(R.id.tool_opacity_offset);
        this.toolButtons[4] = findViewById(R.id.tool_brush_size);
        this.toolHighlights[0] = findViewById(R.id.icon_offset);
        this.toolHighlights[1] = findViewById(R.id.icon_feather);
        this.toolHighlights[2] = findViewById(R.id.icon_opacity_offset);
        this.toolHighlights[3] = findViewById(R.id.icon_size);
        this.toolHighlights[4] = findViewById(R.id.icon_zoom);
        this.offsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar);
        this.secondOffsetSeekBar = (SeekBar) findViewById(R.id.zoom_offset_seekbar);
        this.thirdOffsetSeekBar = (SeekBar) findViewById(R.id.opacity_offset_seekbar);
        this.offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The null check covers changes made before initEraseView has created eraseView,
                // which happens only after the delayed load finishes.
                if (StickerEraseActivity.this.eraseView != null) {
                    // Example: progress 225 sets offset 75, and progress 100 sets offset -50.
                    StickerEraseActivity.this.eraseView.setOffset(progress - 150);
                    StickerEraseActivity.this.eraseView.invalidate();
                }
            }
        });
        this.secondOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (StickerEraseActivity.this.eraseView != null) {
                    // Same mapping as offsetSeekBar. This lets selectTool seed whichever bar it
                    // shows with getOffset() + 150, so the bars stay in step.
                    StickerEraseActivity.this.eraseView.setOffset(progress - 150);
                    StickerEraseActivity.this.eraseView.invalidate();
                }
            }
        });
        this.thirdOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (StickerEraseActivity.this.eraseView != null) {
                    // Same minus-150 mapping as the other two offset bars.
                    StickerEraseActivity.this.eraseView.setOffset(progress - 150);
                    StickerEraseActivity.this.eraseView.invalidate();
                }
            }
        });
        this.radiusSeekBar = (SeekBar) findViewById(R.id.size_seekbar);
        this.radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (StickerEraseActivity.this.eraseView != null) {
                    // Example: the initial progress of 18 from initEraseView sets radius 20.
                    StickerEraseActivity.this.eraseView.setRadius(progress + 2);
                    StickerEraseActivity.this.eraseView.invalidate();
                }
            }
        });
        this.thresholdSeekBar = (SeekBar) findViewById(R.id.threshold_seekbar);
        this.thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            // The threshold is applied only when the user releases the thumb, not on every
            // progress change. Programmatic setProgress calls never fire this method.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (StickerEraseActivity.this.eraseView != null) {
                    // Example: releasing at progress 20 sets threshold 30 before applyThreshold
                    // runs.
                    StickerEraseActivity.this.eraseView.setThreshold(seekBar.getProgress() + 10);
                    StickerEraseActivity.this.eraseView.applyThreshold();
                }
            }
        });
    }

    /**
     * Restores all five mode icons to their default drawables and all ten labels to the toolbar
     * text color. Each mode branch of onClick calls it. The labels are looked up in onCreate after
     * bindViews, so calling this before then would hit null fields.
     */
    public void resetToolColors() {
        this.eraseModeButton.setImageResource(R.drawable.ic_back);
        this.zoomModeButton.setImageResource(R.drawable.ic_shock);
        this.shapeModeButton.setImageResource(R.drawable.ic_feather);
        this.thresholdModeButton.setImageResource(R.drawable.ic_size);
        this.moveModeButton.setImageResource(R.drawable.ic_zoom);
        this.brushLabel.setTextColor(getResources().getColor(R.color.rs_toolbar_text));
        this.eraseLabel.setTextColor(getResources().getColor(R.color.rs_toolbar_text));
        this.restoreLabel.setTextColor(getResources().getColor(R.color.rs_toolbar_text));
        this.shapeLabel.setTextColor(getResources().getColor(R.color.rs_toolbar_text));
        this.sizeLabel.setTextColor(getResources().getColor(R.color.rs_toolbar_text));
        this.featherLabel.setTextColor(getResources().getColor(R.color.rs_toolbar_text));
        this.zoomLabel.setTextColor(getResources().getColor(R.color.rs_toolbar_text));
        this.opacityLabel.setTextColor(getResources().getColor(R.color.rs_toolbar_text));
        this.thresholdLabel.setTextColor(getResources().getColor(R.color.rs_toolbar_text));
        this.resetLabel.setTextColor(getResources().getColor(R.color.rs_toolbar_text));
    }

    /**
     * Runs on the UI thread from the load dialog's dismiss listener, and only after a successful
     * load. It needs originalBitmap, bitmapWidth, bitmapHeight and the padded sourceBitmap from
     * loadSourceBitmap. sourceBitmap is recycled near the end, after both images have been built
     * from it.
     */
    public void initEraseView() {
        this.eraseView = new EraseView(this);
        this.patternOverlay = new ImageView(this);
        this.eraseView.setImageBitmap(sourceBitmap);
        // createPatternBitmap also sets the static patternShader as a side effect.
        this.patternOverlay.setImageBitmap(createPatternBitmap(sourceBitmap));
        this.eraseView.setTouchEnabled(false);
        // Starts with touch off and mode 0, the same state the move/size branch of onClick sets,
        // minus the touch blocker.
        this.eraseView.setMODE(0);
        this.eraseView.invalidate();
        // Starting values: offset 225 - 150 = 75 and radius 18 + 2 = 20. The threshold bar is set
        // to 20, but that does not reach EraseView until the user drags it.
        this.offsetSeekBar.setProgress(225);
        this.radiusSeekBar.setProgress(18);
        this.thresholdSeekBar.setProgress(20);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout_seekbar_padder);
        // These params are read before the surface view is added and set back unchanged below.
        // Setting them again makes the layout request a new pass.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        // The surface view fills the padder layout, and eraseView is given a reference to it.
        this.eraseSurfaceView = new EraseSurfaceView(this);
        this.eraseSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.addView(this.eraseSurfaceView);
        this.eraseView.setEraseSView(this.eraseSurfaceView);
        // Clearing the container and resetting its scale to 1 means a new session starts unzoomed.
        // The overlay is added first, so eraseView is drawn on top of it.
        this.canvasContainer.removeAllViews();
        this.canvasContainer.setScaleX(1.0f);
        this.canvasContainer.setScaleY(1.0f);
        this.canvasContainer.addView(this.patternOverlay);
        this.canvasContainer.addView(this.eraseView);
        relativeLayout.setLayoutParams(layoutParams);
        this.eraseView.invalidate();
        // The overlay stays hidden until selectTool picks tool_zoom_offset.
        this.patternOverlay.setVisibility(View.GONE);
        this.eraseView.setUndoRedoListener(new EraseView.UndoRedoListener() {
            @Override
            public void onUndoStateChanged(boolean canUndo, int undoCount) {
                // The bright icon is used when the action is available and the dark one when it is
                // not. The count is shown in both cases.
                if (canUndo) {
                    updateUndoRedoButton(undoCountText, undoCount, undoButton, R.drawable.ic_undo, canUndo);
                    return;
                }
                updateUndoRedoButton(undoCountText, undoCount, undoButton, R.drawable.ic_undo_dark, canUndo);
            }

            @Override
            public void onRedoStateChanged(boolean canRedo, int redoCount) {
                if (canRedo) {
                    updateUndoRedoButton(redoCountText, redoCount, redoButton, R.drawable.ic_redo, canRedo);
                    return;
                }
                updateUndoRedoButton(redoCountText, redoCount, redoButton, R.drawable.ic_redo_dark, canRedo);
            }
        });
        // Recycled only after setImageBitmap and createPatternBitmap have used it. The static
        // still points at the recycled bitmap until onDestroy clears it.
        sourceBitmap.recycle();
        this.eraseView.setActionListener(new EraseView.EraseActionListener() {
            @Override
            public void onStateChanged(final int mode) {
                // runOnUiThread runs the block at once when already on the UI thread and posts it
                // otherwise, so these callbacks work from any thread.
                StickerEraseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only mode 5 is handled, and it hides the tool panel. The tool-panel
                        // branches of onClick show it again.
                        if (mode == 5) {
                            StickerEraseActivity.this.toolPanel.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onPanelToggled(final int panelType) {
                StickerEraseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Panel type 0 hides the size panel and 1 shows it. Any other value leaves
                        // it unchanged.
                        if (panelType == 0) {
                            StickerEraseActivity.this.sizePanel.setVisibility(View.GONE);
                        }
                        if (panelType == 1) {
                            StickerEraseActivity.this.sizePanel.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Each id goes through separate if blocks. tool_feather and tool_zoom_offset both show
     * offsetPanel, tool_offset shows the second panel, tool_opacity_offset the third, and
     * tool_brush_size hides all three. The shown bar is seeded with getOffset() + 150; for
     * example, offset 75 puts the thumb at 225. eraseView must already exist.
     */
    public void selectTool(int toolId) {
        if (toolId == R.id.tool_feather) {
            this.offsetSeekBar.setProgress(this.eraseView.getOffset() + 150);
            this.offsetPanel.setVisibility(View.VISIBLE);
            this.secondOffsetPanel.setVisibility(View.GONE);
            this.thirdOffsetPanel.setVisibility(View.GONE);
            this.titleText.setText(getResources().getString(R.string.feather));
        }
        if (toolId == R.id.tool_offset) {
            this.secondOffsetSeekBar.setProgress(this.eraseView.getOffset() + 150);
            this.offsetPanel.setVisibility(View.GONE);
            this.secondOffsetPanel.setVisibility(View.VISIBLE);
            this.thirdOffsetPanel.setVisibility(View.GONE);
            this.titleText.setText(getResources().getString(R.string.offset));
        }
        if (toolId == R.id.tool_opacity_offset) {
            this.thirdOffsetSeekBar.setProgress(this.eraseView.getOffset() + 150);
            this.offsetPanel.setVisibility(View.GONE);
            this.secondOffsetPanel.setVisibility(View.GONE);
            this.thirdOffsetPanel.setVisibility(View.VISIBLE);
            this.titleText.setText(getResources().getString(R.string.opacity));
        }
        if (toolId == R.id.tool_zoom_offset) {
            this.offsetSeekBar.setProgress(this.eraseView.getOffset() + 150);
            this.offsetPanel.setVisibility(View.VISIBLE);
            this.secondOffsetPanel.setVisibility(View.GONE);
            this.thirdOffsetPanel.setVisibility(View.GONE);
            this.titleText.setText(getResources().getString(R.string.zoom));
        }
        if (toolId == R.id.tool_brush_size) {
            this.offsetPanel.setVisibility(View.GONE);
            this.secondOffsetPanel.setVisibility(View.GONE);
            this.thirdOffsetPanel.setVisibility(View.GONE);
            this.titleText.setText(getResources().getString(R.string.size));
        }
        // The green overlay is visible only for the tool_zoom_offset tool, which onClick selects
        // for mode 4.
        if (toolId == R.id.tool_zoom_offset) {
            this.patternOverlay.setVisibility(View.VISIBLE);
        } else {
            this.patternOverlay.setVisibility(View.GONE);
        }
        // Every tool except brush size passes the container's current X scale to eraseView. The
        // brush-size branch is the move mode, which uses EraseTouchBlocker.
        if (toolId != R.id.tool_brush_size) {
            this.eraseView.setScale(this.canvasContainer.getScaleX());
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens a confirmation dialog instead of finishing right away. Cancel only closes the
        // dialog, and btn_save finishes without calling setResult, so the caller gets the default
        // cancelled result.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_save_exit);
        // Not cancelable, so back or a touch outside the dialog cannot close it. One of its two
        // buttons must be used.
        dialog.setCancelable(false);
        // The dialog width is 90% of the screen in whole percent. With a 1080 px screen: 1080 /
        // 100 = 10, and 10 * 90 = 900 px.
        dialog.getWindow().setLayout((AppUtils.getScreenWidth(this) / 100) * 90, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background leaves only the layout's own drawing visible around the
        // dialog.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StickerEraseActivity.this.finish();
            }
        });
        dialog.show();
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View v) {
        // Until initEraseView has created eraseView, only the back button works. Every other click
        // falls through to the loading toast at the end.
        if (this.eraseView != null || v.getId() == R.id.btn_action_back) {
            switch (v.getId()) {
                case R.id.btn_action_back:
                    onBackPressed();
                    return;
                case R.id.btn_action_invert:
                    if (this.eraseView != null) {
                        // Toggles inversion on eraseView and swaps the invert icon between its
                        // normal and pressed drawables.
                        if (this.eraseView.isInverted()) {
                            this.eraseView.setInverted(false);
                            this.eraseView.invalidate();
                            this.invertButton.setImageResource(R.drawable.ic_action_invert);
                            return;
                        }
                        this.eraseView.setInverted(true);
                        this.invertButton.setImageResource(R.drawable.ic_action_invert_press);
                        this.eraseView.invalidate();
                        return;
                    }
                    return;
                case R.id.btn_action_next:
                    // Save pipeline: scale the final bitmap to the padded size, crop the padding
                    // from each edge, force the size to exactly bitmapWidth by bitmapHeight, then
                    // mask with originalBitmap. Example: a 600x800 source with an 84 px padding is
                    // scaled to 768x968, cropped at (84, 84) to 600x800, and kept at 600x800,
                    // provided scaleBitmap returns the exact size it is asked for.
                    resultBitmap = this.eraseView.getFinalBitmap();
                    if (resultBitmap != null) {
                        try {
                            int padding = BitmapUtils.dpToPx(this, 42.0f);
                            resultBitmap = BitmapUtils.scaleBitmap(resultBitmap, (bitmapWidth + padding) + padding, (bitmapHeight + padding) + padding);
                            resultBitmap = Bitmap.createBitmap(resultBitmap, padding, padding, resultBitmap.getWidth() - (padding * 2), resultBitmap.getHeight() - (padding * 2));
                            resultBitmap = Bitmap.createScaledBitmap(resultBitmap, bitmapWidth, bitmapHeight, true);
                            resultBitmap = BitmapUtils.applyMask(this.originalBitmap, resultBitmap);
                            // In neon mode the result is also put in
                            // NeonSuperpowerActivity.cachedBitmap, alongside resultBitmap.
                            if (this.editMode.equalsIgnoreCase(EditorConstants.EDIT_TYPE_NEON)) {
                                NeonSuperpowerActivity.cachedBitmap = resultBitmap;
                            }
                            setResult(RESULT_OK);
                            finish();
                            return;
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            Toast.makeText(this, getResources().getString(R.string.memory_error_message), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        // If EraseView produced no final bitmap, the activity finishes without
                        // setting a result.
                        finish();
                        return;
                    }
                case R.id.btn_action_redo: {
                    // The progress dialog stays up for about 500 ms. The worker thread posts the
                    // redo to the UI thread, because eraseView is a view, then sleeps and
                    // dismisses the dialog. Dialog.dismiss may be called from any thread.
                    final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.redo) + "...", true);
                    dialog.setCancelable(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                StickerEraseActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        StickerEraseActivity.this.eraseView.redo();
                                    }
                                });
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    }).start();
                    return;
                }
                // Each tap advances the sticker preview by one step in the six-step cycle.
                case R.id.btn_action_shape:
                    cycleStickerShape();
                    return;
                case R.id.btn_action_undo: {
                    // Same pattern as redo: the undo is posted to the UI thread, and the dialog
                    // closes after about 500 ms from the worker thread.
                    final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.undo) + "...", true);
                    dialog.setCancelable(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                StickerEraseActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        StickerEraseActivity.this.eraseView.undo();
                                    }
                                });
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    }).start();
                    return;
                }
                // Three ids open mode 1 with the feather tool. Taps that come from the icon skip
                // closing the options panel. The panel swap below runs only when animationsEnabled
                // is true.
                case R.id.btn_mode_erase:
                case R.id.panel_bottom_eraser:
                case R.id.icon_feather:
                    selectTool(R.id.tool_feather);
                    resetToolColors();
                    this.eraseView.setTouchEnabled(true);
                    // Setting the container's touch listener to null removes the EraseTouchBlocker
                    // that the move mode installs, so touches reach eraseView again.
                    this.canvasContainer.setOnTouchListener(null);
                    this.eraseView.setMODE(1);
                    this.eraseView.invalidate();
                    if (v.getId() != R.id.icon_feather) {
                        toggleOptionsPanel(false);
                    }
                    if (this.animationsEnabled) {
                        this.eraseOptionsPanel.setVisibility(View.GONE);
                        this.eraseOptionsPanel.clearAnimation();
                        this.hintText.setText(getResources().getString(R.string.offset_tip));
                        this.bottomPanel.setVisibility(View.VISIBLE);
                        this.bottomPanel.startAnimation(this.slideInAnimation);
                        this.featherPanel.clearAnimation();
                        return;
                    }
                    return;
                // Three ids open mode 4 with tool_zoom_offset, which is also the tool that shows
                // the green overlay.
                case R.id.btn_mode_feather:
                case R.id.btn_mode_shape:
                case R.id.icon_opacity_offset:
                    selectTool(R.id.tool_zoom_offset);
                    resetToolColors();
                    this.eraseView.setTouchEnabled(true);
                    this.canvasContainer.setOnTouchListener(null);
                    this.eraseView.setMODE(4);
                    this.eraseView.invalidate();
                    if (v.getId() != R.id.icon_opacity_offset) {
                        toggleOptionsPanel(false);
                    }
                    if (this.animationsEnabled) {
                        this.brushPanel.setVisibility(View.GONE);
                        this.brushPanel.clearAnimation();
                        this.hintText.setText(getResources().getString(R.string.zoom_tip));
                        this.bottomPanel.setVisibility(View.VISIBLE);
                        this.bottomPanel.startAnimation(this.slideInAnimation);
                        this.restorePanel.clearAnimation();
                        return;
                    }
                    return;
                // Three ids open mode 3 with the opacity-offset tool. This branch first makes the
                // tool panel visible again, since EraseView mode 5 hides it.
                case R.id.btn_mode_shock:
                case R.id.panel_shape_options:
                case R.id.icon_size:
                    this.toolPanel.setVisibility(View.VISIBLE);
                    selectTool(R.id.tool_opacity_offset);
                    resetToolColors();
                    this.eraseView.setTouchEnabled(true);
                    this.canvasContainer.setOnTouchListener(null);
                    this.eraseView.setMODE(3);
                    this.eraseView.invalidate();
                    if (v.getId() != R.id.icon_size) {
                        toggleOptionsPanel(false);
                    }
                    if (this.animationsEnabled) {
                        this.sizeOptionsPanel.setVisibility(View.GONE);
                        this.sizeOptionsPanel.clearAnimation();
                        this.hintText.setText(getResources().getString(R.string.opacity_tip));
                        this.bottomPanel.setVisibility(View.VISIBLE);
                        this.bottomPanel.startAnimation(this.slideInAnimation);
                        this.opacityPanel.clearAnimation();
                        return;
                    }
                    return;
                // Three ids open mode 2 with the offset tool. There is no panel animation here;
                // only non-icon taps close the options panel.
                case R.id.btn_mode_back:
                case R.id.btn_mode_restore:
                case R.id.icon_offset:
                    selectTool(R.id.tool_offset);
                    resetToolColors();
                    this.eraseView.setTouchEnabled(true);
                    this.canvasContainer.setOnTouchListener(null);
                    this.eraseView.setMODE(2);
                    this.eraseView.invalidate();
                    if (v.getId() != R.id.icon_offset) {
                        toggleOptionsPanel(false);
                        return;
                    }
                    return;
                // Move mode: eraseView stops taking touches, and an EraseTouchBlocker on the
                // container takes them instead. The brush-size tool hides all offset panels.
                case R.id.btn_mode_size:
                case R.id.panel_mode_opacity:
                case R.id.icon_zoom:
                    this.eraseView.setTouchEnabled(false);
                    this.canvasContainer.setOnTouchListener(new EraseTouchBlocker());
                    selectTool(R.id.tool_brush_size);
                    resetToolColors();
                    this.eraseView.setMODE(0);
                    this.eraseView.invalidate();
                    if (v.getId() != R.id.icon_zoom) {
                        toggleOptionsPanel(false);
                        return;
                    }
                    return;
                // The options button only opens the panel, and the back panel only asks to close
                // it. toggleOptionsPanel decides whether anything changes.
                case R.id.btn_action_options:
                    toggleOptionsPanel(true);
                    return;
                case R.id.panel_erase_options:
                    toggleOptionsPanel(false);
                    return;
                // The undo panel turns zoom on in EraseView and the zoom panel turns it off. Both
                // show the tool panel and stop any running animation on the two panels.
                case R.id.btn_mode_undo:
                    this.toolPanel.setVisibility(View.VISIBLE);
                    this.eraseView.setZoomEnabled(true);
                    this.undoPanel.clearAnimation();
                    this.redoPanel.clearAnimation();
                    return;
                case R.id.btn_mode_zoom:
                    this.toolPanel.setVisibility(View.VISIBLE);
                    this.eraseView.setZoomEnabled(false);
                    this.undoPanel.clearAnimation();
                    this.redoPanel.clearAnimation();
                    return;
                default:
                    return;
            }
        }
        // Reached only while eraseView is still null and the tap was not the back button.
        Toast.makeText(this, getResources().getString(R.string.loading_image_message), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sticker_edit);
        // May be null when the launching intent has no such extra.
        this.editMode = getIntent().getStringExtra(EditorConstants.EXTRA_EDIT_TYPE);
        this.fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.panel_fade_in);
        this.slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.panel_slide_out);
        this.slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.panel_slide_in);
        bindViews();
        this.brushLabel = (TextView) findViewById(R.id.text_tool_offset);
        this.eraseLabel = (TextView) findViewById(R.id.text_tool_size);
        this.restoreLabel = (TextView) findViewById(R.id.text_tool_opacity);
        this.shapeLabel = (TextView) findViewById(R.id.text_tool_zoom);
        this.sizeLabel = (TextView) findViewById(R.id.text_zoom_offset);
        this.featherLabel = (TextView) findViewById(R.id.text_tool_erase);
        this.zoomLabel = (TextView) findViewById(R.id.text_tool_restore);
        this.opacityLabel = (TextView) findViewById(R.id.text_tool_offset_mode);
        this.thresholdLabel = (TextView) findViewById(R.id.text_offset_opacity);
        this.resetLabel = (TextView) findViewById(R.id.text_tool_reset);
        // Forced to false right after the views are bound. So the delayed task below shows
        // sticker_2_6, and the animated panel swaps in onClick and toggleOptionsPanel are skipped.
        this.animationsEnabled = false;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // The usable canvas height is the display height minus 120 dp, which leaves room for the
        // toolbars.
        int displayHeight = displayMetrics.heightPixels;
        this.screenWidth = displayMetrics.widthPixels;
        // Example: on a 1920 px tall display where 120 dp is 360 px, screenHeight is 1560.
        this.screenHeight = displayHeight - BitmapUtils.dpToPx(this, 120.0f);
        // Resetting the index means the first shape tap moves on to sticker_2_1.
        stickerIndex = 1;
        // Runs on the UI thread one second after onCreate. It shows the startup sticker, stores
        // its full-size decode, and then starts the image load.
        this.canvasContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (StickerEraseActivity.this.animationsEnabled) {
                    StickerEraseActivity.this.previewImage.setImageBitmap(BitmapUtils.decodeScaled(StickerEraseActivity.this, R.drawable.sticker_2_3, StickerEraseActivity.this.screenWidth, StickerEraseActivity.this.screenHeight));
                    StickerEraseActivity.previewBitmap = BitmapUtils.decodeResource(StickerEraseActivity.this, R.drawable.sticker_2_3);
                } else {
                    StickerEraseActivity.this.previewImage.setImageBitmap(BitmapUtils.decodeScaled(StickerEraseActivity.this, R.drawable.sticker_2_6, StickerEraseActivity.this.screenWidth, StickerEraseActivity.this.screenHeight));
                    StickerEraseActivity.previewBitmap = BitmapUtils.decodeResource(StickerEraseActivity.this, R.drawable.sticker_2_6);
                }
                StickerEraseActivity.this.loadSourceBitmap();
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        // Clearing the static input means a later session sees a null sourceBitmap, unless the
        // caller sets a new one; a null source makes loadSourceBitmap report a failure.
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        try {
            // The EraseView's own progress dialog is dismissed only when the activity is not
            // finishing. If eraseView was never created, the dereference throws a
            // NullPointerException, which the catch absorbs.
            if (!isFinishing() && this.eraseView.progressDialog != null && this.eraseView.progressDialog.isShowing()) {
                this.eraseView.progressDialog.dismiss();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Returns a screen-sized preview: the original image with a translucent green rectangle
     * (opaque green, drawn at alpha 80) over its area, on a transparent border of 42
     * dp. As a side effect, it also sets the static patternShader from the same padded original,
     * with no tint.
     */
    public Bitmap createPatternBitmap(Bitmap sourceBitmap) {
        Paint overlayPaint = new Paint();
        overlayPaint.setColor(Color.GREEN);
        overlayPaint.setAlpha(80);
        // Uses the same 42 dp padding as loadSourceBitmap, so the overlay lines up with the
        // padded, scaled image in eraseView.
        int padding = BitmapUtils.dpToPx(this, 42.0f);
        // The parameter hides the static field, and only its config is used. The image content
        // comes from originalBitmap.
        Bitmap overlayBitmap = Bitmap.createBitmap((bitmapWidth + padding) + padding, (bitmapHeight + padding) + padding, sourceBitmap.getConfig());
        Canvas overlayCanvas = new Canvas(overlayBitmap);
        overlayCanvas.drawColor(Color.TRANSPARENT);
        overlayCanvas.drawBitmap(this.originalBitmap, padding, padding, null);
        // The rectangle covers exactly the unpadded image area.
        overlayCanvas.drawRect(padding, padding, bitmapWidth + padding, bitmapHeight + padding, overlayPaint);
        // Built the same way as the overlay canvas, just without the green rectangle. This gives
        // the shader the plain padded original.
        Bitmap patternSourceBitmap = Bitmap.createBitmap((bitmapWidth + padding) + padding, (bitmapHeight + padding) + padding, sourceBitmap.getConfig());
        Canvas patternSourceCanvas = new Canvas(patternSourceBitmap);
        patternSourceCanvas.drawColor(Color.TRANSPARENT);
        patternSourceCanvas.drawBitmap(this.originalBitmap, padding, padding, null);
        // REPEAT tiling makes the shader repeat the scaled image in both directions wherever it
        // paints beyond its size.
        patternShader = new BitmapShader(BitmapUtils.scaleBitmap(patternSourceBitmap, this.screenWidth, this.screenHeight), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return BitmapUtils.scaleBitmap(overlayBitmap, this.screenWidth, this.screenHeight);
    }

    /**
     * Shows a non-cancelable progress dialog, prepares the image on a worker thread, and uses the
     * dialog's dismissal as the hand-off back to the UI thread. The dismiss listener either
     * reports failure and finishes, or clears the shared edit state and calls initEraseView. The
     * flag is reset first, so an earlier failure does not carry over.
     */
    public void loadSourceBitmap() {
        this.sourceLoadFailed = false;
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing_taking_time_message), true);
        progressDialog.setCancelable(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing input is handled as a load failure, not as an exception.
                    if (StickerEraseActivity.sourceBitmap == null) {
                        StickerEraseActivity.this.sourceLoadFailed = true;
                    } else {
                        // The copy is taken before padding, so originalBitmap keeps the caller's
                        // exact size and pixels.
                        StickerEraseActivity.this.originalBitmap = StickerEraseActivity.sourceBitmap.copy(StickerEraseActivity.sourceBitmap.getConfig(), true);
                        int padding = BitmapUtils.dpToPx(StickerEraseActivity.this, 42.0f);
                        StickerEraseActivity.bitmapWidth = StickerEraseActivity.sourceBitmap.getWidth();
                        StickerEraseActivity.bitmapHeight = StickerEraseActivity.sourceBitmap.getHeight();
                        // Adds a transparent border of padding pixels on each side. Example: a
                        // 600x800 source with an 84 px padding becomes 768x968, with the image
                        // drawn at (84, 84).
                        Bitmap paddedBitmap = Bitmap.createBitmap((StickerEraseActivity.sourceBitmap.getWidth() + padding) + padding, (StickerEraseActivity.sourceBitmap.getHeight() + padding) + padding, StickerEraseActivity.sourceBitmap.getConfig());
                        Canvas paddedCanvas = new Canvas(paddedBitmap);
                        paddedCanvas.drawColor(Color.TRANSPARENT);
                        paddedCanvas.drawBitmap(StickerEraseActivity.sourceBitmap, padding, padding, null);
                        StickerEraseActivity.sourceBitmap = paddedBitmap;
                        // The image is rescaled if either side exceeds the screen, or if both
                        // sides are smaller. Example with a 1080x1560 canvas: 768x968 is scaled
                        // up, 1200x900 is scaled down, and 900x1560 is left as it is because one
                        // side already matches.
                        if (StickerEraseActivity.sourceBitmap.getWidth() > StickerEraseActivity.this.screenWidth || StickerEraseActivity.sourceBitmap.getHeight() > StickerEraseActivity.this.screenHeight || (StickerEraseActivity.sourceBitmap.getWidth() < StickerEraseActivity.this.screenWidth && StickerEraseActivity.sourceBitmap.getHeight() < StickerEraseActivity.this.screenHeight)) {
                            StickerEraseActivity.sourceBitmap = BitmapUtils.scaleBitmap(StickerEraseActivity.sourceBitmap, StickerEraseActivity.this.screenWidth, StickerEraseActivity.this.screenHeight);
                        }
                    }
                    // The worker sleeps one second after its work, so the dialog stays up at least
                    // that long.
                    Thread.sleep(1000);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    StickerEraseActivity.this.sourceLoadFailed = true;
                    progressDialog.dismiss();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    StickerEraseActivity.this.sourceLoadFailed = true;
                    progressDialog.dismiss();
                }
                // Runs on success and after either catch, so the dismiss listener always fires and
                // makes the decision.
                progressDialog.dismiss();
            }
        }).start();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // A failed load ends the activity with a toast instead of opening the editor.
                if (StickerEraseActivity.this.sourceLoadFailed) {
                    Toast.makeText(StickerEraseActivity.this, StickerEraseActivity.this.getResources().getString(R.string.memory_error_message), Toast.LENGTH_SHORT).show();
                    StickerEraseActivity.this.finish();
                    return;
                }
                // Resets the shared saved path, name and bitmap before editing begins.
                SharedEditState.savedPath = "";
                SharedEditState.savedName = "";
                SharedEditState.savedBitmap = null;
                StickerEraseActivity.this.initEraseView();
            }
        });
    }

    /**
     * Callable from any thread. It sets the icon, sets the enabled state, and shows the count.
     */
    public void updateUndoRedoButton(final TextView countText, final int count, final ImageView button, final int iconRes, final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button.setImageResource(iconRes);
                button.setEnabled(enabled);
                // The count is shown as given even when the button is disabled.
                countText.setText(String.valueOf(count));
            }
        });
    }
}
