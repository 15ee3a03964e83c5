/* Stand-in for the razerdp FriendCircle base library's BaseFragment, which no registry serves:
   a support Fragment that inflates getLayoutResId() and hands the view to its subclass. */
package razerdp.github.com.baselibrary.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    public abstract int getLayoutResId();

    protected abstract void onInitData();

    protected abstract void onInitView(View rootView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutResId(), container, false);
        onInitData();
        onInitView(rootView);
        return rootView;
    }
}
