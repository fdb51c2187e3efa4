/*
 * Callback given a request code and a Bundle when a span is clicked.
 */
package span;

import android.os.Bundle;

public interface SpanHost {
    void onSpanClicked(int requestCode, Bundle bundle);
}
