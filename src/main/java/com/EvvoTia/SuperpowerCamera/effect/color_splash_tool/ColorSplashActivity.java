package com.EvvoTia.SuperpowerCamera.effect.color_splash_tool;

import ads.BaseActivity;

/** Listed in the manifest; only reached from Home effects that no control selects, so it has no screen yet. */
public class ColorSplashActivity extends BaseActivity {
}
