/*
 * Shows a draggable icon at a fixed start point near the bottom-left, 70 dp in and 50 dp above the
 * bottom, inside a thin ring centered on that point. The view removes itself from its parent when
 * the icon is released more than 250 dp from there. Positions are worked out in dp and applied as
 * px margins on the icon inside one inner RelativeLayout. onMeasure must run before any touch,
 * because it records the height the start point depends on and sets the icon's and ring's sizes
 * and margins once.
 */
package com.brilevex.divingphotopro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LockView2 extends ViewGroup
{
    Context context;
    int phoneWidth;
    int phoneHeight;
    int downX;
    int downY;

    WindowManager windowManager;
    DisplayMetrics metrics;

    RelativeLayout child;
    RelativeLayout relLayout;

    ImageView mIcon;
    ImageView lockArea;

    /**
     * Sizes are in dp and are converted to px through dpToPx.
     */
    int mIconDiameter = 50;
    /**
     * The ring is 535 dp across and centered on the start point, so its radius of about 267 dp
     * lies just outside the 250 dp release distance.
     */
    int ringDiameter = 535;

    boolean isCreated;
    /**
     * Static, so it counts across all instances: the constructor adds one and onDetachedFromWindow
     * takes one away.
     */
    public static int addedCount = 0;

    /**
     * Cached density factor; 0 means not yet computed, see getScale.
     */
    private float scale = 0;
    public LockView2(Context context)
    {
        super(context);
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(true);
        isCreated = false;

        // The static dpToPx used for layout needs these metrics, and they are read here before the
        // view is attached.
        metrics = new DisplayMetrics();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        Log.v("0" , "mIcon "+dpToPx( mIconDiameter,metrics )+" ring "+dpToPx( ringDiameter,metrics ));

        relLayout = new RelativeLayout(context);

        mIcon = new ImageView(context);
        mIcon.setBackgroundResource(android.R.drawable.ic_menu_add);

        GradientDrawable viewGradient = new GradientDrawable();
        viewGradient.setColor(Color.TRANSPARENT);
        viewGradient.setShape(GradientDrawable.OVAL);
        // The stroke width goes through the instance dpToPx, which reads the resources' density,
        // while layout sizes use the static version with window metrics. Both apply densityDpi /
        // 160 but round differently.
        viewGradient.setStroke( dpToPx(2) , Color.parseColor("#DDEEEEEE") );
        // This 560 dp intrinsic size is overridden by the 535 dp layout size set in onMeasure, and
        // the ImageView's default scaling fits the oval into it.
        viewGradient.setSize( dpToPx( ringDiameter + (mIconDiameter/2) ) ,
                dpToPx( ringDiameter + (mIconDiameter/2) ) );

        lockArea = new ImageView(context);
        lockArea.setImageDrawable(viewGradient);

        mIcon.setClickable(true);
        mIcon.setOnTouchListener(new OnTouchListener() {
                                     @Override
                                     public boolean onTouch(View v, MotionEvent event) {
                                         // Within 250 dp of the start point the icon's center
                                         // follows the finger. Beyond that, calLimit projects the
                                         // position onto the 250 dp circle, so the icon stops at
                                         // the rim in the finger's direction.
                                         if ( event.getAction() == MotionEvent.ACTION_MOVE ) {
                                             int currentX = (int) event.getRawX();
                                             int currentY = (int) event.getRawY();
                                             Log.v("0" , "pos "+currentX+" "+currentY+" org "+downX+" "+downY);
                                             if ( calDistance(currentX , currentY ,  downX , downY ) > dpToPx( 250 , metrics ) ) {
                                                 double d = calDistance(currentX , currentY ,  downX , downY );
                                                 int x = calLimit( d , currentX , downX , dpToPx(getMIconStartX(),metrics) );
                                                 int y = calLimit( d , currentY , downY , dpToPx(getMIconStartY(),metrics) );
                                                 changePosition( x , y );
                                             } else {
                                                 changePosition( currentX - dpToPx(mIconDiameter/2,metrics),
                                                         currentY - dpToPx(mIconDiameter/2,metrics) );
                                             }

                                             invalidate();


                                         } else if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
                                             // The drag origin is the fixed start point, not where
                                             // the finger touched, so distances are measured from
                                             // the icon's resting center.
                                             downX = dpToPx(getStartX(),metrics);
                                             downY = dpToPx(getStartY(),metrics);
                                             Log.v("0","start "+downX+" "+downY);
                                         } else if ( event.getAction() == MotionEvent.ACTION_UP ) {
                                             int currentX = (int) event.getRawX();
                                             int currentY = (int) event.getRawY();
                                             Log.v("0","y2:"+currentY+" y1:"+downY+" x2:"+currentX+" x1"+downX);
                                             double d = calDistance(currentX , currentY ,  downX , downY );
                                             Log.v("0" , "d:"+d );
                                             // Released beyond 250 dp, the view removes itself
                                             // from its parent, which triggers
                                             // onDetachedFromWindow; otherwise the icon snaps back
                                             // to its start margins.
                                             if ( d > dpToPx( 250 , metrics ) ) {
                                                 ((ViewGroup)getParent()).removeView(LockView2.this);
                                             } else {
                                                 changePosition( dpToPx(getMIconStartX(),metrics),  dpToPx(getMIconStartY(),metrics) );
                                                 invalidate();
                                             }
                                         }
                                         // Returning false lets the clickable icon's own touch
                                         // handling take the DOWN, which keeps MOVE and UP coming
                                         // to this listener.
                                         return false;
                                     }

                                 }
        );



        relLayout.addView(mIcon);
        relLayout.addView(lockArea);

        addView(relLayout);

        addedCount++;
    }

    /**
     * Works in dp: the offset of current from origin is scaled by 250 / distance, which projects
     * it onto a 250 dp circle, and is then added to stuck, the icon's start margin. Example: at a
     * distance of 500 dp with current 300 dp right of origin, dist is 150 and the margin becomes
     * stuck + 150. Callers only pass distances above 250 dp, so the divisor is never zero.
     */
    public int calLimit( double distanceInPx , int current , int origin , int stuck ) {
        double d = pxToDp( (int) distanceInPx );
        int c = pxToDp(current);
        int o = pxToDp(origin);
        int s = pxToDp(stuck);

        int dist = (int) (Math.abs( c - o ) * 250 / d);

        Log.v("0","result "+dist);
        if ( c > o ) {
            s = s + dist;
        } else if ( c < o ) {
            s = s - dist;
        } else if ( c == o ){

        } else {
            s = dist;
        }
        Log.v("0","result2 "+s);
        // The px to dp to px round trip truncates twice, so the clamped position can sit a pixel
        // or so off the exact rim.
        return dpToPx( s , metrics );
    }

    /**
     * Euclidean distance in whatever units the arguments use; the listener passes px.
     */
    public double calDistance( int currentX , int currentY , int originX , int originY ) {
        return Math.sqrt( Math.pow( currentX - originX , 2 ) + Math.pow( currentY - originY , 2 ) );
    }

    /**
     * Sets the icon's top-left margins in px inside the inner layout; setLayoutParams requests a
     * new layout so the move shows.
     */
    public void changePosition( int x , int y ) {
        RelativeLayout.LayoutParams childLayoutParams =(RelativeLayout.LayoutParams) mIcon.getLayoutParams();
        childLayoutParams.leftMargin = x;
        childLayoutParams.topMargin = y;
        mIcon.setLayoutParams(childLayoutParams);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Taken from the spec sizes, so these are the sizes the parent offers, and the start point
        // is computed from the height.
        phoneWidth = MeasureSpec.getSize(widthMeasureSpec);
        phoneHeight = MeasureSpec.getSize(heightMeasureSpec);

        child = (RelativeLayout) getChildAt(0);

        // Initial sizes and margins are applied only on the first measure, so later measures keep
        // the position the drag has set. Example at 480 dpi with a 2000 px tall view: the height
        // is 666 dp, the start y is 616 dp, and the icon top is 591 dp, which is 1773 px.
        if ( !isCreated ) {
            RelativeLayout.LayoutParams childParams =(RelativeLayout.LayoutParams) mIcon.getLayoutParams();
            childParams.width = dpToPx(mIconDiameter,metrics);
            childParams.height = dpToPx(mIconDiameter,metrics);
            childParams.leftMargin = dpToPx(getMIconStartX(),metrics);
            childParams.topMargin = dpToPx(getMIconStartY(),metrics);
            Log.v("0" , "abc "+dpToPx(getMIconStartX(),metrics)+" "+dpToPx(getMIconStartY(),metrics));

            RelativeLayout.LayoutParams childParams2 =(RelativeLayout.LayoutParams) lockArea.getLayoutParams();
            childParams2.width = dpToPx(ringDiameter,metrics);
            childParams2.height = dpToPx(ringDiameter,metrics);
            childParams2.leftMargin = dpToPx(getRingStartX(),metrics);
            childParams2.topMargin = dpToPx(getRingStartY(),metrics);

            isCreated = true;
        }

        // The inner layout is measured unconstrained, so it takes the size its children need
        // rather than this view's size; onLayout then places it at 0,0 with that size.
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        Log.v( "0" , "icon "+((RelativeLayout.LayoutParams)child.getChildAt(0).getLayoutParams()).leftMargin+" "+((RelativeLayout.LayoutParams)child.getChildAt(0).getLayoutParams()).topMargin);


    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        addedCount--;

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        child = (RelativeLayout) getChildAt(0);

        child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
    }

    public int getStartX() {
        return 70;
    }

    /**
     * In dp, 50 dp above the bottom of the measured height. Before the first onMeasure,
     * phoneHeight is 0 and this returns -50.
     */
    public int getStartY() {
        return pxToDp(phoneHeight)-50 ;
    }

    /**
     * Start point minus half the icon diameter, so the icon's center sits on the start point.
     */
    public int getMIconStartX() {
        return 70 - (mIconDiameter/2);
    }

    public int getMIconStartY() {
        return pxToDp(phoneHeight)-50 - (mIconDiameter/2);
    }

    /**
     * Start point minus half the ring diameter, 70 - 267 = -197 dp, so the ring extends past the
     * left edge while staying centered on the start point.
     */
    public int getRingStartX() {
        return 70 - (ringDiameter/2);
    }

    public int getRingStartY() {
        return pxToDp(phoneHeight)-50 - (ringDiameter/2);
    }

    /**
     * Integer math multiplies before dividing: 50 dp at 420 dpi gives 50 * 420 / 160 = 131 px,
     * truncated from 131.25.
     */
    public static int dpToPx( int dp , DisplayMetrics metrics ) {
        return dp * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    public int dpToPx(int dp) {
        return (int) (dp * getScale());
    }

    /**
     * Truncates toward zero: 2000 px at scale 3.0 gives 666 dp.
     */
    public int pxToDp(int px) {
        return (int) (px / getScale());
    }

    /**
     * Computed once from the resources' density as densityDpi / 160; for example, 480 dpi gives
     * 3.0.
     */
    private float getScale() {
        if (scale == 0) {
            scale = getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        }
        return scale;
    }
}
