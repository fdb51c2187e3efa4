// Stand-in for the ad service (Google native ad templates, not served here): only the members the app calls.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

/** A plain view that holds the native ad it is given; it draws no ad content. */
public class TemplateView extends FrameLayout {
    private NativeTemplateStyle styles;
    private NativeAd nativeAd;

    public TemplateView(Context context) {
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
        this.styles = styles;
    }

    /**
     * Only stores the ad; the real template fills its views.
     */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
