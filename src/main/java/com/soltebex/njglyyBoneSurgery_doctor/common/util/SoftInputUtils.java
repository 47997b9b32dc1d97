/*
 * Keyboard helpers for chat-style screens: one hides the soft keyboard for a view's window, the
 * other keeps an input area visible above the keyboard by padding its container.
 */
package com.soltebex.njglyyBoneSurgery_doctor.common.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtils {



    /**
     * 隐藏键盘
     */
    public static void hideSoftInput(Context activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏软键盘
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }
    /**
     * 输入框及布局的监听,能解决过度键盘遮挡聊天界面
     *
     * @param contentView 键盘上面的布局
     * @param inputView   键盘上面的布局中的输入框布局
     */
    public static void adjustPaddingForKeyboard(final View contentView, final View inputView) {
        // Recomputed on every global layout pass of contentView's tree.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = contentView.getRootView().getHeight();
                // Height hidden below the visible frame; over 100 pixels counts as an open
                // keyboard, e.g. root 1920 with visible bottom 1100 gives 820.
                int keyboardHeight = screenHeight - r.bottom;
                if (keyboardHeight > 100) { // 说明键盘显示
                    int[] location = new int[2];
                    inputView.getLocationInWindow(location);
                    // Pads by how far the input's bottom sits below the visible area: top 1700
                    // plus height 120 minus 1100 gives 720.
                    int padding = location[1] + inputView.getHeight() - r.bottom;
                    contentView.setPadding(0, 0, 0, padding);
                } else { // 说明键盘隐藏
                    contentView.setPadding(0, 0, 0, 0);
                }
            }
        });
    }
}
