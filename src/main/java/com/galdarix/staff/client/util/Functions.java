/*
 * Generic helpers that pass each element of an array or collection to a callback. map and each
 * only invoke it and hand back the same input, and map discards the callback's return values.
 * foldLeft and foldRight accumulate, and filter collects matching elements in order into a new
 * list.
 */
package com.galdarix.staff.client.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Functions<T> {
	//定义匿名类每一项执行的内部方法
	public interface DoEach<T> {
		public T map(T value);
	}

	// 对每一项调用f，返回原数组
	public T[] map(T[] t, DoEach<T> f) {
		for (T e : t) {
			f.map(e);
		}
		return t;
	}

	public Collection<T> map(Collection<T> t, DoEach<T> f) {
		for (T e : t) {
			f.map(e);
		}
		return t;
	}

	// Fold
	public interface DoReduce<T> {
		T reduce(T x, T y);
	}

	public T foldLeft(T[] t, DoReduce<T> f) {
		// The accumulator starts as null, so the reducer's first call gets x = null and must
		// handle it, and an empty input returns null. Summing [1, 2, 3] calls reduce(null,1), then
		// reduce(r,2), then reduce(r,3).
		T initialValue = null;
		for (T e : t) {
			initialValue = f.reduce(initialValue, e);
		}
		return initialValue;
	}

	public T foldLeft(List<T> t, DoReduce<T> f) {
		T initialValue = null;
		for (T e : t) {
			initialValue = f.reduce(initialValue, e);
		}
		return initialValue;
	}

	public T foldRight(List<T> t, DoReduce<T> f) {
		// Reverses a copy, leaving the caller's list intact, so [a, b, c] folds as c, b, a.
		t = new ArrayList<T>(t);
		Collections.reverse(t);//颠倒就完事了

		return foldLeft(t, f);
	}

	// DoIterate
	public interface DoIterate<T> {
		void each(T value);
	}

	//下面这两个Each仅仅是为了类型化多态（或者说是类型化OverLoad）
	public void each(T[] t, DoIterate<T> f) {
		for (T e : t) {
			f.each(e);
		}
	}

	public void each(Collection<T> t, DoIterate<T> f) {
		for (T e : t) {
			f.each(e);
		}
	}

	//filter
	public interface DoFilter<T> {
		boolean filter(T value);
	}

	public Collection<T> filter(Collection<T> list, DoFilter<T> filtering) {
		Collection<T> resultSet = new ArrayList<T>();
		resultSet.iterator();
		for (T e : list) {
			if (filtering.filter(e)) {
				resultSet.add(e);
			}
		}
		return resultSet;
	}
}
