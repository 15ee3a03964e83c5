/*
 * Lets a holder hand out the XWalkView it contains.
 */
package com.selrato.corp.ui.views;

import org.xwalk.core.XWalkView;

public interface XWalkGetter {
    XWalkView getXWalkView();
}
