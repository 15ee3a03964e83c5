/*
 * Retrofit service that asks for a video's playback details by numeric id and a type string, with
 * the reply parsed into VideoDetailEntity.
 */
package com.selrato.corp.api;

import com.selrato.corp.entity.VideoDetailEntity;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface QAppApi {

    @GET("Mobile/Api/VideoUrl")
    Call<VideoDetailEntity> watchVideo(@Query("id") int videoId,
                                       @Query("type") String vodOrLive);
}
