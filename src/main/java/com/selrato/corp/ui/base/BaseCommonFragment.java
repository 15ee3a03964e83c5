package com.selrato.corp.ui.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's plain fragments.
 */
public class BaseCommonFragment extends Fragment {
}
