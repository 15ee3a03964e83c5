/*
 * Picks one fragment by the menuId extra and adds it to the shell's container, or closes the
 * screen at once when the id has no case.
 */
package com.galdarix.staff.client.ui;

import android.os.Bundle;

import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.fragment.MyCrowdListFragment;
import com.galdarix.staff.client.ui.base.BaseActionBarActivity;

import org.talleren.baselibrary.R;

/**
 * Shows, under the action bar, the fragment its "menuId" extra names: 3000 is the group list.
 */
public class MultiSeparateFragmentShellActivity extends BaseActionBarActivity {
    public static final int MENU_MY_CROWD_LIST = 3000;

    @Override
    public void getMessage(TranObject msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_shell);
        // After recreation the fragment manager restores the fragment added before, so adding it
        // again would stack a second copy.
        if (savedInstanceState != null)
            return;
        switch (extractIntentIntExtra("menuId")) {
            case MENU_MY_CROWD_LIST:
                getSupportFragmentManager().beginTransaction().add(R.id.shell_content, new MyCrowdListFragment()).commit();
                break;
            default:
                finish();
        }
    }
}
