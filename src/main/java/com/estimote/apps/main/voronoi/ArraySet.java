/*
 * A set that stores its elements in an ArrayList, so it keeps insertion order and allows access by
 * index. The add method and the copy constructor skip elements that are already present by
 * scanning the list with contains, so adding an element takes time proportional to the set's size.
 */
package com.estimote.apps.main.voronoi;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ArraySet<E> extends AbstractSet<E> {
	private ArrayList<E> items;

	
	public ArraySet() {
		this(3);
	}
	
	public ArraySet(int size) {
		items = new ArrayList<E>(size);
	}
	
	public ArraySet(Collection<? extends E> toCopy) {
		items = new ArrayList<E>(toCopy.size());
		for (E toAdd : toCopy)
			if (!items.contains(toAdd))
				items.add(toAdd);
	}
	
	public boolean containsAny(Collection<?> set) {
		for (Object item : set) 
			if (contains(item)) return true;
		return false;
	}

	public E get(int index) throws IndexOutOfBoundsException {
		return items.get(index);
	}


	@Override
	public boolean add(E obj) {
		// A duplicate returns false and leaves the list unchanged, as the Set contract requires.
		if (items.contains(obj)) return false;
		return items.add(obj);
	}

	@Override
	public Iterator<E> iterator() {
		return items.iterator();
	}

	@Override
	public int size() {
		return items.size();
	}
}
