package com.galdarix.staff.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galdarix.staff.client.adapter.ItemFriendRequestAdapter;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.ui.base.BaseActionBarActivity;

import org.talleren.baselibrary.R;

/**
 * 新的朋友: the friend requests made to the logged-in user, page by page, each to accept or
 * refuse; the add menu opens the search by phone number.
 */
public class FriendRequestActivity extends BaseActionBarActivity {
    ItemFriendRequestAdapter adapter;

    @Override
    public void getMessage(TranObject msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_request);
        setTitle("新的朋友");
        ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.blank_page));
        adapter = new ItemFriendRequestAdapter(this);
        list.setAdapter(adapter);
        // The next page is asked for when a scroll stops at the last row.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && adapter.getCount() > 0
                        && view.getLastVisiblePosition() == adapter.getCount() - 1)
                    adapter.nextPage();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        adapter.refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add) {
            startActivity(new Intent(this, SearchUserActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
