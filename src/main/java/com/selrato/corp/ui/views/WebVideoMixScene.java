/*
 * Receives a video URL and a web URL, or network, server and not-found errors.
 */
package com.selrato.corp.ui.views;

public interface WebVideoMixScene {
    void setVideoUrl(String url);
    void setWebUrl(String url);
    void pleaseCheckYourNetwork(Throwable error);
    void serverError();
    void notfound();
}
