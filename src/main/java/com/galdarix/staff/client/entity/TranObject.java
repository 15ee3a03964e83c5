package com.galdarix.staff.client.entity;

import java.io.Serializable;

/**
 * Envelope handed between the socket services and the screens: dataType tells what data holds
 * (2 one-to-one message, 3 group message, 8001... friend pushes, 9001... group pushes).
 */
public class TranObject<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    private int dataType;
    private T data;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "TranObject{dataType=" + dataType + ", data=" + data + '}';
    }
}
