package com.selrato.corp.entity;

import com.google.gson.Gson;

/**
 * The plain answer of the live room calls: a result code and its message.
 */
public class Response {
    public int result;
    public String msg;

    /**
     * Parses a JSON answer with Gson; the keys result and msg fill the fields.
     */
    public static Response objectFromData(String str) {
        return new Gson().fromJson(str, Response.class);
    }
}
