/*
 * Holds one app entry from the app-list reply. Gson fills its three fields from the JSON keys
 * name, icon and applink, which are read through getters.
 */
package com.ut.securegallery.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppItem {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("icon")
    private String icon;
    @Expose
    @SerializedName("applink")
    private String applink;

    public String getAppLink() {
        return applink;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
