/*
 * Clickable text span that ignores the clicked view. On a click it passes its host the request
 * code it was built with, plus a bundle holding its span id under a fixed key.
 */
package span;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibleClickableSpan extends ClickableSpan {
    private final SpanHost host;
    private final int requestCode;
    private final int spanId;

    public AccessibleClickableSpan(int spanId, SpanHost spanHost, int requestCode) {
        this.spanId = spanId;
        this.host = spanHost;
        this.requestCode = requestCode;
    }

    @Override // android.text.style.ClickableSpan
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        this.host.onSpanClicked(this.requestCode, bundle);
    }
}
