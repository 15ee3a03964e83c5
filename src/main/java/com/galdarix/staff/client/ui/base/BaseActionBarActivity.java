package com.galdarix.staff.client.ui.base;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import org.talleren.baselibrary.R;

/**
 * A screen with an action bar: the layout set through setContentView(int) is placed under a
 * Toolbar that serves as the support action bar, showing the title and an up button that
 * finishes. A layout with its own Toolbar (id toolbar) gets no second one.
 */
public abstract class BaseActionBarActivity extends BaseActivity {

    @Override
    public void setContentView(int layoutResId) {
        // The frame is inflated without a parent; the screen's layout is then attached inside it.
        ViewGroup frame = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar_frame, null);
        getLayoutInflater().inflate(layoutResId, frame, true);
        Toolbar toolbar = (Toolbar) frame.findViewById(R.id.toolbar);
        View own = frame.findViewById(R.id.action_bar_toolbar);
        // The frame's own toolbar is used only when the layout brings none with id toolbar;
        // otherwise it is hidden.
        if (toolbar == null)
            toolbar = (Toolbar) own;
        else
            own.setVisibility(View.GONE);
        setContentView(frame);
        // Runs after the frame is set, so views of both layouts can be found.
        inject();
        setSupportActionBar(toolbar);
        // The up button is handled in onOptionsItemSelected, where it finishes.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
