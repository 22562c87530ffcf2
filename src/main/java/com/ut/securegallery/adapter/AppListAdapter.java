/*
 * Shows a list of apps as rows of a name and a remotely loaded icon, and opens an app's link when
 * its row is tapped. onCreateViewHolder inflates a row and AppViewHolder looks up its three views
 * once, then onBindViewHolder fills them from the entry at that position. Glide loads the icon
 * asynchronously, so the progress bar is shown at bind time and hidden by the request listener
 * whether the load succeeds or fails. The adapter keeps a reference to the caller's list, so
 * getItemCount follows that list's current size.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ut.securegallery.R;
import com.ut.securegallery.model.MoreAppItem;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    Context context;
    ArrayList<MoreAppItem> items;

    public AppListAdapter(Context context, ArrayList<MoreAppItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, int position) {

        final MoreAppItem item = items.get(position);
        holder.title.setText(item.getName());
        // Rows are recycled, so a bar hidden by an earlier load must be made visible again for the
        // new icon.
        holder.progressBar.setVisibility(View.VISIBLE);

        RequestBuilder<Drawable> builder = Glide.with(context)
                .load(item.getIcon());

        // Hide the progress bar once the icon has loaded
        builder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                holder.progressBar.setVisibility(View.GONE);
                // Returning false lets Glide carry on with its own failure handling for the target
                // instead of treating the event as consumed.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                holder.progressBar.setVisibility(View.GONE);
                // Returning false here leaves Glide to put the drawable into the ImageView itself.
                return false;
            }
        });

        builder.into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // No MIME type is set, so the system looks for an activity that handles this URI,
                // and startActivity throws ActivityNotFoundException if none does.
                intent.setData(Uri.parse(item.getAppLink()));
                context.startActivity(intent);

            }
        });

    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.start_activity_adapter_1, viewGroup, false);
        return new AppViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        ProgressBar progressBar;


        public AppViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.textview);
            image = view.findViewById(R.id.imageview);
            progressBar = view.findViewById(R.id.progress_bar);
        }
    }
}
