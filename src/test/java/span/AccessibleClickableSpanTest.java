/*
 * Clicking the span calls the host callback with the third constructor argument (42) as the
 * request code. The bundle carries the first argument (5) under ACCESSIBILITY_CLICKABLE_SPAN_ID,
 * and a null view is enough for the click.
 */
package span;

import static org.junit.Assert.*;

import android.os.Bundle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessibleClickableSpanTest {
    @Test
    public void clickTellsHostRequestCodeAndSpanId() {
        Bundle[] got = new Bundle[1];
        int[] code = new int[1];
        new AccessibleClickableSpan(5, (requestCode, bundle) -> { code[0] = requestCode; got[0] = bundle; }, 42).onClick(null);
        assertEquals(42, code[0]);
        assertEquals(5, got[0].getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID"));
    }
}
