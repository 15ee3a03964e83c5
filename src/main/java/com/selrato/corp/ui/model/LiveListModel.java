/*
 * Declares the live-room operations and the OnResult outcomes they report. It also holds
 * SimpleCallbackHandler, the shared xUtils callback that parses a Response and chooses one
 * outcome. Transport errors and cancellations both become networkError, while a parsed body is
 * split by its result code.
 */
package com.selrato.corp.ui.model;

import com.selrato.corp.entity.Response;

import java.io.File;

import org.xutils.common.Callback;

public interface LiveListModel {
    void getLiveList(int page, OnLiveIndexResponse onLiveIndexResponse);

    void existHost(int uid, OnResult onResult);

    void signUpAsLiveHost(int uid, OnResult onResult);

    void modifyLiveRoom(int uid, String username, File coverPhoto, OnResult onResult);

    void startLive(int uid, OnResult onResult);

    void stopLive(int uid, OnResult onResult);

    /**
     * Four server outcomes plus one transport outcome; SimpleCallbackHandler.onSuccess picks among
     * the server ones from result codes -2 to 1.
     */
    interface OnResult {
        void onSuccess(String msg);

        void networkError(Throwable ex);

        void hostIsCensored(String msg);

        void hostNotPassed(String msg);

        void roomNotAvailable(String msg);
    }

    /**
     * DON'T INVOLVE ANY OF UI ACTIONS
     */
    class SimpleCallbackHandler implements Callback.CommonCallback<String> {
        private OnResult onResult;

        public SimpleCallbackHandler(OnResult onResult) {
            this.onResult = onResult;
        }

        @Override
        public void onSuccess(String result) {
            Response response = Response.objectFromData(result);
            // The mapping is -2 censored, -1 not passed, 0 room unavailable and 1 success, each
            // given the body's msg; any other code matches no case and calls no OnResult method.
            switch (response.result) {
                case -2:
                    onResult.hostIsCensored(response.msg);
                    break;
                case -1:
                    onResult.hostNotPassed(response.msg);
                    break;
                case 0:
                    onResult.roomNotAvailable(response.msg);
                    break;
                case 1:
                    onResult.onSuccess(response.msg);
                    break;
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            onResult.networkError(ex);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            onResult.networkError(cex);
        }

        @Override
        public void onFinished() {

        }
    }
}
