package com.selrato.corp.ui.model;

public interface WebViewModel {
    /**
     * The type string sent to the server is named pageName here.
     */
    void getWebUrlAndVideoUrl(int id, String pageName, OnWebAndVideoUrlObtained onWebAndVideoUrlObtained);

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
