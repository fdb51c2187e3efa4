package com.EvvoTia.SuperpowerCamera.effect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.EvvoTia.SuperpowerCamera.R;

/**
 * The welcome screen the splash always opens; its start button leads to the home screen.
 */
public class WellcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain btnStart; otherwise findViewById returns null and the next line
        // throws.
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen does not finish itself, so it stays under the home screen.
                startActivity(new Intent(WellcomeActivity.this, HomeSuperpowerActivity.class));
            }
        });
    }
}
