/*
 * Shows a web view with a comment bar whose visibility the loaded page controls through a
 * JavaScript bridge named feedstream, and an emoji panel that swaps with the soft keyboard.
 * onCreate sets up emoji sizing, binds the views, hides the emoji panel, places the emoji fragment
 * and then registers the activity as the bridge object. The page's showCommentBox and
 * hideCommentBox calls post visibility changes to the UI thread. The emoji fragment's callbacks
 * insert or delete text in commentEdit.
 */
package com.selrato.corp.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selrato.corp.capp.R;
import com.selrato.corp.widget.HighLevelXWalkView;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.EmojiconsFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;
import io.github.rockerhieu.emojiconize.Emojiconize;

import org.xwalk.core.JavascriptInterface;

import razerdp.github.com.baselibrary.utils.ui.UIHelper;

@Deprecated
@Route(path = "/feedstream/withcomment")
public class WithCommentActivity extends AppCompatActivity implements EmojiconsFragment.OnEmojiconBackspaceClickedListener, EmojiconGridFragment.OnEmojiconClickedListener {


    @InjectView(R.id.webview)
    HighLevelXWalkView webview;
    @InjectView(R.id.emoji_keyboard)
    Button emojiKeyboard;
    @InjectView(R.id.comment_edit)
    EmojiconEditText commentEdit;
    @InjectView(R.id.submit_comment)
    Button submitComment;
    @InjectView(R.id.emojicons)
    FrameLayout emojicons;
    @InjectView(R.id.comment_box)
    LinearLayout commentBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set up before super.onCreate and setContentView, so it is in place before any view is
        // inflated; emojisize already holds its value because field initializers run at
        // construction.
        Emojiconize.activity(this).size(emojisize).go();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_comment);
        ButterKnife.inject(this);
        commentEdit.setEmojiconSize(emojisize);
        emojicons.setVisibility(View.GONE);
        // commitNowAllowingStateLoss runs the transaction at once, so the fragment is attached
        // before onCreate returns, and it does not throw if state was already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.emoji_block, EmojiconsFragment.newInstance(false)).commitNowAllowingStateLoss();
        // Registered last, after binding, because bridge calls touch commentBox.
        webview.addJavascriptInterface(this, "feedstream");
    }

    // 供网页 JS 调用，显示评论框
    @JavascriptInterface
    public void showCommentBox(String hostId, String commentId, String authorId, String authorName, String repliedId, String repliedName) {
        // All six arguments are ignored; only the box's visibility changes.
        setCommentBoxVisibility(View.VISIBLE);
    }

    @JavascriptInterface
    public void hideCommentBox() {
        setCommentBoxVisibility(View.GONE);
    }

    // The page calls on the web view's bridge thread; views change on the UI thread.
    private void setCommentBoxVisibility(final int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commentBox.setVisibility(visibility);
            }
        });
    }


    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(commentEdit, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(commentEdit);
    }

    @OnClick({R.id.emoji_keyboard, R.id.comment_edit, R.id.submit_comment})
    public void onViewClicked(View view) {
        // For the emoji button, isShown is true only when the panel and all its ancestors are
        // visible: a shown panel is hidden and the keyboard opened, otherwise the panel opens and
        // the keyboard closes, with 200 passed to UIHelper each time. A tap on the edit field
        // always goes back to the keyboard.
        switch (view.getId()) {
            case R.id.emoji_keyboard:
                if (emojicons.isShown()) {
                    emojicons.setVisibility(View.GONE);
                    UIHelper.showInputMethod(view, 200);
                } else {
                    emojicons.setVisibility(View.VISIBLE);
                    UIHelper.hideInputMethod(view, 200);
                }
                break;
            case R.id.comment_edit:
                emojicons.setVisibility(View.GONE);
                UIHelper.showInputMethod(view, 200);
                break;
            case R.id.submit_comment:
                break;
        }
    }

    /**
     * 25 dip converted to pixels at construction, before onCreate uses it for both Emojiconize and
     * commentEdit.
     */
    int emojisize = UIHelper.dipToPx(25.0F);
}
