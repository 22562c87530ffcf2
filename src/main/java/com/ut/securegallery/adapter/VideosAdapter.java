/*
 * Shows video entries as Glide-loaded images in a multi-select RecyclerView and hands a tapped
 * video to an external player. As in the other selection adapters, MultiChoiceAdapter calls
 * setActive on selection changes, which toggles the tick and rebuilds the options menu of the
 * VideosActivity the context is cast to. Ordinary taps go through defaultItemViewClickListener.
 */
package com.ut.securegallery.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.davidecirillo.multichoicerecyclerview.MultiChoiceAdapter;

import com.ut.securegallery.R;
import com.ut.securegallery.activity.VideosActivity;
import com.ut.securegallery.model.Photo;

import java.util.ArrayList;

public class VideosAdapter extends MultiChoiceAdapter<VideosAdapter.VideoViewHolder> {

    Context context;
    ArrayList<Photo> items;

    public VideosAdapter(Context context, ArrayList<Photo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void setActive(View view, boolean isSelect) {
        ImageView imageViewTick = view.findViewById(R.id.tick_image);
        if (isSelect) {
            ((VideosActivity) context).invalidateOptionsMenu();
            imageViewTick.setVisibility(View.VISIBLE);
        } else {
            ((VideosActivity) context).invalidateOptionsMenu();
            // INVISIBLE keeps the tick's space, so the cell does not shift when it is deselected.
            imageViewTick.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected View.OnClickListener defaultItemViewClickListener(final VideoViewHolder holder, final int position) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Photo item = items.get(position);
                // Launch the video player
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(item.getPath()));
                // setDataAndType sets the data and the type together and replaces the data given
                // to the constructor; setType alone would clear the data. The type is always
                // video/mp4 whatever the file ends in, so only apps that accept that type are
                // offered.
                intent.setDataAndType(Uri.parse(item.getPath()), "video/mp4");
                // If no app accepts the intent, this throws ActivityNotFoundException, and nothing
                // in this listener catches it.
                context.startActivity(intent);
            }
        };
        return listener;
    }


    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        Photo item = items.get(position);
        RequestBuilder<Drawable> builder = Glide.with(context)
                .load(item.getPath());
        // A second request for the same path is attached as the thumbnail. Glide shows its result
        // only if it arrives before the main load finishes.
        builder.thumbnail( Glide.with(context)
                .load(item.getPath()));
        // into replaces any load still pending on this recycled ImageView.
        builder.into(holder.image);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_adapter, parent, false));
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        VideoViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_view);
        }
    }
}
