/* Stand-in for the razerdp FriendCircle base library's UIHelper, which no registry serves:
   dp conversion and the soft keyboard. */
package razerdp.github.com.baselibrary.utils.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import razerdp.github.com.baselibrary.base.AppContext;

public class UIHelper {

    public static int dipToPx(float dip) {
        return (int) (dip * AppContext.getAppContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Focuses the view and shows the soft keyboard for it after delayMillis. */
    public static void showInputMethod(final View view, long delayMillis) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                imm(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, delayMillis);
    }

    /** Hides the soft keyboard of the view's window after delayMillis. */
    public static void hideInputMethod(final View view, long delayMillis) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }, delayMillis);
    }

    private static InputMethodManager imm(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
