/*
 * Clips an ImageView's drawing to a circle when its type is "0" and draws it unclipped for any
 * other type.
 */
package com.pridero.index.cview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 课程图标：类型"0"画成圆形，其它类型为方形
 */
public class RoundHeaderImage extends ImageView {
    private String type = "";

    public RoundHeaderImage(Context context) {
        super(context);
    }

    public RoundHeaderImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(String type) {
        this.type = type;
        // Redraws so a type change shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (type.equals("0")) {
            Path path = new Path();
            // A centred circle with radius half the shorter side: a 100 by 60 view gets radius 30
            // at (50, 30). Clipping before super.onDraw confines the image to it.
            path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
