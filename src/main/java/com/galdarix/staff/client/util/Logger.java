/*
 * Wraps android.util.Log behind a global switch, so every method writes only while the static
 * DEBUG_MODE flag is true. Single-argument methods log under a fixed tag per level. Two-argument
 * methods take either a String tag, used as is, or any other object, whose simple class name
 * becomes the tag.
 */
package com.galdarix.staff.client.util;

import android.util.Log;

public class Logger {
    /**
     * Public and mutable, so setting it to false anywhere silences all logging from this class
     * across the process.
     */
    public static boolean DEBUG_MODE = true;

    public static final void v(String msg) {
        v("VERBOSE", msg);
    }

    public static final void d(String msg) {
        d("DEBUG", msg);
    }

    public static final void i(String msg) {
        i("INFO", msg);
    }

    public static final void w(String msg) {
        w("WARN", msg);
    }

    public static final void e(String msg) {
        e("ERROR", msg);
    }

    public static final void v(Object tag, String message) {
        if (DEBUG_MODE) {
            if (tag instanceof String) {
                Log.v((String) tag, message);
            } else {
                // Every level builds a non-String tag with the same "verbose" prefix, so an object
                // of class Home logs under "verbose   Home". The tag must not be null, since its
                // class is read.
                Log.v("verbose" + "   " + getName(tag), message);
            }
        }
    }

    public static final void d(Object tag, String message) {
        if (DEBUG_MODE) {
            if (tag instanceof String) {
                Log.d((String) tag, message);
            } else {
                Log.d("verbose" + "   " + getName(tag), message);
            }
        }
    }

    public static final void i(Object tag, String message) {
        if (DEBUG_MODE) {
            if (tag instanceof String) {
                Log.i((String) tag, message);
            } else {
                Log.i("verbose" + "   " + getName(tag), message);
            }
        }
    }

    public static final void w(Object tag, String message) {
        if (DEBUG_MODE) {
            if (tag instanceof String) {
                Log.w((String) tag, message);
            } else {
                Log.w("verbose" + "   " + getName(tag), message);
            }
        }
    }

    public static final void e(Object tag, String message) {
        if (DEBUG_MODE) {
            if (tag instanceof String) {
                Log.e((String) tag, message);
            } else {
                Log.e("verbose" + "   " + getName(tag), message);
            }
        }
    }

    private static String getName(Object obj) {
        return obj.getClass().getSimpleName();
    }
}
