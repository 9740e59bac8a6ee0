/*
 * A plain ViewPager that adds only a package-private nextFragment field. Both constructors pass
 * straight to ViewPager, and the two-argument one serves layout inflation.
 */
package com.mivorio.dev230101.app317229;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo screen's pager.
 */
public class PhotoViewPager extends ViewPager {

    Fragment nextFragment;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
