/*
 * A LinearLayout that is always as tall as it is wide. It takes its width from the parent's
 * constraint and ignores the height constraint.
 */
package com.elneno.elneno.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout
{
    public SquareLinearLayout(Context context)
    {
        super(context);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Uses the spec size for AT_MOST and EXACTLY, or the suggested minimum width when the spec
        // is UNSPECIFIED.
        final int width = getDefaultSize(
                getSuggestedMinimumWidth(),
                widthMeasureSpec);

        // Children are measured against the square, so they are laid out at their sizes.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
        setMeasuredDimension(width,width);
    }
}
