/*
 * Fills a list in which type 1 rows are section titles and type 0 rows are selectable entries, and
 * plugs into PinnedSectionListView so that title rows stay pinned while scrolling. Tapping an
 * entry sends its index back to the calling activity and closes it.
 */
package com.belravex.store.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belravex.store.Constant;
import com.belravex.store.R;
import com.belravex.store.entity.other.PinnedFilterItem;
import com.belravex.store.widget.PinnedSectionListView;
import com.zhusx.core.adapter._BaseAdapter;

import java.util.List;

public class PinnedAdapter extends _BaseAdapter<PinnedFilterItem> implements PinnedSectionListView.PinnedSectionListAdapter {
    private Activity activity;


    public PinnedAdapter(Activity activity, List<PinnedFilterItem> list) {
        super(R.layout.lib_list_item_1, list);
        this.activity = activity;

    }


    @Override
    public void bindViewHolder(ViewHolder holder, int position, PinnedFilterItem item) {
        // Both branches set the same text. Only entry rows get a click listener, so tapping a
        // title does nothing.
        if (getItemViewType(position) == 1) {
            ((TextView) holder.getView(R.id.tv_name)).setText(item.getShowContent());

        } else {
            ((TextView) holder.getView(R.id.tv_name)).setText(item.getShowContent());
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The caller reads EXTRA_INDEX from the RESULT_OK intent, and the activity
                    // closes right after.
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra(Constant.EXTRA_INDEX, item.getIndex()));
                    activity.finish();
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    protected int getLayoutResource(int viewType) {
        // Any view type other than 0 falls through to the title layout.
        if (viewType == 0) {
            return R.layout.item_list_pinned_item;
        }
        return R.layout.item_list_pinned_title;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two row types. getType() therefore has to return 0 or 1, because Android
        // adapters require every view type to be below this count.
        return 2;
    }
}
