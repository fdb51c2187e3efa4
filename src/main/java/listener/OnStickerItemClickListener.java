/*
 * Callback handed a sticker item's view and its position when it is clicked.
 */
package listener;

import android.view.View;

public interface OnStickerItemClickListener {
    void onStickerItemClick(View view, int position);
}
