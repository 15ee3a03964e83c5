/*
 * Receives the live list parsed by getLiveList, or an error through onError.
 */
package com.selrato.corp.ui.model;

import com.selrato.corp.entity.LiveListResponse;

public interface OnLiveIndexResponse {
    void onLiveResponse(LiveListResponse listReponse);

    void onError(Throwable ex);
}
