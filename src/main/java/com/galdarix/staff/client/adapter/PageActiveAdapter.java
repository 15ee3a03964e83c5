/*
 * Abstract paging adapter built on ArrayAdapter. Subclasses implement load() to fetch the page
 * held in page and endLoading() to finish, then hand each result to simpleAppendDataHandling.
 * nextPage, nextPages and refresh change page before calling load(), while rollback only
 * decrements it. Rows live in ArrayAdapter's own list, not in the data field.
 */
package com.galdarix.staff.client.adapter;

import android.app.Activity;
import android.os.Build;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.galdarix.staff.client.interfaces.AsPage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class PageActiveAdapter<I> extends ArrayAdapter<I>  implements
        AsPage {
	
	List<I> data = new ArrayList<I>();
	/** 用来加载调用context 的方法供调用者使用 */
	protected Activity context;
	/**页码*/
	int page;
	private int status;
	
	@SuppressWarnings("unchecked")
	public PageActiveAdapter(Activity context) {
		// A fresh empty ArrayList gives ArrayAdapter a growable store, so add, addAll and clear
		// all work on it.
		super(context, 0, new ArrayList());
		this.context = context;
	}
	
	/**
	 * 获取 context
	 */
	@Override
	public Activity getContext() {
		return this.context;
	}
	
	/**
	 * 获取adapter中的 data
	 */
	public List<I> getData() {
		// Fills a new list through getItem, so callers get a copy and changing it does not touch
		// the adapter.
		List<I> data = new ArrayList<>();
		for (int i = 0; i < this.getCount(); i++) {
			data.add(this.getItem(i));
		}
		return data;
	}
	
	/**
	 * @return 当前的页码
	 */
	@Override
	public int getPage() {
		return page;
	}
	
	/* (non-Javadoc)
	 * @see com.galdarix.staff.client.interfaces.AsPage#nextPage()
	 */
	@Override
	public void nextPage() {
		page++;
		load();
	}
	
	/* (non-Javadoc)
	 * @see com.galdarix.staff.client.interfaces.AsPage#nextPages(int)
	 */
	@Override
	public void nextPages(int howMany) {
		page += howMany;
		load();
	}
	
	/* (non-Javadoc)
	 * @see com.galdarix.staff.client.interfaces.AsPage#rollback()
	 */
	@Override
	public void rollback() {
		// Only moves the number back; nothing is reloaded and no rows are removed.
		page--;
	}
	
	/* (non-Javadoc)
	 * @see com.galdarix.staff.client.interfaces.AsPage#refresh()
	 */
	@Override
	public void refresh() {
		page = 1;
		load();
	}
	
	/* (non-Javadoc)
	 * @see com.galdarix.staff.client.interfaces.AsPage#stepLength(int)
	 */
	@Override
	public int stepLength(int step) {
		return 1;
	}
	
	/**
	 * 开始加载数据
	 */
	public abstract void load();

	/**
	 * 结束加载数据
	 */
	public abstract void endLoading();

	@SuppressWarnings("unchecked")
	@Override
	public void addAll(Collection collection) {
		// ArrayAdapter.addAll exists from API 11, but this check sends API 11 itself and older
		// devices through the loop, which adds items one by one.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
			super.addAll(collection);
		else {
			Iterator<I> iterator = collection.iterator();
			while (iterator.hasNext()) {
				this.add(iterator.next());
			}
		}
	}
	
	/**
	 * Page 1 means a refresh, so old rows are cleared first. An empty result shows a toast and
	 * rolls page back. For example, if page 4 arrives empty, page becomes 3, and the next nextPage
	 * asks for 4 again.
	 */
	public void simpleAppendDataHandling(List<I> data){
		if (this.getPage() == 1) {
			this.clear();
		}
		if (data.isEmpty()) {
			Toast.makeText(context, "没有更多数据了", Toast.LENGTH_SHORT).show();
			this.rollback();
		}
		addAll(data);
		notifyDataSetChanged();
		endLoading();
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getStatus() {
		return status;
	}
}
