package com.melberel.singlesite.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that leaves undrawn the strip the parallax moved above its laid-out top.
 * setClipY takes the (negative) translation; its size is the height of that strip.
 */
public class ClippingRelativeLayout extends RelativeLayout {

    private int clipY;

    public ClippingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClipY(int clipY) {
        this.clipY = clipY;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(0, Math.abs(clipY), getWidth(), getHeight());
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
