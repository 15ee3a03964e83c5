/*
 * Declares the one asynchronous lookup of info and video addresses for an id and type, with its
 * four outcome callbacks.
 */
package com.selrato.corp.ui.model;

public interface WebViewModel {
    void getWebUrlAndVideoUrl(int id, String type, OnWebAndVideoUrlObtained onWebAndVideoUrlObtained);

    /**
     * Exactly one of these callbacks fires per request.
     */
    interface OnWebAndVideoUrlObtained {
        void onObtainedUrls(String infoUrl, String videoUrl);

        void onNotFound();

        void onServerError();

        void failed(Throwable e);
    }
}
