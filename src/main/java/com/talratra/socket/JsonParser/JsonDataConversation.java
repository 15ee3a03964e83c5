/*
 * Converts values to bytes through chained overloads: an object becomes Gson JSON, the string
 * becomes bytes in the platform default charset, and bytes pass through; setConvertFromByte
 * decodes a slice back.
 */
package com.talratra.socket.JsonParser;

import com.google.gson.Gson;

public class JsonDataConversation {


    public byte[] setConvertFromObject(Object o) {
        Gson gson = new Gson();
        return setConvertFromObject(gson.toJson(o));
    }


    public byte[] setConvertFromObject(String s) {
        return setConvertFromObject(s.getBytes());
    }

    public byte[] setConvertFromObject(byte[] bytes) {
        return bytes;
    }

    public String setConvertFromByte(byte[] bytes, int offset, int dataLength) {
        return new String(bytes, offset, dataLength);
    }

}
