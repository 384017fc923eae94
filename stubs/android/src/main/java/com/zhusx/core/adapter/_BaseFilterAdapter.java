// Stand-in for the unserved com.zhusx core library: ListView adapter filtered by the text of an EditText.
package com.zhusx.core.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/** Shows the items whose toString() contains the text typed in editText. */
public abstract class _BaseFilterAdapter<T> extends _BaseAdapter<T> {
    private final EditText editText;
    private List<T> all = new ArrayList<>();

    public _BaseFilterAdapter(int layoutRes, ListView listView, EditText editText) {
        super(layoutRes);
        this.editText = editText;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter();
            }
        });
    }

    @Override
    public void _setItemToUpdate(List<? extends T> list) {
        all = list == null ? new ArrayList<>() : new ArrayList<T>(list);
        filter();
    }

    private void filter() {
        String key = editText.getText().toString();
        List<T> shown = new ArrayList<>();
        for (T t : all) if (String.valueOf(t).contains(key)) shown.add(t);
        super._setItemToUpdate(shown);
    }
}
