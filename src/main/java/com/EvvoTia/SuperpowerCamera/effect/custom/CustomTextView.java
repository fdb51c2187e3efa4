/*
 * An AppCompatTextView with only the layout-inflation constructor, so it is built from XML rather
 * than from a Context alone.
 */
package com.EvvoTia.SuperpowerCamera.effect.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The tab title text view. */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
