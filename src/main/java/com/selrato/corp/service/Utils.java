/*
 * Holds string names for three map coordinate systems and a shared five-entry weight table rising
 * from 0.1 to 0.8.
 */
package com.selrato.corp.service;

public class Utils {
    public static final String CoorType_GCJ02 = "gcj02";
    public static final String CoorType_BD09LL = "bd09ll";
    public static final String CoorType_BD09MC = "bd09";
    public static float[] EARTH_WEIGHT = {0.1f,//最小权重
            0.2f,
            0.4f,
            0.6f,
            0.8f//最大权重
    };
}
