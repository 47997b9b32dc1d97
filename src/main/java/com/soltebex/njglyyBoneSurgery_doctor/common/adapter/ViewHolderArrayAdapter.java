/*
 * List adapter that inflates each row once and caches its widgets in a ViewHolder, keyed by widget
 * type and order of appearance. Subclasses supply the row layout and fill a row in bindItem by
 * looking up keys such as "mTextView_1". Recycled rows reuse the holder stored in the view's tag,
 * so the layout is searched only on first inflation.
 */
package com.soltebex.njglyyBoneSurgery_doctor.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eeesys.fast.gofast.util.InflaterUtils;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.ViewHolder;

import java.util.List;

public abstract class ViewHolderArrayAdapter<T> extends ArrayAdapter<T> {
    protected LayoutInflater inflater;
    protected List<T> items;
    /**
     * Per-type counters shared across collectViews calls; they are reset only at the top level, so
     * numbering starts at 1 for each row.
     */
    private int mTextViewCount = 0;
    private int mImageViewCount = 0;
    private int mRadioGroupCount = 0;
    private int mButtonCount = 0;
    private int mCheckBoxCount = 0;
    private int mEditTextCount = 0;

    public ViewHolderArrayAdapter(Context context, List<T> items) {
        // Resource 0 is passed because getView inflates rows itself.
        super(context, 0, items);
        this.items = items;
        inflater = InflaterUtils.getInflater(context);
    }

    protected abstract int getLayoutId();

    protected abstract void bindItem(ViewHolder holder, int position);

    @Override
    public int getCount() {
        // A null list gives zero rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(getLayoutId(), parent, false);
            collectViews(holder, convertView, true);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        bindItem(holder, position);
        return convertView;
    }

    private void collectViews(ViewHolder holder, View view, boolean isTopLevel) {
        if (isTopLevel) {
            mTextViewCount = 0;
            mImageViewCount = 0;
            mRadioGroupCount = 0;
            mButtonCount = 0;
            mCheckBoxCount = 0;
            mEditTextCount = 0;
        }
        // The row root, and every nested view reached below, must be a ViewGroup for this cast.
        ViewGroup parent = (ViewGroup) view;
        // Depth-first in child order. For a row holding a TextView and then a nested group with an
        // ImageView and a TextView, the keys are mTextView_1, mImageView_1 and mTextView_2.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ImageView) {
                holder.setValue("mImageView_" + ++mImageViewCount, child);
            } else if (child instanceof RadioGroup) {
                holder.setValue("mRadioGroup_" + ++mRadioGroupCount, child);
                for (int j=0;j< ((RadioGroup)child).getChildCount();j++){
                    //这里写死了radioButton
                    holder.setValue("mRadioButton_"+(j+1),((RadioGroup)child).getChildAt(j));
                }
            } else if (child instanceof CheckBox) {
                holder.setValue("mCheckBox_" + ++mCheckBoxCount, child);
            } else if (child instanceof Button) {
                holder.setValue("mButton_" + ++mButtonCount, child);
            } else if (child instanceof EditText) {
                holder.setValue("mEditText_" + ++mEditTextCount, child);
            } else if (child instanceof TextView) {
                holder.setValue("mTextView_" + ++mTextViewCount, child);
            }else if(child instanceof ViewGroup){
                collectViews(holder, child,false);
            }

        }
    }
}
