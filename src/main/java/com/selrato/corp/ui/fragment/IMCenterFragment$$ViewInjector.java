/*
 * Binds the three annotated view fields of IMCenterFragment to views found in a given source, and
 * clears them again. inject must run after the layout is inflated, and reset runs when that view
 * is torn down.
 */
package com.selrato.corp.ui.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.selrato.corp.capp.R;

public class IMCenterFragment$$ViewInjector {
  /**
   * Each lookup is required, so a missing id makes the finder fail, and the field name appears in
   * its error message.
   */
  public static void inject(ButterKnife.Finder finder, final com.selrato.corp.ui.fragment.IMCenterFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tablayout, "field 'tablayout'");
    target.tablayout = (TabLayout) view;
    view = finder.findRequiredView(source, R.id.rep_content, "field 'repContent'");
    target.repContent = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.menu_addfriend_qrcode_group, "field 'menu_addfriend_qrcode_group'");
    target.menu_addfriend_qrcode_group = (Button) view;
  }

  public static void reset(com.selrato.corp.ui.fragment.IMCenterFragment target) {
    target.tablayout = null;
    target.repContent = null;
    target.menu_addfriend_qrcode_group = null;
  }
}
