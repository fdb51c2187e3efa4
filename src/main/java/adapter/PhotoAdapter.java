/*
 * Binds a list of files into image cells and loads each file through Glide, centre-cropped, into
 * the cell's ImageView. A tap passes the file's absolute path to the OnPhotoClickListener given at
 * construction. The constructor keeps the caller's list itself, so its size at any moment is what
 * getItemCount reports.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.EvvoTia.SuperpowerCamera.R;
import com.bumptech.glide.Glide;

import listener.OnPhotoClickListener;

import java.io.File;
import java.util.ArrayList;

/**
 * One grid cell per saved file, showing its image; a tap hands the file's path to the listener.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {
    Context context;
    ArrayList<File> photoFiles;
    OnPhotoClickListener listener;

    public PhotoAdapter(Context context, ArrayList<File> photoFiles, OnPhotoClickListener listener) {
        this.context = context;
        this.photoFiles = photoFiles;
        this.listener = listener;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        final File file = photoFiles.get(position);
        // Glide decodes away from the main thread and replaces any earlier request aimed at the
        // same recycled ImageView.
        Glide.with(context).load(file).centerCrop().into(holder.photoImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file is captured when the cell is bound, so a tap reports the file shown at
                // that time; the listener is called with no null check, so the constructor needs a
                // non-null one.
                listener.onPhotoClick(file.getAbsolutePath());
            }
        });
    }

    @Override
    public int getItemCount() {
        return photoFiles.size();
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView photoImage;

        PhotoHolder(View itemView) {
            super(itemView);
            photoImage = (ImageView) itemView.findViewById(R.id.photo_image);
        }
    }
}
