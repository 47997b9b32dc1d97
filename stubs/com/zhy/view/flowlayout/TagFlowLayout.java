// Stand-in for the FlowLayout library (com.zhy.view.flowlayout): a FlowLayout of adapter tags; a tap toggles a tag's
// selection (View.setSelected, and setChecked on Checkable views) and calls the OnTagClickListener.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {
    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter<?> adapter;
    private OnTagClickListener listener;
    private final Set<Integer> selected = new HashSet<>();

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.layout = this;
        reload();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public HashSet<Integer> getSelectedList() {
        return new HashSet<>(selected);
    }

    // Rebuilds the tags from the adapter, selecting its preselected positions.
    void reload() {
        removeAllViews();
        selected.clear();
        selected.addAll(adapter.preselected);
        for (int i = 0; i < adapter.getCount(); i++) {
            final View tag = adapter.viewAt(this, i);
            final int position = i;
            mark(tag, selected.contains(i));
            tag.setOnClickListener(v -> {
                // Any number of tags can be selected here, while the library can cap the count
                // through its max_select attribute.
                if (!selected.remove(position)) {
                    selected.add(position);
                }
                mark(tag, selected.contains(position));
                if (listener != null) {
                    listener.onTagClick(tag, position, this);
                }
            });
            addView(tag);
        }
    }

    private static void mark(View tag, boolean on) {
        tag.setSelected(on);
        if (tag instanceof Checkable) {
            ((Checkable) tag).setChecked(on);
        }
    }
}
