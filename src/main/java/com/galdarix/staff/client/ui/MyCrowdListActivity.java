/*
 * Shows a list of groups filled from fixed sample entries, with a search box that narrows the list
 * as the user types and an add menu item that opens CreateOrUpdateGroupActivity. The nested
 * ArrayAdapter inflates each row, loads the avatar with Glide and decides whether the row gets a
 * section label. It labels a row as a managed or joined group by comparing the item's cid with the
 * current user id from SharePreferenceUtil. A label appears wherever that status differs from the
 * row above, so the labels only form clean sections when managed groups sit together in the list.
 */
package com.galdarix.staff.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.entity.CrowdItem;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.ui.base.BaseActionBarActivity;

import java.util.ArrayList;
import java.util.List;

import org.talleren.baselibrary.R;

/**
 * 通信录->群
 */
public class MyCrowdListActivity extends BaseActionBarActivity {

    /**
     * The list view bound to crowdListAdapter in onCreate.
     */
    ListView crowdList;
    CrowdListAdapter crowdListAdapter = null;
    EditText searchUser;
    /**
     * Seed data kept apart from the adapter; addAll copies its entries into the adapter's own
     * backing list, so later changes here do not reach the screen.
     */
    List<CrowdItem> crowdItems=new ArrayList<>();

    @Override
    public void getMessage(TranObject msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_crowd_list);
        crowdList = (ListView) findViewById(R.id.crowd_list);
        searchUser = (EditText) findViewById(R.id.search_user);

        // The adapter must be attached before items are added, because addAll ends with
        // notifyDataSetChanged on this same adapter.
        crowdListAdapter = new CrowdListAdapter(this);
        crowdList.setAdapter(crowdListAdapter);
        // Fixed sample entries; onCreate adds nothing else to the list.
        crowdItems.add(new CrowdItem(2,"2012-04","号群",5,"http://e.hiphotos.baidu.com/image/h%3D300/sign=f33b35d67a1ed21b66c928e59d6fddae/b21bb051f819861842d54ba04ded2e738bd4e600.jpg","No.1群",10,105,8));
        crowdItems.add(new CrowdItem(2,"2012-04","号群",5,"http://img4.imgtn.bdimg.com/it/u=52754568,3369504778&fm=23&gp=0.jpg","No.2群",10,105,8));
        crowdItems.add(new CrowdItem(3,"2012-04","号群",5,"http://img0.imgtn.bdimg.com/it/u=452175598,3883049490&fm=23&gp=0.jpg","No.3群",10,105,8));
        crowdItems.add(new CrowdItem(3,"2012-04","号群",5,"http://img3.imgtn.bdimg.com/it/u=2774164713,4271528266&fm=23&gp=0.jpg","No.4群",10,105,8));
        crowdItems.add(new CrowdItem(4,"2012-04","号群",5,"http://img0.imgtn.bdimg.com/it/u=292195748,4027160498&fm=23&gp=0.jpg","No.5群",10,105,8));
        crowdItems.add(new CrowdItem(4,"2012-04","号群",5,"http://img0.imgtn.bdimg.com/it/u=1440994508,883042642&fm=23&gp=0.jpg","No.6群",10,105,8));
        crowdItems.add(new CrowdItem(4,"2012-04","号群",5,"http://img0.imgtn.bdimg.com/it/u=292195748,4027160498&fm=23&gp=0.jpg","No.7群",10,105,8));
        crowdItems.add(new CrowdItem(5,"2012-04","号群",5,"http://img5.imgtn.bdimg.com/it/u=3346367228,2528965291&fm=23&gp=0.jpg","No.8群",10,105,8));
        crowdItems.add(new CrowdItem(5,"2012-04","号群",5,"http://img5.imgtn.bdimg.com/it/u=1049961365,528819204&fm=23&gp=0.jpg","No.9群",10,105,8));
        crowdItems.add(new CrowdItem(5,"2012-04","号群",5,"http://img4.imgtn.bdimg.com/it/u=3777675761,3247092411&fm=23&gp=0.jpg","No.10群",10,105,8));
        crowdItems.add(new CrowdItem(6,"2012-04","号群",5,"http://img5.imgtn.bdimg.com/it/u=3983820017,1413157816&fm=23&gp=0.jpg","No.11群",10,105,8));
        crowdItems.add(new CrowdItem(6,"2012-04","号群",5,"http://img0.imgtn.bdimg.com/it/u=4253224852,616271976&fm=23&gp=0.jpg","No.12群",10,105,8));
        crowdItems.add(new CrowdItem(6,"2012-04","号群",5,"http://img5.imgtn.bdimg.com/it/u=276394637,1409994588&fm=23&gp=0.jpg","No.13群",10,105,8));
        crowdItems.add(new CrowdItem(7,"2012-04","号群",5,"http://img0.imgtn.bdimg.com/it/u=4253224852,616271976&fm=23&gp=0.jpg","No.14群",10,105,8));

        crowdListAdapter.addAll(crowdItems);
        searchUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every finished edit reruns ArrayAdapter's built-in filter with the whole text.
                // That filter matches against each item's toString, and an empty string brings
                // back the full set.
                crowdListAdapter.getFilter().filter(editable.toString());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.add){
            // Opens the group create/update screen; no result is awaited.
            startActivity(new Intent(this,CreateOrUpdateGroupActivity.class));
        }
        // Also passes the add item to the base class, so the return value is whatever the
        // superclass decides.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Row adapter that adds a "managed"/"joined" label whenever the admin status changes between
     * neighbouring rows.
     */
    public static class CrowdListAdapter extends ArrayAdapter<CrowdItem>{

        public CrowdListAdapter(Context context) {
            // A resource id of 0 is harmless because getView always inflates item_my_crowd itself.
            // The fresh empty list is the storage the filter and addAll work on.
            super(context, 0, new ArrayList<CrowdItem>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            final boolean IamAdmin;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_my_crowd,
                        parent, false);
                vh = new ViewHolder(convertView);
                // The label starts hidden on a new row; the position logic below decides whether
                // to show it.
                vh.itemExtraIntro.setVisibility(View.GONE);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
                // Clears the avatar, name and label left over from the row's previous position, so
                // stale content does not show while Glide loads the new image.
                vh.crowdAvatar.setImageBitmap(null);
                vh.crowdName.setText(null);
                vh.itemExtraIntro.setVisibility(View.GONE);
            }

            vh.crowdName.setText(getItem(position).name);
            Glide.with(getContext()).load(getItem(position).img).into(vh.crowdAvatar);
            // A row counts as managed when its cid equals the logged-in user's id; getCurUid reads
            // preferences on each call, up to twice per row.
            if (getItem(position).cid == getCurUid()) {
                IamAdmin = true;
            } else {
                IamAdmin = false;
            }

            // The first row always shows its label. For example, with current uid 2 and cids 2, 2,
            // 3, row 0 shows the managed label, row 1 hides it (same status as row 0), and row 2
            // shows the joined label.
            if (position == 0) {
                vh.itemExtraIntro.setVisibility(View.VISIBLE);
            } else {
                // getItem uses positions in the currently filtered list, so labels follow the
                // filtered order rather than the seed order.
                if ((getItem(position - 1).cid == getCurUid()) == IamAdmin) {
                    vh.itemExtraIntro.setVisibility(View.GONE);
                } else {
                    vh.itemExtraIntro.setVisibility(View.VISIBLE);
                }
            }
            if (IamAdmin) {
                vh.itemExtraIntro.setText("我管理的群");
            } else {
                vh.itemExtraIntro.setText("我加入的群");
            }

            return convertView;
        }


        public int getCurUid() {
            return SharePreferenceUtil.getInstance(getContext()).getId();
        }
        /**
         * On API 11 and above this uses ArrayAdapter's own bulk add. On older APIs it adds items
         * one at a time while holding the adapter's lock, then notifies once, either way.
         */
        public void addAll(List<CrowdItem> items){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                super.addAll(items);
            else {
                synchronized (this) {
                    for (CrowdItem item:items) {
                       add(item);
                    }
                }
            }
            this.notifyDataSetChanged();
        }
        /**
         * Caches the three child views on the row's tag so recycled rows skip findViewById.
         */
        static class ViewHolder {
            TextView crowdName;
            ImageView crowdAvatar;
            TextView itemExtraIntro;

            ViewHolder(View view) {
                crowdName = (TextView) view.findViewById(R.id.crowd_name);
                crowdAvatar = (ImageView) view.findViewById(R.id.crowd_avatar);
                itemExtraIntro = (TextView) view.findViewById(R.id.item_extra_intro);
            }

        }

    }

}
