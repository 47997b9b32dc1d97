/*
 * Adapters call getView or setText while binding; each id costs one findViewById per holder, after
 * which the SparseArray answers.
 */
package com.soltebex.njglyyBoneSurgery_doctor.common.view.RecyclerView.holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Holds one row and looks its views up by id once.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> views = new SparseArray<>();

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        View view = views.get(id);
        // A null result from findViewById is cached too but still fails this check, so an id
        // absent from the row is searched again on every call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public void setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }
}
