/*
 * Measures a sliding drawer so that it wraps its handle and content. The constructor reads
 * android:orientation from the XML attributes and treats a missing value as vertical. onMeasure
 * uses that setting to choose the axis along which handle and content are stacked.
 */
package com.elneno.elneno.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * A SlidingDrawer that takes only the room its handle and content need, instead of filling its
 * parent.
 */
public class WrappingSlidingDrawer extends SlidingDrawer
{
    private boolean vertical;

    public WrappingSlidingDrawer(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public WrappingSlidingDrawer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        vertical = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", ORIENTATION_VERTICAL) == ORIENTATION_VERTICAL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        View handle = getHandle();
        View content = getContent();
        // The handle is measured first because its size is taken out of the space left for the
        // content.
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);

        int width, height;
        if (vertical)
        {
            int available = MeasureSpec.getSize(heightMeasureSpec) - handle.getMeasuredHeight();
            // AT_MOST lets the content be shorter than what remains: with 800 px offered and a 60
            // px handle, content may use up to 740, and if it needs 300 the drawer is 360 tall.
            content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST));
            height = handle.getMeasuredHeight() + content.getMeasuredHeight();
            // Across the slide axis the drawer is as wide as the wider of handle and content.
            width = Math.max(handle.getMeasuredWidth(), content.getMeasuredWidth());
        }
        else
        {
            int available = MeasureSpec.getSize(widthMeasureSpec) - handle.getMeasuredWidth();
            content.measure(MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST), heightMeasureSpec);
            width = handle.getMeasuredWidth() + content.getMeasuredWidth();
            height = Math.max(handle.getMeasuredHeight(), content.getMeasuredHeight());
        }
        setMeasuredDimension(width, height);
    }
}
