/*
 * Fetches the info and video addresses for an id and type over Retrofit, then reports the outcome
 * asynchronously through the caller's OnWebAndVideoUrlObtained. The call is queued, not run in
 * place, so the method returns at once. onResponse or onFailure then picks the callback.
 */
package com.selrato.corp.ui.model;

import com.orhanobut.logger.Logger;
import com.selrato.corp.api.QAppApi;
import com.selrato.corp.api.RetrofitHelper;
import com.selrato.corp.consts.CommonConstants;
import com.selrato.corp.entity.VideoDetailEntity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiWebAndVideoUrlRepoForWebViewModel implements WebViewModel {

    @Override
    public void getWebUrlAndVideoUrl(int id, String type, final OnWebAndVideoUrlObtained onWebAndVideoUrlObtained) {
        Call<VideoDetailEntity> call = RetrofitHelper.getApi(QAppApi.class).watchVideo(id, type);

        call.enqueue(new Callback<VideoDetailEntity>() {
            @Override
            public void onResponse(Call<VideoDetailEntity> call, Response<VideoDetailEntity> response) {

                Logger.d("Request:" + call.request().toString() + "\n" + response + ":" + response.raw().toString());
                final VideoDetailEntity detailEntity = response.body();

                // The result check only runs on a successful response; any other answer but a
                // 404, a result other than 1 included, is a server error.
                if (response.isSuccessful() && detailEntity.result == 1) {
                    // Each body field is appended to the gateway endpoint, so infoUrl is
                    // endPoint() + info and videoUrl is endPoint() + video.
                    onWebAndVideoUrlObtained.onObtainedUrls(CommonConstants.QAppApiGateway.endPoint() + detailEntity.info,
                            CommonConstants.QAppApiGateway.endPoint() + detailEntity.video);
                } else if (response.code() == 404) {
                    onWebAndVideoUrlObtained.onNotFound();
                } else {
                    onWebAndVideoUrlObtained.onServerError();
                }
            }

            @Override
            public void onFailure(Call<VideoDetailEntity> call, Throwable t) {
                // Transport problems, where no HTTP response exists, arrive here, and the
                // throwable is passed on unchanged.
                onWebAndVideoUrlObtained.failed(t);
            }
        });
    }

}
