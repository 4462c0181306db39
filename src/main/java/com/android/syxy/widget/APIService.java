/*
 * Declares Retrofit endpoints that each POST to a path taken from ConstantUtils and return the raw
 * response body as a String. Three share one path and differ in how they encode the parameter map;
 * one takes no parameters.
 */
package com.android.syxy.widget;

import com.android.syxy.utils.ConstantUtils;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

public interface APIService {
    String URL = ConstantUtils.URL;
    String HURL = ConstantUtils.HURL;

    @POST(ConstantUtils.PARAM_URL)
    Call<String> call(@QueryMap Map<String, String> params);

    /**
     * Same path as call, but each map entry is sent as a multipart form part instead of a query
     * parameter.
     */
    @Multipart
    @POST(ConstantUtils.PARAM_URL)
    Call<String> upload(@PartMap Map<String, String> params);

    /**
     * Object values let callers pass parameters that are not already strings.
     */
    @POST(ConstantUtils.PARAM_URL)
    Call<String> call_list(@QueryMap Map<String, Object> params);

    @POST(ConstantUtils.COPY_RIGHT)
    Call<String> call_noparams();
}
