/*
 * Shows a progress spinner the user cannot dismiss. The dialog loses its title and background and
 * ignores the back and search keys. Its view is an inflated layout whose spinner is tinted white.
 * Instances come from createInstance, and callers must dismiss the dialog themselves.
 */
package dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.EvvoTia.SuperpowerCamera.R;

public class ProgressDialogFragment extends DialogFragment {
    public static ProgressDialogFragment createInstance() {
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        // An empty arguments bundle is attached so getArguments returns a bundle rather than null.
        progressDialogFragment.setArguments(new Bundle());
        return progressDialogFragment;
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        // The title bar must be dropped before the dialog's content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Swallow the back and search keys so the dialog cannot be dismissed
            @Override // android.content.DialogInterface.OnKeyListener
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning true consumes the event. Any other key returns false and keeps its
                // default handling.
                return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
        return dialog;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflating with a null parent and no attach returns the layout root itself, which becomes
        // the dialog's content.
        View view = layoutInflater.inflate(R.layout.progress_dialog, null, false);
        ((ProgressBar) view.findViewById(R.id.progressbar)).getIndeterminateDrawable().setColorFilter(getContext().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        return view;
    }
}
