/*
 * Callback handed an item's view and position when that item is selected.
 */
package listener;

import android.view.View;

public interface OnItemSelectedListener {
    void onItemSelected(View view, int position);
}
