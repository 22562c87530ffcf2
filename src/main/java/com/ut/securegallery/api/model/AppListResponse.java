package com.ut.securegallery.api.model;

import c.g.d.r.a_2;
import c.g.d.r.c_2;

import java.util.List;

/**
 * Top-level body of the app list reply; every field is null when its key is absent.
 */
public class AppListResponse {

    @a_2
    @c_2("status")
    private Integer status;
    @a_2
    @c_2("data")
    private List<AppItem> data = null;
    @a_2
    @c_2("developer")
    private String developer;
    @a_2
    @c_2("email_id")
    private String email;
    @a_2
    @c_2("privacy_policy")
    private String privacyPolicy;
    @a_2
    @c_2("version")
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

    /**
     * Boxed so a missing status reads as null; unboxing it directly would throw.
     */
    public Integer getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }
}
