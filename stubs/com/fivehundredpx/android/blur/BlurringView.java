/*
 * Stand-in for the fivehundredpx BlurringView library, which no registry here serves: a plain View
 * with the constructors a layout uses, and nothing else. MainActivity only holds a field of it.
 */
package com.fivehundredpx.android.blur;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BlurringView extends View {

    public BlurringView(Context context) {
        super(context);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
