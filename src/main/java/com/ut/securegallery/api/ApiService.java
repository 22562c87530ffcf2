/*
 * Declares one form-encoded POST that sends a package_id field and decodes the reply as an
 * AppListResponse.
 */
package com.ut.securegallery.api;

import com.ut.securegallery.api.model.AppListResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {

    @FormUrlEncoded
    @POST("upswing-app/get-app-list")
    Call<AppListResponse> getAppList(@Field("package_id") String packageId);
}
