package com.brilevex.divingphotopro;

import android.content.Context;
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
        // drag can therefore only start near the thumb. With thumb bounds left 100 and right 140,
        // x must lie in 120..168.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (event.getX() < mThumb.getBounds().left * 1.2 || event.getX() > mThumb.getBounds().right * 1.2 || event.getY() > mThumb.getBounds().bottom*1.3 || event.getY() < mThumb.getBounds().top*1.3)
                return false;
        }
        return super.onTouchEvent(event);
    }
}
