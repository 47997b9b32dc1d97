/*
 * Lets an adapter fill row views by field name through reflection: setValue looks up a public
 * field of that name and stores the view in it.
 */
package com.soltebex.njglyyBoneSurgery_doctor.common.model;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Row views of ViewHolderArrayAdapter, filled by key (for example "mTextView_2"). Keys without a
 * field here are skipped.
 */
public class ViewHolder {
    public ImageView mImageView_1, mImageView_2, mImageView_3;
    public TextView mTextView_1, mTextView_2, mTextView_3, mTextView_4, mTextView_5, mTextView_6;
    public CheckBox mCheckBox_1;

    public void setValue(String name, View view) {
        try {
            // getField finds only public fields, inherited ones included, and the name must match
            // exactly: "mTextView_2" sets mTextView_2.
            Field field = getClass().getField(name);
            field.set(this, view);
        } catch (NoSuchFieldException e) {
            // Not a view any adapter reads.
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
