// Stand-in for the styled dialog library com.github.javiersantos.materialstyleddialogs: a message
// dialog with an optional coloured title header, built on android.app.AlertDialog. Not the
// library's code.
package com.github.javiersantos.materialstyleddialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.javiersantos.materialstyleddialogs.enums.Style;

public class MaterialStyledDialog {

    private final AlertDialog dialog;

    private MaterialStyledDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence description;
        private CharSequence positiveText;
        private boolean cancelable = true;
        /**
         * Style stays null unless setStyle is called, and show then gives a plain AlertDialog
         * title with no header; the library's builder starts at its header-with-icon style
         * instead.
         */
        private Style style;
        private int headerColorResId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setPositiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        /**
         * Takes a colour resource id, not a colour value.
         */
        public Builder setHeaderColor(int colorResId) {
            this.headerColorResId = colorResId;
            return this;
        }

        public MaterialStyledDialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (style == Style.HEADER_WITH_TITLE) {
                builder.setCustomTitle(buildHeader());
            } else {
                builder.setTitle(title);
            }
            builder.setMessage(description);
            builder.setCancelable(cancelable);
            if (positiveText != null) {
                // A button without a listener simply dismisses the dialog.
                builder.setPositiveButton(positiveText, null);
            }
            return new MaterialStyledDialog(builder.show());
        }

        /**
         * The title in white on the header colour.
         */
        private TextView buildHeader() {
            TextView header = new TextView(context);
            header.setText(title);
            header.setTextColor(Color.WHITE);
            header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                    context.getResources().getDisplayMetrics());
            header.setPadding(padding, padding, padding, padding);
            if (headerColorResId != 0) {
                header.setBackgroundColor(ContextCompat.getColor(context, headerColorResId));
            }
            return header;
        }
    }
}
