/*
 * Binds the three views of WebVideoMixWithCommentActivity by id through a ButterKnife finder and
 * clears them again. inject looks up each required view, passing a description used in the error
 * text, and casts it into its field; reset sets all three fields back to null.
 */
package com.selrato.corp.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.selrato.corp.capp.R;
import com.selrato.corp.ijk.widget.MediaPlayerView;
import com.selrato.corp.views.NestedScrollableXWalkView;

import razerdp.github.com.baseuilib.widget.common.TitleBar;

public class WebVideoMixWithCommentActivity$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final WebVideoMixWithCommentActivity target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, R.id.titlebar, "field \'titlebar\'");
        target.titlebar = (TitleBar) view;
        view = finder.findRequiredView(source, R.id.mediaplayer, "field \'mediaplayer\'");
        target.mediaplayer = (MediaPlayerView) view;
        view = finder.findRequiredView(source, R.id.webview, "field \'webview\'");
        target.webview = (NestedScrollableXWalkView) view;
    }

    public static void reset(WebVideoMixWithCommentActivity target)
    {
        target.titlebar = null;
        target.mediaplayer = null;
        target.webview = null;
    }
}
