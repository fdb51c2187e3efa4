/*
 * Shows a finished image, passed as the uriImage string extra, with a spring scale-in animation
 * and a banner ad. The user can share it along with a store link, jump back to the home screen, or
 * go back.
 */
package com.EvvoTia.SuperpowerCamera.effect.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ads.BaseActivity;
import interpolator.SpringInterpolator;
import util.AppUtils;

import com.EvvoTia.SuperpowerCamera.R;
import com.bumptech.glide.Glide;

public class ShareSuperpowerActivity extends BaseActivity {

    ImageView imageView;
    Uri imageUri;

    /**
     * The share text is video_share_text, a newline, then the store address built from this app's
     * package name; the image shared is the Uri from the intent.
     */
    private void shareApp() {
        AppUtils.shareImage(this
                ,getString(R.string.video_share_text)+"\nhttps://play.google.com/store/apps/details?id="+ getPackageName(),
                imageUri);
    }

    public void setupImage() {
        imageView = findViewById(R.id.imageNew);
        // The extra is required, since Uri.parse throws on null.
        imageUri = Uri.parse(getIntent().getStringExtra("uriImage"));
        loadBannerAd(findViewById(R.id.webLoad));
        Glide.with(this).asDrawable().load(imageUri).into(imageView);
        Animation scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale_in);
        scaleAnim.setInterpolator(new SpringInterpolator(0.2d, 20.0d));
        imageView.startAnimation(scaleAnim);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_lef,R.anim.slide_back_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        setupImage();
        findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShareSuperpowerActivity.this, HomeSuperpowerActivity.class);
                // With CLEAR_TOP, if the home screen is already in the task, the activities above
                // it are closed instead of another copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_righttt, R.anim.slide_out_lefttt);
            }
        });
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareApp();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The action bar's up button.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
