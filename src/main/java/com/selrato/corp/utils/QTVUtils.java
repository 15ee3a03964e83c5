/*
 * Reads the current user id through reflection.
 */
package com.selrato.corp.utils;

import java.lang.reflect.Method;

public class QTVUtils {

    /**
     * Calls the static getUidAsInt on Qtv4App by class name; any failure, including a null result
     * during unboxing, prints the trace and returns -1.
     */
    public static int getUid(){
        int uid = -1;
        try{
            Class appClass = Class.forName("com.selrato.corp.app.Qtv4App");
            Method declaredMethod = appClass.getMethod("getUidAsInt", new Class[0]);
            uid  = (Integer) declaredMethod.invoke(null, new Object[0]);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return uid;
    }

}
