/*
 * Lists stored document files in a multi-select RecyclerView, with each row showing the file name
 * and a type icon, and opens a file in an external app when it is tapped outside selection mode.
 * MultiChoiceAdapter drives selection: it calls setActive when a row's state changes and uses
 * defaultItemViewClickListener for ordinary taps. openFile and the icon choice both work from the
 * end of the file name, and openFile shares the file through a FileProvider content URI rather
 * than a raw path. setActive casts the context to DocumentsActivity, and that activity's options
 * menu is rebuilt on every selection change.
 */
package com.ut.securegallery.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.davidecirillo.multichoicerecyclerview.MultiChoiceAdapter;

import com.ut.securegallery.R;
import com.ut.securegallery.activity.DocumentsActivity;
import com.ut.securegallery.model.Photo;
import com.vincent.filepicker.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DocumentsAdapter extends MultiChoiceAdapter<DocumentsAdapter.DocumentViewHolder> {

    Context context;
    ArrayList<Photo> items;

    public DocumentsAdapter(Context context, ArrayList<Photo> items) {
        this.context = context;
        this.items = items;
    }
    public static void openFile(Context context, File url) throws IOException {
        // Create URI
        Uri uri = FileProvider.getUriForFile(context, "com.ut.securegallery.provider", url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Pick the MIME type from the file extension so Android can choose an app to open the file
        if (url.getName().endsWith(".doc") || url.getName().endsWith(".docx")) {
            // Word document
            intent.setDataAndType(uri, "application/msword");
        } else if (url.getName().endsWith(".pdf")) {
            // PDF file
            intent.setDataAndType(uri, "application/pdf");
        } else if (url.getName().endsWith(".ppt") || url.getName().endsWith(".pptx")) {
            // Powerpoint file
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        } else if (url.getName().endsWith(".xls") || url.getName().endsWith(".xlsx")) {
            // Excel file
            intent.setDataAndType(uri, "application/vnd.ms-excel");
        } else if (url.getName().endsWith(".zip")) {
            // ZIP archive
            intent.setDataAndType(uri, "application/zip");
        } else if (url.getName().endsWith(".rar")) {
            // RAR archive
            intent.setDataAndType(uri, "application/x-rar-compressed");
        } else if (url.getName().endsWith(".rtf")) {
            // RTF file
            intent.setDataAndType(uri, "application/rtf");
        } else if (url.getName().endsWith(".wav") || url.getName().endsWith(".mp3")) {
            // Audio file
            intent.setDataAndType(uri, "audio/x-wav");
        } else if (url.getName().endsWith(".gif")) {
            // GIF file
            intent.setDataAndType(uri, "image/gif");
        } else if (url.getName().endsWith(".jpg") || url.getName().endsWith(".jpeg") || url.getName().endsWith(".png")) {
            // Image file
            intent.setDataAndType(uri, "image/jpeg");
        } else if (url.getName().endsWith(".txt")) {
            // Text file
            intent.setDataAndType(uri, "text/plain");
        } else if (url.getName().endsWith(".3gp") || url.getName().endsWith(".mpg") ||
                url.getName().endsWith(".mpeg") || url.getName().endsWith(".mpe") || url.getName().endsWith(".mp4") || url.getName().endsWith(".avi")) {
            // Video files
            intent.setDataAndType(uri, "video/*");
        } else {
            // Unknown extension: let the user choose any app
            intent.setDataAndType(uri, "*/*");
        }
        // Without this grant, the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Needed when the context is not an Activity, because starting an activity from such a
        // context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void setActive(View view, boolean isSelect) {
        ImageView imageViewTick = view.findViewById(R.id.tick_image);
        if (isSelect) {
            ((DocumentsActivity) context).invalidateOptionsMenu();
            imageViewTick.setVisibility(View.VISIBLE);
        } else {
            ((DocumentsActivity) context).invalidateOptionsMenu();
            // INVISIBLE, unlike GONE, keeps the tick's space, so the row layout does not shift.
            imageViewTick.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected View.OnClickListener defaultItemViewClickListener(final DocumentViewHolder holder, final int position) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position was captured when the listener was built, so this reads whatever
                // entry sits at that index at click time.
                Photo item = items.get(position);
                try {
                    openFile(context, new File(item.getPath()));
                } catch (IOException | ActivityNotFoundException e) {
                    // Any failure, including no app for the chosen type, is only logged, and the
                    // user sees nothing.
                    e.printStackTrace();
                }
            }
        };
        return listener;
    }


    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        // The MultiChoiceAdapter binding runs first, so the row's selection state and click
        // handling are applied before the content is filled.
        super.onBindViewHolder(holder, position);

        Photo item = items.get(position);

        holder.title.setText(Util.extractFileNameWithSuffix(item.getPath()));
        // A MeasureSpec of 0 is UNSPECIFIED, so this gives the title's natural width whatever its
        // parent is.
        holder.title.measure(0, 0);
        // Use two lines when the title does not fit on one
        if (holder.title.getMeasuredWidth() > Util.getScreenWidth(context) - Util.dip2px(context, 120)) {
            holder.title.setLines(2);
        } else {
            holder.title.setLines(1);
        }

        // Like the opener, icons go by the path ending, so "xlsx" and "xls" both give the Excel
        // icon and anything unmatched gets the generic one.
        if (item.getPath().endsWith("xls") || item.getPath().endsWith("xlsx")) {
            holder.icon.setImageResource(R.drawable.vw_ic_excel);
        } else if (item.getPath().endsWith("doc") || item.getPath().endsWith("docx")) {
            holder.icon.setImageResource(R.drawable.vw_ic_word);
        } else if (item.getPath().endsWith("ppt") || item.getPath().endsWith("pptx")) {
            holder.icon.setImageResource(R.drawable.vw_ic_ppt);
        } else if (item.getPath().endsWith("pdf")) {
            holder.icon.setImageResource(R.drawable.vw_ic_pdf);
        } else if (item.getPath().endsWith("txt")) {
            holder.icon.setImageResource(R.drawable.vw_ic_txt);
        } else {
            holder.icon.setImageResource(R.drawable.vw_ic_file);
        }


    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the parent
        // and leaves attaching it to RecyclerView.
        return new DocumentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.documents_aadapter, parent, false));
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    class DocumentViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView title;

        DocumentViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ic_file);
            title = itemView.findViewById(R.id.tv_file_title);
        }
    }
}
