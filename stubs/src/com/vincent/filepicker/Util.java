// Stand-in for the file picker library com.vincent.filepicker: small file name and screen size
// helpers. Not the library's code.
package com.vincent.filepicker;

import android.content.Context;

public class Util {

    /**
     * Returns the file name with its extension, i.e. the part after the last '/'.
     */
    public static String extractFileNameWithSuffix(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
