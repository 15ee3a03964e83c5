/*
 * Links a ListIndexScene to a DefaultLiveListModel. Each public method starts one model request
 * and turns its callbacks into calls on the scene. The live list is paged by the scene: an empty
 * or failed page makes it step its page back, and a null error marks the end of loading. The host
 * check, sign-up, and starting and stopping a room use SimpleResult, which sends the failure cases
 * to the same scene. Each call overrides only its onSuccess. Sign-up and start and stop send the
 * current user's id from QTVUtils; the host check takes the id it is given.
 */
package com.selrato.corp.ui.presenter;

import com.selrato.corp.entity.LiveListResponse;
import com.selrato.corp.ui.model.DefaultLiveListModel;
import com.selrato.corp.ui.model.LiveListModel;
import com.selrato.corp.ui.model.OnLiveIndexResponse;
import com.selrato.corp.ui.views.ListIndexScene;
import com.selrato.corp.utils.QTVUtils;

/**
 * Runs the live room requests for a scene and hands each answer to it.
 */
public class LiveListGridPresenter {
    private ListIndexScene scene;
    private LiveListModel model = new DefaultLiveListModel();

    public LiveListGridPresenter(ListIndexScene scene) {
        this.scene = scene;
    }

    public void requestLiveList(int page) {
        model.getLiveList(page, new OnLiveIndexResponse() {
            @Override
            public void onLiveResponse(LiveListResponse listReponse) {
                // No data counts as past the last page: the scene's page goes back, so a scene at
                // page 3 that gets nothing returns to 2.
                if (listReponse.data == null || listReponse.data.isEmpty()) {
                    scene.pageDecrement();
                } else {
                    scene.update(listReponse.data);
                }
            }

            @Override
            public void onError(Throwable ex) {
                // The model reports a null error once every request has finished.
                if (ex == null) {
                    scene.finishLoad();
                } else {
                    // A failed page is undone as well, so the same page is asked for again next
                    // time.
                    scene.pageDecrement();
                    scene.networkError(ex);
                }
            }
        });
    }

    public void requestHostIsLegalOrNot(int uid) {
        // Success means that uid is already a host; the censored, not-passed, no-room and network
        // cases reach the scene through SimpleResult.
        model.existHost(uid, new SimpleResult(scene) {
            @Override
            public void onSuccess(String msg) {
                scene.isAlreadyHost();
            }
        });
    }

    public void applyToBeHost() {
        model.signUpAsLiveHost(QTVUtils.getUid(), new SimpleResult(scene) {
            @Override
            public void onSuccess(String msg) {
                scene.onResultToBeHost(msg);
            }
        });
    }

    public void startLive() {
        model.startLive(QTVUtils.getUid(), new SimpleResult(scene) {
            @Override
            public void onSuccess(String msg) {
                scene.okStartLive(msg);
            }
        });
    }

    public void stopLive() {
        model.stopLive(QTVUtils.getUid(), new SimpleResult(scene) {
            @Override
            public void onSuccess(String msg) {
                scene.okStopLive(msg);
            }
        });
    }

    /**
     * Hands every answer but success to the scene; with no scene the answers are dropped.
     */
    public static class SimpleResult implements LiveListModel.OnResult {
        /**
         * May be null, and then the failure answers are dropped.
         */
        private ListIndexScene scene;

        public SimpleResult(ListIndexScene scene) {
            this.scene = scene;
        }

        /**
         * Empty here: each request overrides it with its own scene call.
         */
        @Override
        public void onSuccess(String msg) {
        }

        @Override
        public void networkError(Throwable ex) {
            if (scene != null) scene.networkError(ex);
        }

        @Override
        public void hostIsCensored(String msg) {
            if (scene != null) scene.hostIsCensored(msg);
        }

        @Override
        public void hostNotPassed(String msg) {
            if (scene != null) scene.hostNotPassed(msg);
        }

        @Override
        public void roomNotAvailable(String msg) {
            if (scene != null) scene.roomNotAvailable(msg);
        }
    }
}
