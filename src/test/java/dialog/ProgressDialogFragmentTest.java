/*
 * Shows ProgressDialogFragment in a bare FragmentActivity and checks that users cannot dismiss it.
 * It ignores outside touches, shows an indeterminate bar, and consumes back (down and up) and
 * search while leaving other keys such as A unhandled. It is still showing afterwards.
 */
package dialog;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import androidx.fragment.app.FragmentActivity;
import com.EvvoTia.SuperpowerCamera.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogFragmentTest {
    @Test
    public void backAndOutsideTouchDoNotDismissProgress() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProgressDialogFragment fragment = ProgressDialogFragment.createInstance();
        fragment.show(activity.getSupportFragmentManager(), "progress");
        // show() commits the fragment asynchronously, and getDialog() is null until the looper
        // runs it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = fragment.getDialog();
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        assertTrue(((ProgressBar) dialog.findViewById(R.id.progressbar)).isIndeterminate());
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_BACK)));
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(ACTION_UP, KEYCODE_BACK)));
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_SEARCH)));
        assertFalse(dialog.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_A)));
        // Runs anything the key events posted, such as a dismiss, before checking isShowing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
    }
}
