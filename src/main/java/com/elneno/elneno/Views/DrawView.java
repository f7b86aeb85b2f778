/*
 * Draws straight lines kept in five parallel lists, where index i of each list describes one
 * line's endpoints and colour. addLine appends to all five together, and setHexColor recolours a
 * line by index.
 */
package com.elneno.elneno.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

public class DrawView extends View
{
    Paint paint;

    public ArrayList<Float> x_from;
    public ArrayList<Float> y_from;
    public ArrayList<Float> x_to;
    public ArrayList<Float> y_to;
    public ArrayList<Integer> colors;

    public DrawView(Context context)
    {
        super(context);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // Only a starting value; onDraw sets each line's own colour before drawing it.
        paint.setColor(Color.argb(153, 163, 26, 25));

        x_from = new ArrayList<>();
        y_from = new ArrayList<>();
        x_to = new ArrayList<>();
        y_to = new ArrayList<>();
        colors = new ArrayList<>();

        // Converts 3 dp to pixels for the screen density: for example, 6 px at density 2.
        float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        paint.setStrokeWidth(pixel);
    }

    /**
     * Does not call invalidate, so the new line appears only on the next redraw.
     */
    public void addLine(float xFrom, float yFrom, float xTo, float yTo)
    {
        x_from.add(xFrom);
        y_from.add(yFrom);
        x_to.add(xTo);
        y_to.add(yTo);
        colors.add(Color.argb(153, 163, 26, 25));
    }

    public void setHexColor(int position, String color)
    {
        int rgbColor = Color.parseColor(color);

        // Position must index an existing line, and Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        colors.set(position, rgbColor);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        for(int i = 0; i < x_from.size(); i++)
        {
            paint.setColor(colors.get(i));
            canvas.drawLine(x_from.get(i), y_from.get(i), x_to.get(i), y_to.get(i), paint);
        }
    }
}
