/*
 * A TextView sized as a square whose side is its measured width.
 */
package com.elneno.elneno.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SquareTextView extends TextView
{
    public SquareTextView(Context context)
    {
        super(context);
    }

    public SquareTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, final int heightMeasureSpec)
    {
        // The height spec is ignored and super.onMeasure is not called, so the size comes only
        // from the width spec.
        int width = getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec);
        setMeasuredDimension(width,width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Passes the width as the new height too.
        super.onSizeChanged(w, w, oldw, oldh);
    }
}
