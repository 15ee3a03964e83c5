/*
 * Signs a request for the given phone by computing ParamDigist.customHash over the phone and the
 * current millisecond time. The result is added as "sign" and the time as "timestamp": in the body
 * with inject, and in the query string with injectQuery.
 */
package com.galdarix.staff.client.util;

import com.lidroid.xutils.http.RequestParams;

import java.util.Date;

/**
 * 用于暴露任务外部的公开请求验证参数注入
 */
public class HashParamsInjector {

    public final static void inject(String phone, RequestParams params) {
        long timestamp = System.currentTimeMillis();
        String sign = ParamDigist.customHash(phone, timestamp, new Date());
        params.addBodyParameter("sign", sign);
        params.addBodyParameter("timestamp", "" + timestamp);
    }

    public final static void injectQuery(String phone, RequestParams params) {
        long timestamp = System.currentTimeMillis();
        String sign = ParamDigist.customHash(phone, timestamp, new Date());
        params.addQueryStringParameter("sign", sign);
        params.addQueryStringParameter("timestamp", "" + timestamp);
    }
}
