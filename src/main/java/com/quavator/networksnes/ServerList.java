package com.quavator.networksnes;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A sorted list without repeats.
 */
public class ServerList<T extends Comparable<T>> {
    private final ArrayList<T> items = new ArrayList<>();

    /**
     * Returns true when the item was not listed yet and has been inserted in order.
     */
    public boolean add(T item) {
        int index = Collections.binarySearch(items, item);
        if (index >= 0) return false;
        items.add(-index - 1, item);
        return true;
    }

    public int size() {
        return items.size();
    }

    public T get(int index) {
        return items.get(index);
    }

    public void clear() {
        items.clear();
    }
}
