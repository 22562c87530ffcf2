package com.ut.securegallery.api;

import com.ut.securegallery.api.model.AppListResponse;

import f.q.d_2;
import f.q.l;

/**
 * Declares the remote calls made through the shared client.
 */
public interface ApiService {

    @d_2
    @l("upswing-app/get-app-list")
    f.b_2<AppListResponse> getAppList(@f.q.b_2("package_id") String app_id);
}
