/*
 * Measures like a normal ImageView, then replaces the height with the measured width; for example,
 * 120 by 80 becomes 120 by 120.
 */
package com.jalrivia.byechat.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// ImageView tan alto como ancho.
public class SqaureImageView extends ImageView {
    public SqaureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure must run first so getMeasuredWidth returns this pass's width.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
