/*
 * Shows one image cell per drawable resource id in resIds. A tap passes the tapped view and the
 * holder's current adapter position to the listener. The list and listener are fixed at
 * construction, and getItemCount reads the list's size on each call.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.EvvoTia.SuperpowerCamera.R;

import java.util.ArrayList;

import listener.OnStickerItemClickListener;

/** The sticker grid: a cell per drawable id; a tap reports the cell's position. */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.Holder> {

    private final Context context;
    private final ArrayList<Integer> resIds;
    private final OnStickerItemClickListener listener;

    public StickerAdapter(Context context, ArrayList<Integer> resIds, OnStickerItemClickListener listener) {
        this.context = context;
        this.resIds = resIds;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Each element is unboxed to an int resource id, so a null element throws here.
        holder.image.setImageResource(resIds.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens rather than captured at bind time.
                listener.onStickerItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return resIds.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.sticker_image);
        }
    }
}
