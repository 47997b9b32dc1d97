/*
 * Loads images into ImageViews through Glide, either plain with a fallback drawable on error or
 * cropped to a circle with the circular default avatar as placeholder and error image. The plain
 * and circle entry points delegate to their WithError variants, filling in the default avatar
 * resource; all loading is static, so getInstance only supplies a lazily created shared object.
 */
package com.soltebex.njglyyBoneSurgery_doctor.common.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.view.CircleCropTransformation;

public class AvatarLoader {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference before the
     * constructor finishes.
     */
    private volatile static AvatarLoader instance;

    private static int defaultAvatarRes = R.mipmap.default_avatar;

    public static AvatarLoader getInstance() {
        if (instance == null) {
            synchronized (AvatarLoader.class) {
                if (instance == null) {
                    instance = new AvatarLoader();
                }
            }
        }
        return instance;
    }

    public static void loadImage(Context context, ImageView imageView, Object imageUrl) {
        loadImageWithError(context, imageView, imageUrl, defaultAvatarRes);
    }


    /**
     * imageUrl is passed straight to Glide's load, so any model that load accepts works here.
     */
    public static void loadImageWithError(Context context, ImageView imageView, Object imageUrl, int errorAvatarRes) {
        Glide.with(context)
                .load(imageUrl)
                .error(errorAvatarRes)
                .into(imageView);
    }

    public static void loadCircleAvatar(Context context, ImageView imageView, Object imageUrl) {
        loadCircleAvatarWithError(context, imageView, imageUrl, defaultAvatarRes);
    }

    /**
     * errorAvatarRes is not used; the circle default avatar is always shown as placeholder and on error.
     */
    public static void loadCircleAvatarWithError(Context context, ImageView imageView, Object imageUrl, int errorAvatarRes) {
        Glide.with(context)
                .load(imageUrl)
                .placeholder(R.mipmap.default_circle_avatar)
                .transform(new CircleCropTransformation(context))
                .error(R.mipmap.default_circle_avatar)
                .into(imageView);
    }
}
