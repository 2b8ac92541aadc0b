/*
 * List adapter over Comparable items that supports the listviewanimations insert and swap hooks.
 * The constructor's list is held directly as the backing store, and getItems hands out that same
 * list. add(T) sorts the whole list after appending when sortOnInsert is set, while insert and
 * swapItems keep the given positions. Every mutator calls notifyDataSetChanged, which also
 * notifies wrappedAdapter when it is set.
 */
package com.brimevan.android.adapters;

import android.widget.BaseAdapter;

import com.brimevan.android.libraries.Confirmable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SortableListAdapter<T extends Comparable> extends BaseAdapter implements Confirmable, com.nhaarman.listviewanimations.util.Insertable,
        com.nhaarman.listviewanimations.util.Swappable {

    protected boolean sortOnInsert = true;
    private BaseAdapter wrappedAdapter;
    private final List<T> items;

    protected SortableListAdapter() {
        this(null);
    }

    protected SortableListAdapter(List<T> list) {
        if (list != null) {
            items = list;
        } else {
            items = new ArrayList<T>();
        }
    }

    /**
     * Out-of-range positions, including negative ones, return null instead of throwing.
     */
    public T getComparable(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public void swapItems(int originalPosition, int newPosition) {
        // set returns the element it replaced, so the two calls swap; for example, [A, B, C] with
        // 0 and 2 gives [C, B, A].
        T comparable = items.set(originalPosition, getComparable(newPosition));
        items.set(newPosition, comparable);
        notifyDataSetChanged();
    }

    public void insert(int position, T item) {
        items.add(position, item);
        notifyDataSetChanged();
    }

    @Override
    public void add(int position, Object item) {
        insert(position, (T) item);
    }

    public boolean add(T item) {
        boolean result = items.add(item);
        if (sortOnInsert) Collections.sort(items);
        notifyDataSetChanged();
        return result;
    }

    public T remove(int position) {
        T comparable = items.remove(position);
        notifyDataSetChanged();
        return comparable;
    }

    public List<T> getItems() {
        return items;
    }

    public boolean clear() {
        // Removes every item. The result is false when the list was already empty.
        boolean result = items.removeAll(items);
        notifyDataSetChanged();
        return result;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getComparable(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when it moves.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (wrappedAdapter != null) {
            wrappedAdapter.notifyDataSetChanged();
        }
    }
}
