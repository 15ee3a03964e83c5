/*
 * Holds the API server base address, both as a constant and as the value of a static method.
 */
package com.selrato.corp.app;

public class CommonConstant {

    public static final String SERVER_HOST = "http://api.tvstation.example/";

    public static String endPoint() {
        return "http://api.tvstation.example/";
    }

}
