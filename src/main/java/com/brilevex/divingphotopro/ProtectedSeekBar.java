package com.brilevex.divingphotopro;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class ProtectedSeekBar extends AppCompatSeekBar {

	public ProtectedSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProtectedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProtectedSeekBar(Context context) {
        super(context);
    }

    private Drawable mThumb;

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        // Kept because onTouchEvent reads the thumb's bounds.
        mThumb = thumb;
    }

    // Ignores touches that start outside the area around the thumb.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means this view gets none of the rest of the gesture. A
        // drag can therefore only start near the thumb: within its bounds widened by a fifth of its
        // width on each side, and by 0.3 of its height above and below. With thumb bounds left 100
        // and right 140, x must lie in 92..148.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect thumb = mThumb.getBounds();
            if (event.getX() < thumb.left - thumb.width() * 0.2 || event.getX() > thumb.right + thumb.width() * 0.2 || event.getY() > thumb.bottom + thumb.height() * 0.3 || event.getY() < thumb.top - thumb.height() * 0.3)
                return false;
        }
        return super.onTouchEvent(event);
    }
}
