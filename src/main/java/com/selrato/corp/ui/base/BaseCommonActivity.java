package com.selrato.corp.ui.base;

import com.selrato.corp.ui.BaseActivity;

/**
 * Base of the app's plain screens.
 */
public class BaseCommonActivity extends BaseActivity {
}
