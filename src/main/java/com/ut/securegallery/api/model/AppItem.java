package com.ut.securegallery.api.model;

import c.g.d.r.a_2;
import c.g.d.r.c_2;

/**
 * One entry of the app list; fields stay null when the response omits their key.
 */
public class AppItem {

    @a_2
    @c_2("name")
    private String name;
    @a_2
    @c_2("icon")
    private String icon;
    @a_2
    @c_2("applink")
    private String applink;

    public String getApplink() {
        return applink;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
