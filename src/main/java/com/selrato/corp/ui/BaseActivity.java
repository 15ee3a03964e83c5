/*
 * Turns on AppCompat vector drawables from resources once, when this activity class first
 * initializes.
 */
package com.selrato.corp.ui;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

public class BaseActivity extends AppCompatActivity {
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

}
