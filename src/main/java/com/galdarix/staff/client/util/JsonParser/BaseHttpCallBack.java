/*
 * Turns a server reply delivered by the HTTP library into calls on two abstract hooks. onSuccess
 * parses the body as JSON and reads its integer "result". When that equals the success constant,
 * onSucceed gets the raw body. When it equals the failure constant and a "msg" field exists,
 * onFailed gets that message. Transport errors reach onFailed with the network-anomaly code and a
 * fixed message. A null body, malformed JSON or any other result value fires neither hook.
 */
package com.galdarix.staff.client.util.JsonParser;

import android.util.Log;

import com.galdarix.staff.client.app.Constants;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本HTTP响应(针对和Server约定的json)处理器
 */
public abstract class BaseHttpCallBack extends RequestCallBack<String> {

    @Override
    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
        //return result = 1 -> msg ok
        //return result = 0 -> msg

        if(stringResponseInfo.result != null) {
            Log.i("HAIER_ASSIST","return:" + stringResponseInfo.result);
            try {
                JSONObject jsonObject = new JSONObject(stringResponseInfo.result);
                // getInt throws JSONException when "result" is missing or not numeric, so such
                // replies end in the catch with no hook called.
                int result = jsonObject.getInt("result");
                if(result == Constants.RESULT_SUCCESS) {
                    onSucceed(stringResponseInfo.result);
                } else if(result == Constants.RESULT_FAILED) {
                    if(jsonObject.has("msg")) {
                        onFailed(result,jsonObject.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {

        Log.i("HAIER_ASSIST"," return:" + s);

        onFailed(Constants.NETWORK_ANOMALY,"网络异常，请稍后重试");
    }

    public abstract void onSucceed(String response);

    public abstract void onFailed(int result, String msg);
}
