/*
 * A ListView adapter over the caller's friend list that expects the list already ordered by
 * letter, because a header is shown by comparing each row's letter with the row before. getView
 * reuses rows, toggles the header and sets a click that starts PersonalFolderActivity with the
 * friend's uid as "userId". For an index bar, getSectionForPosition maps a row to the char code of
 * its letter, and getPositionForSection scans for the first row with that code.
 */
package com.galdarix.staff.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galdarix.staff.client.entity.FriendsUserInfoEntity;
import com.galdarix.staff.client.ui.PersonalFolderActivity;
import com.galdarix.staff.client.util.GlideImageFacade;

import java.util.List;

import org.talleren.baselibrary.R;

/**
 * The contact list, sorted by letter, with a letter header over the first friend of each letter;
 * a tap opens the friend's profile. Positions from getPositionForSection count the list's one
 * header row.
 */
public class ContactsAdapter extends BaseAdapter implements SectionIndexer {
	private List<FriendsUserInfoEntity> list;
	private Context context;

	public ContactsAdapter(Context context, List<FriendsUserInfoEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item, parent, false);
		}
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
		final FriendsUserInfoEntity entity = list.get(position);
		String letter = entity.getLetter();
		// A header only on the first row of each letter.
		if (position == 0 || !String.valueOf(letter).equals(list.get(position - 1).getLetter())) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(letter);
		} else {
			// GONE rather than INVISIBLE, so a reused row that once showed a header takes up no
			// header space.
			catalog.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.title)).setText(entity.getName());
		GlideImageFacade.loadAvatar((ImageView) view.findViewById(R.id.img), entity.getImg());
		// A new listener is set on every bind, so a recycled row opens the friend it now shows,
		// not the one it held before.
		view.findViewById(R.id.contact_row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, PersonalFolderActivity.class).putExtra("userId", entity.getUid()));
			}
		});
		return view;
	}

	@Override
	public Object[] getSections() {
		// No section labels are given; only the position and section mapping is used.
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		String letter = list.get(position).getLetter();
		// A null or empty letter counts as '#'. The char is widened to int, so the letter "A"
		// gives section 65.
		return letter == null || letter.isEmpty() ? '#' : letter.charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// A linear scan that returns the first match, which is the letter's header row when the
		// list is sorted.
		for (int i = 0; i < getCount(); i++) {
			// The + 1 skips the list's one header row, so the first "B" at index 3 yields position
			// 4.
			if (getSectionForPosition(i) == section)
				return i + 1;
		}
		// -1 when no row has that letter.
		return -1;
	}
}
