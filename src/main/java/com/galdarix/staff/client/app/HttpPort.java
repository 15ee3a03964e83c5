/*
 * Sends requests to the chat server API through an xUtils HttpUtils. The constructor sets the base
 * URL from INDEV. getUserInfo POSTs a user id as the form field Uid to mobile/chatapi/UserId and
 * passes the response to the caller's callback.
 */
package com.galdarix.staff.client.app;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpPort {

	/**
	 * Read only inside the constructor, so changing it affects only HttpPort objects built
	 * afterwards.
	 */
	public static boolean INDEV = false;
	/**
	 * Static, so each new HttpPort rewrites it for every existing instance as well.
	 */
	private static String BASE_URL = "https://chat-server.example/";

	public HttpPort(Context context) {
		this.context = context;
		httpUtils = new HttpUtils();
		if(!INDEV) {
			BASE_URL = "https://chat-server.example/";
		}else{
			BASE_URL = "https://192.168.1.65:1123/";
		}
	}

	private HttpUtils httpUtils;
	private Context context;
	
	/**
	 * 根据用户id 查询用户信息
	 * @param uid
	 * @param callBack
	 */
	public void getUserInfo(int uid,RequestCallBack<String> callBack){
		String url = BASE_URL+"mobile/chatapi/UserId";
		RequestParams params = new RequestParams();
		// The id is sent as its decimal string; for example, 42 becomes "42".
		params.addBodyParameter("Uid", uid+"");
		postMethod(url, params, callBack);
	}

	/**
	 * Every request is sent asynchronously by HttpUtils, and the result arrives through the
	 * callback.
	 */
	private void postMethod(String url,RequestParams params,RequestCallBack<? extends Object> callBack) {
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}

	private void getMethod(String url,RequestCallBack<? extends Object> callBack){
		httpUtils.send(HttpRequest.HttpMethod.GET, url, callBack);
	}
	
	private void getMethod(String url,RequestParams params,RequestCallBack<? extends Object> callBack){
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, callBack);
	}
	
}
