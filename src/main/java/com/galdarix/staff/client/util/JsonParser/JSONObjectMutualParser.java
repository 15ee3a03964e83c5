/*
 * Gson-backed implementation of the conversion contract. Being abstract, it is created as an
 * anonymous subclass, so TypeToken captures the generic argument. The getType inherited from
 * TypeToken then tells fromJson which type to build.
 */
package com.galdarix.staff.client.util.JsonParser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public abstract class JSONObjectMutualParser<T> extends TypeToken<T> implements DataParserInterface<T>, Type {

    Gson gson = null;

    public JSONObjectMutualParser() {
        gson = new Gson();
    }

    @Override
    public T parseToObject(String dataJson) {
        return gson.fromJson(dataJson, getType());
    }

    @Override
    public String parseToData(T dataObject) {
        return gson.toJson(dataObject);
    }
}
