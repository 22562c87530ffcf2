/*
 * Models the whole app-list reply: a status code, the list of AppItem entries, and developer,
 * contact, privacy-policy and version strings. Gson fills each field from its JSON key, and each
 * is read through a getter.
 */
package com.ut.securegallery.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppListResponse {

    @Expose
    @SerializedName("status")
    private Integer status;
    @Expose
    @SerializedName("data")
    private List<AppItem> data = null;
    @Expose
    @SerializedName("developer")
    private String developer;
    @Expose
    @SerializedName("email_id")
    private String email;
    @Expose
    @SerializedName("privacy_policy")
    private String privacyPolicy;
    @Expose
    @SerializedName("version")
    private String version;

    public List<AppItem> getData() {
        return data;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getEmail() {
        return email;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public Integer getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }
}
