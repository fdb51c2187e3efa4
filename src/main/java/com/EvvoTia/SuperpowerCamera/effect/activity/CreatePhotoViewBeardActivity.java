/*
 * Full-screen viewer for one saved photo, whose path arrives in the "uriImage" intent extra, with
 * a banner ad and share and delete actions. Delete opens a confirmation dialog. Confirming deletes
 * the file and, only when that succeeds, returns RESULT_OK to the starting activity and closes the
 * viewer. Back, from either the system or the on-screen button, finishes with a left-to-right
 * slide animation.
 */
package com.EvvoTia.SuperpowerCamera.effect.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ads.BaseActivity;

import com.EvvoTia.SuperpowerCamera.R;
import com.EvvoTia.SuperpowerCamera.effect.custom.TouchImageView;

import util.AppUtils;

import java.io.File;

public class CreatePhotoViewBeardActivity extends BaseActivity {
    /**
     * Zoomable view for the photo; set once in onCreate.
     */
    TouchImageView imageView;
    /**
     * Parsed from the same extra that the delete action reads as a file path; used for both
     * display and sharing.
     */
    Uri imageUri;

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish() so that the closing transition uses these animations instead of
        // the default ones.
        overridePendingTransition(R.anim.anim_left_to_right_1, R.anim.anim_left_to_right_2);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_create_photo_beard);
        // The banner goes into this layout's container view; loading it is left to BaseActivity.
        loadBannerAd(findViewById(R.id.bannerConstraintLayout));
        this.imageView = findViewById(R.id.imgPhoto);
        // The extra is expected to be present; its string serves here as a Uri and later, on
        // delete, as a file path.
        this.imageUri = Uri.parse(getIntent().getStringExtra("uriImage"));
        this.imageView.setImageURI(this.imageUri);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the on-screen back button through onBackPressed so that both ways out use
                // the same animation.
                CreatePhotoViewBeardActivity.this.onBackPressed();
            }
        });
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the displayed image with a fixed body text taken from resources.
                AppUtils.shareImage(CreatePhotoViewBeardActivity.this, CreatePhotoViewBeardActivity.this.getString(R.string.share_body_text), CreatePhotoViewBeardActivity.this.imageUri);
            }
        });
        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap; it is a final local so that the inner
                // listeners can dismiss it.
                final Dialog dialog = new Dialog(CreatePhotoViewBeardActivity.this);
                dialog.setContentView(R.layout.custom_dialog_delete2);
                // Width is 90% of the screen, e.g. 1080 px gives 972 px.
                int dialogWidth = (int) (CreatePhotoViewBeardActivity.this.getResources().getDisplayMetrics().widthPixels * 0.9d);
                dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        // Dismissed before deleting, so the dialog closes even when delete fails
                        // and the viewer stays open.
                        dialog.dismiss();
                        // Deletes by the raw extra string, not the parsed Uri. The toast and
                        // result follow only when delete() succeeds.
                        if (!new File(CreatePhotoViewBeardActivity.this.getIntent().getStringExtra("uriImage")).delete()) {
                            return;
                        }
                        Toast.makeText(CreatePhotoViewBeardActivity.this, CreatePhotoViewBeardActivity.this.getString(R.string.toast_delete_photo), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // Tells the starting activity the photo was deleted.
                        CreatePhotoViewBeardActivity.this.setResult(RESULT_OK, intent);
                        CreatePhotoViewBeardActivity.this.finish();
                    }
                });
                dialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        // Cancel only closes the dialog; the file and the activity stay as they
                        // are.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }
}
