/*
 * Implements the live-video operations as xUtils requests against the app endpoint's LiveVideo
 * routes, each keyed by a user id or, for the list, by a page number. Every call except the list
 * hands its outcome to LiveListModel.SimpleCallbackHandler, which turns the server's result code
 * into one OnResult method. The list uses its own callback and forwards the parsed response only
 * when its result is 1.
 */
package com.selrato.corp.ui.model;

import com.selrato.corp.app.CommonConstant;
import com.selrato.corp.entity.LiveListResponse;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DefaultLiveListModel implements LiveListModel{
    @Override
    public void getLiveList(int page, final OnLiveIndexResponse response) {
        RequestParams params = new RequestParams();
        params.setUri(CommonConstant.endPoint() + "Mobile/LiveVideo/Lives");
        params.setCacheSize(0);
        params.addQueryStringParameter("page", String.valueOf(page));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LiveListResponse listReponse = LiveListResponse.objectFromData(result);
                // Any result other than 1 leads to no onLiveResponse call from this callback.
                if (listReponse.result == 1) {
                    response.onLiveResponse(listReponse);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                response.onError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                response.onError(cex);
            }

            @Override
            public void onFinished() {
                response.onError(null);
            }
        });
    }

    @Override
    public void existHost(int uid, OnResult onResult) {
        RequestParams params = new RequestParams();
        params.setUri(CommonConstant.endPoint() + "Mobile/LiveVideo/ExistLive");
        params.setCacheSize(0);
        params.addQueryStringParameter("userid", String.valueOf(uid));
        // The empty anonymous subclass behaves exactly like SimpleCallbackHandler; the existence
        // check, sign-up, start and stop share this handling and differ only in route.
        x.http().get(params, new SimpleCallbackHandler(onResult){
        });
    }

    @Override
    public void signUpAsLiveHost(int uid, OnResult onResult) {
        RequestParams params = new RequestParams();
        params.setUri(CommonConstant.endPoint() + "Mobile/LiveVideo/RegisterLive");
        params.setCacheSize(0);
        params.addQueryStringParameter("userid", String.valueOf(uid));
        x.http().get(params, new SimpleCallbackHandler(onResult){
        });
    }

    @Override
    public void modifyLiveRoom(int uid, String username, File coverPhoto, OnResult onResult) {
        RequestParams params = new RequestParams();
        params.setUri(CommonConstant.endPoint() + "Mobile/LiveVideo/Modify");
        params.setCacheSize(0);
        // These fields go as query parameters even on the POST, so only the cover photo travels in
        // the body.
        params.addQueryStringParameter("userid", String.valueOf(uid));
        params.addQueryStringParameter("username", username);
        // The request is multipart with a "file" part only when a photo is given and exists on
        // disk. With a null or missing file it is a plain POST carrying just userid and username.
        if (coverPhoto != null && coverPhoto.exists()) {
            params.setMultipart(true);
            params.addBodyParameter("file", coverPhoto);
        }
        x.http().post(params, new SimpleCallbackHandler(onResult){
        });
    }

    @Override
    public void startLive(int uid, OnResult onResult) {
        RequestParams params = new RequestParams();
        params.setUri(CommonConstant.endPoint() + "Mobile/LiveVideo/StartLive");
        params.setCacheSize(0);
        params.addQueryStringParameter("userid", String.valueOf(uid));
        x.http().get(params, new SimpleCallbackHandler(onResult){
        });
    }

    @Override
    public void stopLive(int uid, OnResult onResult) {
        RequestParams params = new RequestParams();
        params.setUri(CommonConstant.endPoint() + "Mobile/LiveVideo/StopLive");
        params.setCacheSize(0);
        params.addQueryStringParameter("userid", String.valueOf(uid));
        x.http().get(params, new SimpleCallbackHandler(onResult){
        });
    }
}
