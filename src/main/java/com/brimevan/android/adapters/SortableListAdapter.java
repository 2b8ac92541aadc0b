package com.brimevan.android.adapters;

import android.widget.BaseAdapter;

import com.brimevan.android.libraries.Confirmable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter over a list of Comparable items. Every change triggers notifyDataSetChanged, which also
 * reaches wrappedAdapter.
 */
public abstract class SortableListAdapter extends BaseAdapter implements Confirmable, com.nhaarman.listviewanimations.b.d,
        com.nhaarman.listviewanimations.b.g {

    protected boolean sortOnInsert = true;
    private BaseAdapter wrappedAdapter;
    private final List items;

    protected SortableListAdapter() {
        this(null);
    }

    /**
     * The given list is used directly, not copied, so changes made elsewhere show up here. null
     * starts an empty ArrayList.
     */
    protected SortableListAdapter(List list) {
        if (list != null) {
            items = list;
        } else {
            items = new ArrayList();
        }
    }

    /**
     * Out-of-range positions return null instead of throwing.
     */
    public Comparable getComparable(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return (Comparable) items.get(position);
        }
        return null;
    }

    /**
     * Swaps the items at the two positions. Both must be valid indexes.
     */
    @Override
    public void a(int originalPosition, int newPosition) {
        Comparable comparable = (Comparable) items.set(originalPosition, getComparable(newPosition));
        items.set(newPosition, comparable);
        notifyDataSetChanged();
    }

    /**
     * Inserts at the exact position without sorting, even when sortOnInsert is set.
     */
    public void insert(int position, Comparable item) {
        items.add(position, item);
        notifyDataSetChanged();
    }

    @Override
    public void a(int position, Object item) {
        insert(position, (Comparable) item);
    }

    /**
     * With sortOnInsert the whole list is re-sorted, so all items must be mutually comparable.
     */
    public boolean add(Comparable item) {
        boolean result = items.add(item);
        if (sortOnInsert) Collections.sort(items);
        notifyDataSetChanged();
        return result;
    }

    public Comparable remove(int position) {
        Comparable comparable = (Comparable) items.remove(position);
        notifyDataSetChanged();
        return comparable;
    }

    public List getItems() {
        return items;
    }

    public boolean clear() {
        // Empties the list. Returns true only if it held items.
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

    /**
     * Ids are positions, so an item's id changes whenever items shift.
     */
    @Override
    public long getItemId(int position) {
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
