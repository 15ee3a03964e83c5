/*
 * Converts JSON text to a T and back, and exposes the target Type.
 */
package com.galdarix.staff.client.util.JsonParser;

import java.lang.reflect.Type;

/*
* json<->java mutual parser
* */
public interface DataParserInterface<T> {

    T parseToObject(String dataJson);

    String parseToData(T dataObject);

    Type getType();

}
