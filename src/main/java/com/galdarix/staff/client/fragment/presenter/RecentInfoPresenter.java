/*
 * Presenter for recent-info handling that keeps the hosting BaseActivity and its RecentInfoView,
 * both supplied once through the constructor.
 */
package com.galdarix.staff.client.fragment.presenter;

import com.galdarix.staff.client.fragment.view.RecentInfoView;
import com.galdarix.staff.client.ui.base.BaseActivity;

/**
 * 用于处理 与RecentInfo相关 的业务逻辑。
 */
public class RecentInfoPresenter {
    private BaseActivity baseActivity;
    private RecentInfoView view;

    public RecentInfoPresenter(BaseActivity baseActivity, RecentInfoView view) {
        this.baseActivity = baseActivity;
        this.view = view;
    }


}
