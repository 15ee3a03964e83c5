/*
 * Defines what a live-room list screen handles: fetched rooms, network errors, load completion,
 * paging, start, stop and host-application results, host status outcomes, and its Activity.
 */
package com.selrato.corp.ui.views;

import android.app.Activity;

import com.selrato.corp.entity.LiveListResponse;

import java.util.List;

public interface ListIndexScene {

    void update(List<LiveListResponse.LiveRoomEntity> data);
    void networkError(Throwable error);
    void finishLoad();

    void okStartLive(String msg);

    void onResultToBeHost(String msg);

    void okStopLive(String msg);
    void pageIncrement();
    void pageDecrement();

    void hostNotPassed(String msg);
    void isAlreadyHost();

    void hostIsCensored(String msg);
    void roomNotAvailable(String msg);

    Activity getCurrActivity();
}
