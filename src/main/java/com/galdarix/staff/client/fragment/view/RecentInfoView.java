/*
 * Empty interface through which RecentInfoPresenter refers to its view.
 */
package com.galdarix.staff.client.fragment.view;

public interface RecentInfoView {
}
