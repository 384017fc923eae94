// Stand-in for the unserved com.zhusx core library: ViewPager adapter with one layout per page.
package com.zhusx.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class _BasePagerAdapter<T> extends PagerAdapter {
    private final int layoutRes;
    private final List<T> list = new ArrayList<>();

    public _BasePagerAdapter(int layoutRes, List<? extends T> list) {
        this.layoutRes = layoutRes;
        if (list != null) this.list.addAll(list);
    }

    public abstract void bindViewHolder(_ViewsHolder holder, int position, T item);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);
        bindViewHolder(new _ViewsHolder(view), position, list.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public static class _ViewsHolder {
        public final View rootView;

        _ViewsHolder(View rootView) {
            this.rootView = rootView;
        }

        public <V extends View> V getView(int id) {
            return rootView.findViewById(id);
        }
    }
}
