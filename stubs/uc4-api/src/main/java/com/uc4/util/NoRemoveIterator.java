// Stands in for the AE API, which cannot be had here.
package com.uc4.util;

import java.util.Iterator;

/** Hands out another iterator's elements and refuses remove. */
public class NoRemoveIterator<E> implements Iterator<E> {
	private final Iterator<E> iterator;

	public NoRemoveIterator(Iterator<E> iterator) {
		this.iterator = iterator;
	}

	@Override
	public boolean hasNext() {
		return iterator.hasNext();
	}

	@Override
	public E next() {
		return iterator.next();
	}
}
