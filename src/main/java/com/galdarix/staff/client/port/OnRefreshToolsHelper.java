/*
 * Holds one refresh listener for the common tools and workbench, shared through a static instance:
 * getInstance creates the helper on first call and returns that same object afterwards, and
 * setting a listener replaces any earlier one.
 */
package com.galdarix.staff.client.port;

public class OnRefreshToolsHelper {
    public OnRefreshToolsInterface onRefreshToolsInterface;

    private static OnRefreshToolsHelper onRefreshToolsHelper = null;

    public static OnRefreshToolsHelper getInstance() {
        if (onRefreshToolsHelper == null) {
            onRefreshToolsHelper = new OnRefreshToolsHelper();
        }
        return onRefreshToolsHelper;
    }

    public void setOnRefreshToolsInterface(OnRefreshToolsInterface onRefreshToolsInterface) {
        this.onRefreshToolsInterface = onRefreshToolsInterface;
    }

    /**
     * 需要刷新的常用工具和工作台接口
     */
    public interface OnRefreshToolsInterface {
        void onRefresh();
    }
}
