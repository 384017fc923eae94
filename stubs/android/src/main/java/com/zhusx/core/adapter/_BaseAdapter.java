// Stand-in for the unserved com.zhusx core library: ListView adapter over a list.
package com.zhusx.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class _BaseAdapter<T> extends BaseAdapter {
    private final int layoutRes;
    private final List<T> list = new ArrayList<>();

    public _BaseAdapter(int layoutRes) {
        this(layoutRes, null);
    }

    public _BaseAdapter(int layoutRes, List<? extends T> list) {
        this.layoutRes = layoutRes;
        if (list != null) this.list.addAll(list);
    }

    public abstract void bindViewHolder(ViewHolder holder, int position, T item);

    /** Layout of a row of the given view type. */
    protected int getLayoutResource(int viewType) {
        return layoutRes;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutResource(getItemViewType(position)), parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        bindViewHolder((ViewHolder) convertView.getTag(), position, getItem(position));
        return convertView;
    }

    public void _setItemToUpdate(List<? extends T> list) {
        this.list.clear();
        if (list != null) this.list.addAll(list);
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public final View rootView;

        ViewHolder(View rootView) {
            this.rootView = rootView;
        }

        public <V extends View> V getView(int id) {
            return rootView.findViewById(id);
        }
    }
}
