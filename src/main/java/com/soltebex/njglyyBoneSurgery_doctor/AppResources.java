package com.soltebex.njglyyBoneSurgery_doctor;

/**
 * Resource arrays the views read that aapt does not make under these names.
 */
public final class AppResources {

    public static final class Styleable {
        /**
         * The attributes of PullScrollView, in the order of res/values/attrs.xml: index 1 is
         * pullUpOffset and index 2 pullDownOffset.
         */
        public static final int[] PullScrollView = {R.attr.pullHeader, R.attr.pullUpOffset, R.attr.pullDownOffset};
    }
}
