package com.ut.securegallery.model;

/**
 * One app of the "more apps" dialog, as the vendor server lists it.
 */
public class MoreAppItem {

    private String appLink;
    private String icon;
    private String name;

    public MoreAppItem(String appLink, String icon, String name) {
        this.appLink = appLink;
        this.icon = icon;
        this.name = name;
    }

    public String getAppLink() {
        return appLink;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
