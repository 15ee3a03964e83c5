/*
 * Builds one shared Retrofit on first use and creates API interfaces from it.
 */
package com.selrato.corp.api;

import com.selrato.corp.consts.CommonConstants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit on the API gateway, answers read with Gson.
 */
public class RetrofitHelper {
    private static Retrofit retrofit;

    public static <T> T getApi(Class<T> api) {
        // Built on the first call; later calls reuse it, so the gateway address is read only once.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(CommonConstants.QAppApiGateway.endPoint())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit.create(api);
    }
}
