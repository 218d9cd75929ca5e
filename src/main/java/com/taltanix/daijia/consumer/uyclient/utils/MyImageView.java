/*
 * Adds no behaviour to ImageView, and its three constructors only forward their arguments; the
 * (Context, AttributeSet) constructor is the one layout inflation calls when building the view
 * from XML.
 */
package com.taltanix.daijia.consumer.uyclient.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The driver photo view of item_near_driver. */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
