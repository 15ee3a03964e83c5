/*
 * Hosts a two-page tabbed screen that pairs a recent-chats page with a contacts page in a
 * ViewPager. onCreate builds the page and title lists once, and onCreateView inflates the layout
 * and injects the views. onViewCreated then wires the adapter, the tabs and the plus-button popup
 * menu, and starts a user-info request whose result is written into shared preferences. The inner
 * adapter reads both lists by index, so their order decides tab order and labels. The injected
 * views are cleared in onDestroyView.
 */
package com.selrato.corp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galdarix.staff.client.app.HttpPort;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.callback.GetUserInfo;
import com.galdarix.staff.client.entity.UserInfo;
import com.galdarix.staff.client.fragment.ContactsFragment;
import com.galdarix.staff.client.fragment.RecentInfoFragment;
import com.galdarix.staff.client.ui.CreateOrUpdateGroupActivity;
import com.galdarix.staff.client.ui.SearchContactsActivity;
import com.selrato.corp.app.Qtv4App;
import com.selrato.corp.capp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 即时通讯module 中心
 */

public class IMCenterFragment extends Fragment{

    IMModuleViewPagerAdapter imModuleViewPagerAdapter;
    ContactsFragment contactsFragment;
    RecentInfoFragment recentInfoFragment;

    /**
     * These are parallel lists: index 0 is the chats page with the first title, and index 1 is the
     * contacts page with the second title. The adapter reads both lists with the same position.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();

    @InjectView(R.id.tablayout)
    TabLayout tablayout;
    @InjectView(R.id.rep_content)
    ViewPager repContent;
    @InjectView(R.id.menu_addfriend_qrcode_group)
    Button menu_addfriend_qrcode_group;

    /**
     * Sets an empty argument bundle, because the fragment reads no arguments.
     */
    public static IMCenterFragment newInstance() {
        IMCenterFragment fragment = new IMCenterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate rather than per view, so the same page instances and lists survive
        // view recreation. Building them in a view callback would append more entries to the lists
        // each time the view is rebuilt.
        contactsFragment = new ContactsFragment();
        recentInfoFragment = new RecentInfoFragment();
        fragments.add(recentInfoFragment);
        fragments.add(contactsFragment);
        titles.add("聊天");
        titles.add("通讯录");
    }
    @Override
    public void onResume() {
        super.onResume();
        // Calls onResume on both page objects directly each time this fragment resumes.
        contactsFragment.onResume();
        recentInfoFragment.onResume();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_imcenter, container, false);
        // Must follow inflation so the injector can find tablayout, repContent and the button
        // inside the new view.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created against the activity's fragment manager each time the view is
        // created.
        imModuleViewPagerAdapter = new IMModuleViewPagerAdapter(getActivity().getSupportFragmentManager());
        repContent.setAdapter(imModuleViewPagerAdapter);
        // Tab count and labels come from the adapter's getCount and getPageTitle, so this call
        // must come after setAdapter.
        tablayout.setupWithViewPager(repContent);
        HttpPort httpPort = new HttpPort(getActivity());

        //更新本地SharedPreference的登录用户信息
        httpPort.getUserInfo(Qtv4App.getUidAsInt(), new GetUserInfo() {
            @Override
            public void onEnd(UserInfo userInfo) {
                // Runs inside the callback, so getActivity is read when the response arrives
                // rather than when the request was sent.
                SharePreferenceUtil util = SharePreferenceUtil.getInstance(getActivity());
                util.setImg(userInfo.data.getImg());
                util.setMobile(userInfo.data.getMobile());
                util.setAdress(userInfo.data.getAddress());
                util.setName(userInfo.data.getName());
            }
        });




        // The button opens a popup menu anchored to itself, and the menu items are handled below.
        menu_addfriend_qrcode_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                popupMenu.inflate(R.menu.menu_for_add_qrcode_group);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // qrcode routes to the reader path, add_friend opens contact search and
                        // generate_new_group opens group creation. Any other id does nothing.
                        switch (item.getItemId()) {
                            case R.id.qrcode:{
                                ARouter.getInstance().build("/qrcode/reader").navigation();
                                break;
                            }
                            case R.id.add_friend: { 
                                getActivity().startActivity(new Intent(getActivity(), SearchContactsActivity.class));
                                break;
                            }
                            case R.id.generate_new_group: { 
                                getActivity().startActivity(new Intent(getActivity(), CreateOrUpdateGroupActivity.class));
                                break;
                            }
                            default:
                                break;
                        }
                        // Returning true marks the click as consumed for every item, including
                        // unmatched ids.
                        return true;
                    }
                });
                popupMenu.show();


            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected fields so the destroyed view is not referenced after this point.
        ButterKnife.reset(this);
    }

    public class IMModuleViewPagerAdapter extends FragmentStatePagerAdapter {
        public IMModuleViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at 2, so fragments and titles must each hold at least two entries for getItem
            // and getPageTitle to stay in range.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
