/*
 * Builds a clickable red RelativeLayout holding a full-size green RelativeLayout and an image.
 * Layout is overridden so both children are placed in the same fixed 300×300 px box at the
 * top-left, whatever size this view is given. Child order matters: onLayout treats index 0 as the
 * background and index 1 as the icon.
 */
package com.brilevex.divingphotopro.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LockView extends RelativeLayout {

    public LockView(Context context) {
        super(context);
        setClickable(true);
        setBackgroundColor(Color.RED);

        RelativeLayout relLayout=new RelativeLayout(context);

        RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relLayout.setBackgroundColor(Color.GREEN);
        relLayout.setLayoutParams(relLayoutParams);

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ImageView i = new ImageView(context);
        i.setBackgroundResource(android.R.drawable.ic_menu_add);
        i.setLayoutParams( imageParams);

        addView(relLayout);
        addView(i);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        View background = getChildAt(0);
         View icon = getChildAt(1);

        // Coordinates are raw pixels, not dp, and the l, t, r, b bounds passed in are ignored.
        background.layout(0,0,300,300  );
        icon.layout(0,0,300,300  );

    }
}
