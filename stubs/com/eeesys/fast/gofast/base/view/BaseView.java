// Stand-in for the gofast framework's BaseView (com.eeesys.fast.gofast): the hooks a screen implements.
package com.eeesys.fast.gofast.base.view;

public interface BaseView {
    int getLayoutId();

    void initView();

    default void initData() {
    }

    default void loadData() {
    }

    default void initListener() {
    }
}
