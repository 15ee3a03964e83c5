/*
 * Abstract paging BaseAdapter that keeps its rows in the data list, which getCount, getItem and
 * getItemId read. Subclasses implement load() to fetch the page number in page and endLoading() to
 * finish, and pass fetched rows to simpleAppendDataHandling. nextPage, nextPages and refresh set
 * page before calling load(), while rollback only decrements it; getView is left to subclasses.
 */
package com.galdarix.staff.client.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.galdarix.staff.client.interfaces.AsPage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class PageActiveBaseAdapter<I> extends BaseAdapter implements AsPage {

	/**存储获取的数据*/
	List<I> data = new ArrayList<I>();
	/** 用来加载调用context 的方法供调用者使用 */
	protected Activity context;
	/**页码*/
	int page;
	private int status;

	public PageActiveBaseAdapter(Activity context) {
		super();
		this.context = context;
	}

	/**
	 * 获取 context
	 */
	public Activity getContext() {
		return context;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return data.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public I getItem(int position) {
		return data.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The id is the position itself, so a row's id shifts when earlier rows are removed or a
		// refresh clears the list.
		return position;
	}

	/* (non-Javadoc)
	 * @see com.galdarix.staff.client.interfaces.AsPage#getPage()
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
		page+=howMany;
		load();
	}

	/* (non-Javadoc)
	 * @see com.galdarix.staff.client.interfaces.AsPage#rollback()
	 */
	@Override
	public void rollback() {
		page--;
	}

	/* (non-Javadoc)
	 * @see com.galdarix.staff.client.interfaces.AsPage#refresh()
	 */
	@Override
	public void refresh() {
		page=1;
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
	public void addAll(@SuppressWarnings("rawtypes") Collection collection) {
		data.addAll((Collection<? extends I>)collection);
	}

	/**
	 * On page 1 the stored rows are cleared before appending. If the result is empty, a toast is
	 * shown and page drops back by one, e.g. from 2 to 1, so nextPage requests 2 again. endLoading
	 * runs last, after the view is notified.
	 */
	public void simpleAppendDataHandling(List<I> data){
		if (this.getPage() == 1) {
			this.data.clear();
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
		this.status=status;
	}

	public int getStatus() {
		return status;
	}


}
