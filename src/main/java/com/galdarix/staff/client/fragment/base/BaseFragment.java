package com.galdarix.staff.client.fragment.base;

import android.support.v4.app.Fragment;

import com.galdarix.staff.client.ui.base.BaseActivity;

/**
 * A fragment hosted by a BaseActivity; setTitle sets the hosting screen's title.
 */
public class BaseFragment extends Fragment {

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public void setTitle(String title) {
        if (getActivity() != null)
            getActivity().setTitle(title);
    }
}
