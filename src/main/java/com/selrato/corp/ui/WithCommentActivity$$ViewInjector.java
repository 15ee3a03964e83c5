/*
 * Binds WithCommentActivity's six views by id and sends clicks on three of them to its
 * onViewClicked. Each view is fetched with findRequiredView, whose description names the field
 * and, for clickable views, the method too, and is then cast into its field. The emoji keyboard
 * button, the comment edit field and the submit button each get a listener that passes on the
 * clicked view, so onViewClicked tells them apart by id. reset nulls every bound field but leaves
 * those listeners set on the views.
 */
package com.selrato.corp.ui;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.selrato.corp.capp.R;
import com.selrato.corp.widget.HighLevelXWalkView;

import io.github.rockerhieu.emojicon.EmojiconEditText;

public class WithCommentActivity$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final WithCommentActivity target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, R.id.webview, "field \'webview\'");
        target.webview = (HighLevelXWalkView) view;
        view = finder.findRequiredView(source, R.id.emoji_keyboard, "field \'emojiKeyboard\' and method \'onViewClicked\'");
        target.emojiKeyboard = (Button) view;
        // target is final so this listener can call it on each click.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View p0)
            {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.comment_edit, "field \'commentEdit\' and method \'onViewClicked\'");
        target.commentEdit = (EmojiconEditText) view;
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View p0)
            {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.submit_comment, "field \'submitComment\' and method \'onViewClicked\'");
        target.submitComment = (Button) view;
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View p0)
            {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.emojicons, "field \'emojicons\'");
        target.emojicons = (FrameLayout) view;
        view = finder.findRequiredView(source, R.id.comment_box, "field \'commentBox\'");
        target.commentBox = (LinearLayout) view;
    }

    /**
     * Only the fields are cleared; the click listeners added in inject stay attached to the views.
     */
    public static void reset(WithCommentActivity target)
    {
        target.webview = null;
        target.emojiKeyboard = null;
        target.commentEdit = null;
        target.submitComment = null;
        target.emojicons = null;
        target.commentBox = null;
    }
}
