/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: query-string and body parameters of a request
 * (a File body parameter makes the POST multipart). */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private final List<Map.Entry<String, String>> queryStringParams = new ArrayList<Map.Entry<String, String>>();
    private final List<Map.Entry<String, Object>> bodyParams = new ArrayList<Map.Entry<String, Object>>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new AbstractMap.SimpleEntry<String, String>(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, value));
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, file));
    }

    /** The query-string parameters in the order added; each prints as name=value. */
    public List<Map.Entry<String, String>> getQueryStringParams() {
        return queryStringParams;
    }

    /** The body parameters in the order added; a value is a String or a File. */
    public List<Map.Entry<String, Object>> getBodyParams() {
        return bodyParams;
    }
}
