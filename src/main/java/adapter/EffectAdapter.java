/*
 * Binds a list of effect names into cells, reading each cell's picture from the assets under
 * spiral/back and framing the one cell at the selected position. A tap moves the selection,
 * rebinds only the old and new cells, then reports the new position to the listener if one is set.
 * setItems swaps the whole list and rebinds every cell.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.EvvoTia.SuperpowerCamera.R;

import java.util.ArrayList;

import listener.OnItemSelectedListener;
import util.BitmapUtils;

/** The effect list: a cell per effect name showing its back image; the selected cell is framed. */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.Holder> {

    private final Context context;
    private ArrayList items = new ArrayList();
    private OnItemSelectedListener listener;
    /**
     * Starts at 0, so the first cell is framed before any tap, and setItems leaves it as it was
     * when the list is replaced.
     */
    private int selected = 0;

    public EffectAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public ArrayList getItems() {
        return items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The list is raw, so each element is cast to String at bind time; an element of another
        // type throws ClassCastException here.
        String name = (String) items.get(position);
        // For a name such as "fire" the asset read is spiral/back/fire_back.png; it is loaded on
        // every bind.
        holder.image.setImageBitmap(BitmapUtils.loadAssetBitmap(context, "spiral/back/" + name + "_back.png"));
        holder.name.setText(name);
        holder.itemView.setBackgroundResource(position == selected ? R.drawable.btn_border_white : R.drawable.btn_border_image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int old = selected;
                // The position is read from the holder at click time, not taken from the position
                // captured at bind time.
                selected = holder.getAdapterPosition();
                // Both cells are rebound so the old one loses its frame and the new one gains it;
                // tapping the framed cell rebinds it twice.
                notifyItemChanged(old);
                notifyItemChanged(selected);
                if (listener != null) {
                    listener.onItemSelected(view, selected);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.effect_image);
            name = view.findViewById(R.id.effect_name);
        }
    }
}
