/*
 * Clips the WebView's drawing to a rounded rectangle on every draw. The radius comes from the
 * corner_radius attribute, default 0 (square corners), or from setRadius.
 */
package com.bravaRa.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

import brivoria.R;

/**
 * A WebView drawn with rounded corners (attribute corner_radius, or setRadius).
 */
public class CornersWebView extends WebView {
    private float[] radii = new float[8];
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public CornersWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedWebView);
        float r = a.getDimension(R.styleable.RoundedWebView_corner_radius, 0);
        a.recycle();
        setRadius(r, r, r, r);
    }

    public void setRadius(float leftTop, float rightTop, float rightBottom, float leftBottom) {
        // Path.addRoundRect expects eight values, an x and a y radius per corner, in the order
        // top-left, top-right, bottom-right, bottom-left. Each corner here gets equal x and y
        // radii.
        radii = new float[]{leftTop, leftTop, rightTop, rightTop, rightBottom, rightBottom, leftBottom, leftBottom};
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // The canvas is translated by the scroll offset, so the clip rectangle must follow it.
        // Example: with scrollY 500 and a height of 800, the rect spans 500 to 1300.
        rect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        path.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
