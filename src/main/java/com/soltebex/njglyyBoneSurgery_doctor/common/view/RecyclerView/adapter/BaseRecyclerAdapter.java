/*
 * A RecyclerView adapter for lists with one row layout: onCreateViewHolder inflates layoutResId
 * into a RecyclerViewHolder, and onBindViewHolder passes the row and its item to the subclass's
 * convert, then wires the row click to the listener.
 */
package com.soltebex.njglyyBoneSurgery_doctor.common.view.RecyclerView.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltebex.njglyyBoneSurgery_doctor.common.view.RecyclerView.holder.RecyclerViewHolder;

import java.util.List;

/**
 * Inflates one layout per row and lets subclasses fill it in convert. The list is kept by
 * reference; call notifyDataChanged after changing it.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    /**
     * Taken from the parent in onCreateViewHolder, so it is null until the first row is created;
     * convert runs after that and can use it.
     */
    protected Context context;
    protected List<T> items;
    private int layoutResId;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public BaseRecyclerAdapter(int layoutResId, List<T> items) {
        this.layoutResId = layoutResId;
        this.items = items;
    }

    protected abstract void convert(RecyclerViewHolder holder, T item, int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        convert(holder, items.get(position), position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads the holder's position at click time rather than the bound position, so
                    // a row that moved since binding reports where it is now; this can be
                    // RecyclerView.NO_POSITION while the row is being removed.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before its data does.
        return items == null ? 0 : items.size();
    }
}
