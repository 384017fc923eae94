// Stand-in for the unserved com.zhusx core library: list logic of _BaseRecyclerAdapter, in Java so item types stay platform types.
package com.zhusx.core.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** With no items and an empty layout set, one empty row is shown and bound by onBindEmptyViewHolder. */
public abstract class _RecyclerAdapter<T> extends RecyclerView.Adapter<_ViewHolder> {
    private static final int TYPE_EMPTY = Integer.MIN_VALUE;
    private final List<T> list = new ArrayList<>();
    private final int layoutRes;
    private int emptyLayoutRes;

    _RecyclerAdapter(int layoutRes, List<? extends T> items) {
        this.layoutRes = layoutRes;
        if (items != null) list.addAll(items);
    }

    public abstract void bindViewHolder(_ViewHolder holder, int position, T item);

    public void onBindEmptyViewHolder(_ViewHolder holder) {
    }

    public int getEmptyLayoutResource() {
        return emptyLayoutRes;
    }

    public int getLayoutResource(int viewType) {
        return layoutRes;
    }

    public int __getItemViewType(int position) {
        return 0;
    }

    private boolean showEmpty() {
        return list.isEmpty() && getEmptyLayoutResource() > 0;
    }

    @Override
    public int getItemCount() {
        return showEmpty() ? 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showEmpty() ? TYPE_EMPTY : __getItemViewType(position);
    }

    @Override
    public _ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int res = viewType == TYPE_EMPTY ? getEmptyLayoutResource() : getLayoutResource(viewType);
        return new _ViewHolder(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    @Override
    public void onBindViewHolder(_ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_EMPTY) onBindEmptyViewHolder(holder);
        else bindViewHolder(holder, position, list.get(position));
    }

    public T getItem(int position) {
        return list.get(position);
    }

    public List<T> getListData() {
        return list;
    }

    public boolean _isEmpty() {
        return list.isEmpty();
    }

    public void _setEmptyLayout(int layoutRes) {
        emptyLayoutRes = layoutRes;
        notifyDataSetChanged();
    }

    public void _setItemToUpdate(List<? extends T> items) {
        list.clear();
        _addItemToUpdate(items);
    }

    public void _addItemToUpdate(List<? extends T> items) {
        if (items != null) list.addAll(items);
        notifyDataSetChanged();
    }

    public void _addItemToUpdate(int index, T item) {
        list.add(index, item);
        notifyDataSetChanged();
    }

    public void _addItemToUpdate(int index, List<? extends T> items) {
        list.addAll(index, items);
        notifyDataSetChanged();
    }

    public void _removeItemToUpdate(T item) {
        list.remove(item);
        notifyDataSetChanged();
    }

    public void _clearItemToUpdate() {
        list.clear();
        notifyDataSetChanged();
    }
}
