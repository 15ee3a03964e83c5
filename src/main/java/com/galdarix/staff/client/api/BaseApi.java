/*
 * Sends HTTP requests through xUtils to a host that the subclass supplies, and decodes the JSON
 * envelope of each reply into one of three outcomes. Each request URL is getServerHost() followed
 * by a path, and after each send a broadcast with Constants.LINE_ACTION goes out if a context was
 * given. JsonResponseResolverCallback reads the integer "result" and the optional "msg". A result
 * of 1 hands the "data" part to onDataSuccess, any other value goes to onDataError, and transport
 * errors or unreadable bodies go to onRequestFailure. FunctionalRequestParamsBuilder collects
 * parameters, path and callback, and will not send until path and callback are set.
 */
package com.galdarix.staff.client.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galdarix.staff.client.app.Constants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApi {

    private Context context;

    /**
     * A null context is allowed; it only suppresses the broadcast after each request.
     */
    public BaseApi(Context context) {
        this.context = context;
    }

    /**
     * Returns its argument unchanged; onSuccess passes the parsed result code through it before
     * testing for 1.
     */
    public static int ModeMOCK(int result) {
        return result;
    }

    /**
     * One HttpUtils per instance, shared by its GET and POST calls, so settings such as the cache
     * size set in sendGetRequest carry over to later requests.
     */
    HttpUtils httpUtils = new HttpUtils();

    public void sendPostRequest(String q, RequestParams params, JsonResponseResolverCallback callback) {
        // The broadcast goes out right after the request is handed to HttpUtils, not when its
        // reply arrives.
        httpUtils.send(HttpRequest.HttpMethod.POST, queryUri(q), params, callback);
        sendHeartPackage();
    }

    public void sendGetRequest(String q, RequestParams params, JsonResponseResolverCallback callback) {
        Log.d("request", "GET " + queryUri(q) + params.getQueryStringParams());
        // A cache size of zero is set before each GET, so a repeated query is not answered from
        // the HTTP cache.
        httpUtils.configHttpCacheSize(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, queryUri(q), params, callback);
        sendHeartPackage();
    }

    private void sendHeartPackage() {
        if (context != null)
            context.sendBroadcast(new Intent(Constants.LINE_ACTION));
    }

    public abstract static class JsonResponseResolverCallback extends RequestCallBack<String> implements JsonResolverBizCallBack {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // The outer catch also catches exceptions thrown from the three callback methods;
            // these are only printed.
            try {
                Log.d("response", responseInfo.result);
                String json = responseInfo.result;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(json);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    onRequestFailure(responseInfo.statusCode, responseInfo.result);
                    return;
                }
                // If reading result throws anything other than JSONException, result stays -1 and
                // the reply goes to onDataError.
                int result = -1;
                String msg = null;
                try {
                    result = jsonObject.getInt("result");
                    if (jsonObject.has("msg"))
                        msg = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onRequestFailure(responseInfo.statusCode, responseInfo.result);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any code other than 1 counts as a business error, e.g. {"result":0,"msg":"busy"}
                // gives onDataError(0, "busy", json).
                result = ModeMOCK(result);
                // Example: {"result":1,"data":{"id":3}} calls onDataSuccess("{\"id\":3}", json,
                // msg). With no data key, the whole body is passed as data.
                if (result == 1) {
                    //成功无误
                    try {
                        if (jsonObject.has("data")) {
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            Log.w("msg", "onSuccess() returned dataJson: " + dataJson.toString());
                            onDataSuccess(dataJson.toString(), json, msg);
                        } else {
                            onDataSuccess(json, json, msg);
                        }
                    } catch (JSONException e3) {
                        // getJSONObject failed. If the message shows that data is an array, the
                        // array text is passed, e.g. data [1,2] gives "[1,2]". Otherwise data is a
                        // plain value and its string form is passed, e.g. 5 gives "5".
                        if (e3.getMessage().contains("not a JSONObject") || e3.getMessage().contains("JSONArray cannot be converted to JSONObject")) {
                            try {
                                JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                                Log.w("msg", "onSuccess() returned dataJsonArray: " + dataJsonArray.toString());
                                onDataSuccess(dataJsonArray.toString(), json, msg);
                            } catch (JSONException e4) {
                                e4.printStackTrace();
                                onRequestFailure(responseInfo.statusCode, responseInfo.result);
                            }
                        } else {
                            onDataSuccess(jsonObject.getString("data"), json, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //推送失败数据
                    onDataError(result, msg, json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // The xUtils exception code fills the status slot. onRequestFailure therefore receives
            // either this code or, from onSuccess, the real HTTP status of a body that was not the
            // expected JSON.
            int httpCode = error.getExceptionCode();
            Log.d("response", "http code: " + error.getExceptionCode() + "  message : " + msg);
            onRequestFailure(httpCode, msg);
        }
    }

    public interface JsonResolverBizCallBack {
        void onRequestFailure(int httpStatusCode, String failMsg);

        void onDataSuccess(String data, String json, String msg);

        void onDataError(int result, String msg, String json);
    }

    public static class FunctionalRequestParamsBuilder {
        private BaseApi baseApi;
        private RequestParams requestParams;
        private JsonResponseResolverCallback jsonResolverCallback;
        private String queryPath;

        public static FunctionalRequestParamsBuilder initParams(BaseApi baseApi) {
            return new FunctionalRequestParamsBuilder(baseApi);
        }

        private FunctionalRequestParamsBuilder(BaseApi baseApi) {
            this.baseApi = baseApi;
            requestParams = new RequestParams();
        }

        /**
         * 添加请求实体参数
         */
        public FunctionalRequestParamsBuilder addBodyParameter(String key, Object value) {
            // Any value that is neither a String nor a File is sent as String.valueOf, so 5
            // becomes "5", true becomes "true" and null becomes "null".
            if (value instanceof String) {
                requestParams.addBodyParameter(key, (String) value);
            } else if (value instanceof File) {
                requestParams.addBodyParameter(key, (File) value);
            } else {
                requestParams.addBodyParameter(key, String.valueOf(value));
            }
            return this;
        }

        /**
         * 添加请求URL参数
         */
        public FunctionalRequestParamsBuilder addQueryParameter(String key, Object value) {
            // Files get no special case here; like any non-String, they are sent as
            // String.valueOf.
            if (value instanceof String) {
                requestParams.addQueryStringParameter(key, (String) value);
            } else {
                requestParams.addQueryStringParameter(key, String.valueOf(value));
            }
            return this;
        }

        /**
         * Returns the live params object, so parameters added after this call still go into a
         * later send.
         */
        public RequestParams getRequestParams() {
            return requestParams;
        }

        /**
         * 设置回调
         */
        public FunctionalRequestParamsBuilder setJsonResolverCallback(JsonResponseResolverCallback jsonResolverCallback) {
            this.jsonResolverCallback = jsonResolverCallback;
            return this;
        }

        /**
         * 设置请求路径
         */
        public FunctionalRequestParamsBuilder setQueryPath(String queryPath) {
            this.queryPath = queryPath;
            return this;
        }


        public FunctionalRequestParamsBuilder sendGetRequest() {
            // Both checks run before anything is sent; an empty or null path, or a null callback,
            // throws IllegalStateException.
            if (TextUtils.isEmpty(queryPath))
                throw new IllegalStateException("请调用setQueryPath()方法设置请求路径");
            if (jsonResolverCallback == null)
                throw new IllegalStateException("请调用setJsonResolverCallback()方法设置请求回调");
            // Returns the builder, so the same collected params can be sent again.
            baseApi.sendGetRequest(queryPath, requestParams, jsonResolverCallback);
            return this;
        }

        public FunctionalRequestParamsBuilder sendPostRequest() {
            if (TextUtils.isEmpty(queryPath))
                throw new IllegalStateException("请调用setQueryPath()方法设置请求路径");
            if (jsonResolverCallback == null)
                throw new IllegalStateException("请调用setJsonResolverCallback()方法设置请求回调");
            baseApi.sendPostRequest(queryPath, requestParams, jsonResolverCallback);
            return this;
        }
    }


    /**
     * Plain concatenation: the host must end with a slash and the path must not start with one,
     * e.g. a host ending in "/" plus "mobile/chatapi/MyUsers".
     */
    public String queryUri(String q) {
        return getServerHost() + q;
    }

    public abstract String getServerHost();
}
