/*
 * Implements the comment operations as xUtils GET requests against the gateway's comment endpoint.
 * Each method builds RequestParams from its arguments, then hands x.http() an anonymous
 * SimpleCallback that overrides only onSuccess, so errors and cancellations share one handling.
 * The list calls parse the body into CommentResponse or ReplyResponse and pass its data on. Add,
 * delete and like parse a Result and split on its result code.
 */
package com.selrato.corp.ui.model;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.selrato.corp.api.CommentApi;
import com.selrato.corp.consts.CommonConstants;
import com.selrato.corp.entity.CommentResponse;
import com.selrato.corp.entity.ReplyResponse;
import com.socks.library.KLog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import razerdp.friendcircle.app.mvp.model.entity.Result;

public class DefaultCommentApiModel extends CommentApi implements CommentModel {

    /**
     * Shared base for every request here: an xUtils error becomes failed, and a cancellation
     * becomes onNotFound with the cancellation's message.
     */
    private static class SimpleCallback implements Callback.CommonCallback<String> {
        private OnCommentResponseBaseListener onCommentResponseListener;

        public SimpleCallback(OnCommentResponseBaseListener onCommentResponseListener) {
            this.onCommentResponseListener = onCommentResponseListener;
        }

        /**
         * Left empty, and each call site overrides it; without an override a successful body would
         * reach no listener method.
         */
        @Override
        public void onSuccess(String result) {
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            onCommentResponseListener.failed(ex);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            onCommentResponseListener.onNotFound(cex.getLocalizedMessage());
        }

        @Override
        public void onFinished() {

        }
    }

    @Override
    public void requestCommentList(String urlQueryPath, int id, String type, int uid, int page, final OnCommentResponseListener onCommentResponseListener) {
        // A null or empty path falls back to the default GetCommentList route; any other value is
        // appended to the comment endpoint as given.
        if (TextUtils.isEmpty(urlQueryPath)) {
            urlQueryPath = "Mobile/Api/GetCommentList";
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", String.valueOf(id));
        // String.valueOf on a null type gives the text "null", so a missing type is sent as that
        // word rather than left out.
        params.addQueryStringParameter("type", String.valueOf(type));
        params.addQueryStringParameter("page", String.valueOf(page));
        params.addQueryStringParameter("uid", String.valueOf(uid));
        params.setUri(CommonConstants.QAppApiGateway.commentEndpoint() + urlQueryPath);
        params.setCacheSize(0);
        x.http().get(params, new SimpleCallback(onCommentResponseListener) {
            @Override
            public void onSuccess(String result) {
                // No result code is examined here: the parsed data goes straight to
                // onReceivedCommentList once autoWireUsers has run on the response.
                CommentResponse commentResponse = CommentResponse.objectFromData(result);
                commentResponse.autoWireUsers();
                onCommentResponseListener.onReceivedCommentList(commentResponse.data);
            }
        });
    }

    @Override
    public void requestReplyForCommentList(int id, final OnReplyForCommentResponseListener onCommentResponseListener) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", String.valueOf(id));
        params.setUri(CommonConstants.QAppApiGateway.commentEndpoint() + "Mobile/Api/GetComment");
        params.setCacheSize(0);
        x.http().get(params, new SimpleCallback(onCommentResponseListener) {
            @Override
            public void onSuccess(String result) {
                // Same flow as the comment list: parse into ReplyResponse, run autoWireUsers, then
                // deliver its single data entity.
                ReplyResponse replyResponse = ReplyResponse.objectFromData(result);
                replyResponse.autoWireUsers();
                onCommentResponseListener.onReceivedReplyList(replyResponse.data);
            }
        });
    }

    @Override
    public void addComment(String content, int uid, String type, int id, int buid, int commentid, final OnCommentResponseBaseListener responseBaseListener) {
        RequestParams params = new RequestParams();
        // The comment text travels as a query-string parameter of this GET, like every other
        // argument; a null content is sent as "null".
        params.addQueryStringParameter("content", String.valueOf(content));
        params.addQueryStringParameter("uid", String.valueOf(uid));
        params.addQueryStringParameter("type", String.valueOf(type));
        params.addQueryStringParameter("id", String.valueOf(id));
        params.addQueryStringParameter("buid", String.valueOf(buid));
        params.addQueryStringParameter("commentid", String.valueOf(commentid));
        params.setUri(CommonConstants.QAppApiGateway.commentEndpoint() + "Mobile/Api/addComment");
        params.setCacheSize(0);
        x.http().get(params, new SimpleCallback(responseBaseListener) {
            @Override
            public void onSuccess(String result) {
                Logger.json(result);
                Result resultEntity = Result.objectFromData(result);
                // Result 1 is a success; any other result code is the server's refusal.
                switch (resultEntity.result) {
                    case 1:
                        responseBaseListener.onSuccess(resultEntity.msg);
                        break;
                    default:
                        responseBaseListener.onServerError(resultEntity.msg);
                        break;
                }
            }
        });
    }

    @Override
    public void delComment(int id, int uid, int remarksid, final OnCommentResponseBaseListener responseBaseListener) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("uid", String.valueOf(uid));
        params.addQueryStringParameter("remarksid", String.valueOf(remarksid));
        params.addQueryStringParameter("id", String.valueOf(id));

        params.setUri(CommonConstants.QAppApiGateway.commentEndpoint() + "Mobile/Api/DelComment");
        params.setCacheSize(0);
        x.http().get(params, new SimpleCallback(responseBaseListener) {
            @Override
            public void onSuccess(String result) {
                KLog.json(result);
                // Same split as addComment: 1 calls onSuccess, and anything else calls
                // onServerError with the body's msg.
                Result resultEntity = Result.objectFromData(result);
                switch (resultEntity.result) {
                    case 1:
                        responseBaseListener.onSuccess(resultEntity.msg);
                        break;
                    default:
                        responseBaseListener.onServerError(resultEntity.msg);
                        break;
                }
            }
        });
    }

    @Override
    public void likeIt(int uid, int commentId, final OnCommentResponseBaseListener responseBaseListener) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("uid", String.valueOf(uid));
        // The key is sent exactly as written, camel-case "commentId", unlike "commentid" in
        // addComment.
        params.addQueryStringParameter("commentId", String.valueOf(commentId));

        params.setUri(CommonConstants.QAppApiGateway.commentEndpoint() + "Mobile/Api/ClickLike");
        params.setCacheSize(0);
        x.http().get(params, new SimpleCallback(responseBaseListener) {
            @Override
            public void onSuccess(String result) {
                Result resultEntity = Result.objectFromData(result);
                switch (resultEntity.result) {
                    case 1:
                        responseBaseListener.onSuccess(resultEntity.msg);
                        break;
                    default:
                        responseBaseListener.onServerError(resultEntity.msg);
                        break;
                }
            }
        });
    }
}
