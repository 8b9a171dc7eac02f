/*
 * Drains the source iterator once, at construction, into a list and then iterates that list.
 * remove() is not overridden, so Iterator's default throws UnsupportedOperationException.
 */
package jvc.util.report;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 构造时复制元素, 遍历副本, 期间原文档可以修改
 */
public class CopiedIterator<T> implements Iterator<T> {
	private Iterator<T> iterator;

	public CopiedIterator(Iterator<T> source) {
		List<T> list = new ArrayList<T>();
		while (source.hasNext()) {
			list.add(source.next());
		}
		iterator = list.iterator();
	}

	public boolean hasNext() {
		return iterator.hasNext();
	}

	public T next() {
		return iterator.next();
	}
}
