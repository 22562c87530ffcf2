/*
 * Shows photo thumbnails in a multi-select RecyclerView and opens a full-screen viewer when a
 * photo is tapped outside selection mode. MultiChoiceAdapter calls setActive on each selection
 * change, which toggles the tick overlay and rebuilds the menu of the PhotosActivity the context
 * is cast to. On bind, Glide loads each thumbnail straight from the item's path.
 */
package com.ut.securegallery.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.davidecirillo.multichoicerecyclerview.MultiChoiceAdapter;

import com.ut.securegallery.R;
import com.ut.securegallery.activity.FullWallPaperShow;
import com.ut.securegallery.activity.PhotosActivity;
import com.ut.securegallery.model.Photo;

import java.util.ArrayList;

public class PhotosAdapter extends MultiChoiceAdapter<PhotosAdapter.PhotoViewHolder> {

    Context context;
    ArrayList<Photo> items;

    public PhotosAdapter(Context context, ArrayList<Photo> items) {
        this.context = context;
        this.items = items;
    }



    @Override
    public void setActive(View view, boolean isSelect) {
        ImageView imageViewTick = view.findViewById(R.id.tick_image);
        if (isSelect) {
            ((PhotosActivity) context).invalidateOptionsMenu();
            imageViewTick.setVisibility(View.VISIBLE);
        } else {
            ((PhotosActivity) context).invalidateOptionsMenu();
            // INVISIBLE keeps the tick's space, so the thumbnail does not shift when it is
            // deselected.
            imageViewTick.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected View.OnClickListener defaultItemViewClickListener(final PhotoViewHolder holder, final int position) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, FullWallPaperShow.class);
                // Only the index is sent, under the key "POSITION", so it identifies a photo only
                // relative to a list in the same order.
                intent.putExtra("POSITION", position);
                context.startActivity(intent);
            }
        };
        return listener;
    }


    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // Lets MultiChoiceAdapter apply the row's selection state before the image is loaded.
        super.onBindViewHolder(holder, position);

        Photo item = items.get(position);

        // Glide cancels any earlier load into this recycled ImageView before it starts the new
        // one, so a row does not end up with another item's image.
        Glide.with(context).load(item.getPath()).into(holder.image);


    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_adapter, parent, false));
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        PhotoViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image_view);
        }
    }
}
