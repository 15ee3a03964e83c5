/*
 * An emoji picker built on ViewPager. At construction it splits People.DATA into pages of 20,
 * appends a cancel entry to each page and shows each page as a 7-column GridView. A tap first
 * reports the emoji text to the OnEmojClick listener, then edits the EmojiconEditText given
 * through setEditText: the cancel entry sends a delete key, and any other entry is inserted at the
 * cursor. Both the listener and the edit text are read at tap time, so they may be set after
 * construction or not at all.
 */
package com.galdarix.staff.client.chat.util;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galdarix.staff.client.util.Logger;
import com.galdarix.staff.client.util.Utils;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.emoji.Emojicon;
import io.github.rockerhieu.emojicon.emoji.People;

import java.util.ArrayList;
import java.util.List;

import org.talleren.baselibrary.R;

public class GvViewPager extends ViewPager {

	private Context context;
	/**
	 * Static, so all instances share it; each init sets it to the same value from the fixed emoji
	 * table.
	 */
	private static int MAX_PAGERS;
	/**
	 * 每页数量
	 */
	private static final int MAX_NUMBER = 20;
	/**
	 * 是否为默认表情
	 */
	private boolean mIsSelectedDefault = true;
	/**
	 * 表情文本索引信息
	 */
	private final Emojicon[] emojiconList = People.DATA;
	public OnEmojClick onEmojClick;
	private EmojiconEditText mEEtView;

	/**
	 * One GridView per page, built once in init and reused by the adapter.
	 */
	private List<View> views = new ArrayList<View>();

	private String CANCEL = "cancel";
	/**
	 * Its emoji text is the CANCEL string, which onItemClick uses to tell it apart from real
	 * emoji.
	 */
	private Emojicon cacelEmoj = new Emojicon(CANCEL);

	public GvViewPager(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public GvViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	private void init() {
		// Integer division plus one: 45 emoji give 45/20+1 = 3 pages holding 20, 20 and 5 emoji.
		// With an exact multiple such as 40, the last page holds only the cancel entry.
		MAX_PAGERS = emojiconList.length / MAX_NUMBER + 1;

		for (int i = 0; i < MAX_PAGERS; i++) {
			List<Emojicon> facestring = new ArrayList<Emojicon>();
			// Bounded by both the page end and the array length, so the last page stops at the
			// final emoji.
			for (int j = i * MAX_NUMBER; j < (i + 1) * MAX_NUMBER
					&& j < emojiconList.length; j++) {
				facestring.add(emojiconList[j]);
			}
			//添加取消
			facestring.add(cacelEmoj);
			EmoteAdapter mDefaultAdapter = new EmoteAdapter(getContext(),
					facestring,i);

			GridView gv = new GridView(context);
			gv.setCacheColorHint(context.getResources().getColor(
					R.color.transparent));
			gv.setGravity(Gravity.CENTER_HORIZONTAL);
			gv.setVerticalSpacing(Utils.dip2px(context, 10));
			// 20 emoji plus cancel make 21 cells, three full rows of seven.
			gv.setNumColumns(7);
			gv.setAdapter(mDefaultAdapter);
			// Each page's listener keeps that page's own list, so a grid position maps straight to
			// an entry on that page.
			gv.setOnItemClickListener(new GvItemOnClick(facestring));
			views.add(gv);
			Log.d("GvViewPager", "gv data string" + facestring.toString());
			
		}
		
		Log.d("GvViewPager", "views's count:"+views);
		
		setAdapter(new GvViewPageAdapter());
	}

	private class GvViewPageAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the prebuilt page view and returns that same view as the page key, which is why
			// isViewFromObject compares by identity.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position)); 
		}

		@Override
		public int getCount() {
			return MAX_PAGERS;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}
	
	private class GvItemOnClick implements AdapterView.OnItemClickListener {
		
		private List<Emojicon> partString = new ArrayList<Emojicon>();
		
		public GvItemOnClick(List<Emojicon> facestring) {
			this.partString = facestring;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String text = null;
			if (mIsSelectedDefault) {
				text = partString.get(position).getEmoji();
			}
			Logger.w(this, "position:" + position + " " + "text:" + text);
			if(onEmojClick != null)onEmojClick.onEmojClick(text);
			
			// The cancel entry is matched by its text. A delete key is dispatched only when the
			// field has text, so the edit text removes a character as a soft-keyboard backspace
			// would.
			if(text.equals(CANCEL)){
				if(mEEtView != null && !TextUtils.isEmpty(mEEtView.getText().toString())){
					KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
							KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
					mEEtView.dispatchKeyEvent(event);
				}
			}else if (mEEtView != null && !TextUtils.isEmpty(text)) {
	            int start = mEEtView.getSelectionStart();
	            // Inserts at the selection start and then re-sets the text, so the cursor must be
	            // placed again after the inserted emoji: start 3 and a 2-char emoji give position
	            // 5.
	            CharSequence content = mEEtView.getText().insert(start, text);
	            mEEtView.setText(content);
	            // Set cursor
	            CharSequence info = mEEtView.getText();
	            if (info instanceof Spannable) {
	                Spannable spanText = (Spannable) info;
	                Selection.setSelection(spanText, start + text.length());
	            }
	        }
		} 
	}
	
	public void setEditText(EmojiconEditText view){
		this.mEEtView = view;
	}
	
	public void setOnEmojClick(OnEmojClick onEmojClick){
		this.onEmojClick = onEmojClick;
	}
	
	/**
	 * 表情选中事件
	 */
	public interface OnEmojClick{
		public void onEmojClick(String emoj);
	}

}
