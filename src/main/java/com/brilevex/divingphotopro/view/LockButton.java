/*
 * Builds a slide-to-lock control from an inflated layout: dragging the lock icon to the right end
 * of its view locks, and dragging it back to the left margin unlocks. The touch listener moves the
 * icon by editing its left margin and calls lock() or unlock() when an end is reached. It reports
 * pressToLock, up, locked and unlocked through the callback. lockUI and unlockUI move the icon to
 * an end without changing state. Use the two-argument constructor before init, getView or the UI
 * methods, since only it inflates the view.
 */
package com.brilevex.divingphotopro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilevex.divingphotopro.R;

import so.Java;

public class LockButton {
    public static int UNLOCKED =0;
    public static int LOCKED =1;

    /**
     * Holds UNLOCKED or LOCKED. Only lock() and unlock() change it, and the release handler reads
     * it to choose the resting end and the callback.
     */
    public int state=UNLOCKED;
    Context context;
    Activity activity;

    View v;
    ImageView lockIcon;
    ImageView lockTargetIcon;
    ImageView arrowToLock;
    ImageView arrowToUnlock;

    /**
     * Both bounds are copied from the icon's initial left margin in the layout. The icon therefore
     * travels between that margin on the left and the same gap from the view's right edge.
     */
    int leftBound , rightBound;

    LockButtonCallback callback;

    /**
     * Leaves the view and icons unset, so only context is usable after this constructor.
     */
    public LockButton( Context context ) {
        this.context=context;
    }
    /**
     * Must be called before the first touch, since the listener calls the callback with no null
     * check.
     */
    public void setCallback(LockButtonCallback callback) {
        this.callback = callback;
    }
    public LockButton(Context context , Activity activity) {
        this.context=context;
        this.activity = activity;


        // Inflated with no parent, so the view is shown only once init adds it to the activity.
        v= LayoutInflater.from(context).inflate( R.layout.lock_button_view,null);
        lockIcon=(ImageView) v.findViewById( R.id.lock_button ) ;
        arrowToLock=(ImageView) v.findViewById( R.id.arrow_to_lock) ;
        arrowToUnlock=(ImageView) v.findViewById( R.id.arrow_to_unlock ) ;
        lockTargetIcon=(ImageView) v.findViewById( R.id.lock_button_target ) ;

        RelativeLayout.LayoutParams relativeParams =(RelativeLayout.LayoutParams) lockIcon.getLayoutParams();
        leftBound = relativeParams.leftMargin;
        rightBound = relativeParams.leftMargin;

        ((AnimationDrawable)arrowToLock.getDrawable()).start();
        ((AnimationDrawable)arrowToUnlock.getDrawable()).start();

        // Five seconds after construction the icon's left margin is nudged 10 px to the right,
        // once. The Handler runs this on the constructing thread's looper, so the constructor
        // needs a thread that has one, such as the main thread.
        new Handler().postDelayed( new Runnable(){
            @Override
            public void run() {
                RelativeLayout.LayoutParams relativeParams =(RelativeLayout.LayoutParams) lockIcon.getLayoutParams();
                relativeParams.leftMargin = relativeParams.leftMargin + 10;
                lockIcon.setLayoutParams(relativeParams);
                v.invalidate();
            }
        } , 5000 );

        lockIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // DOWN and MOVE both reposition the icon. DOWN also shows the target icon and the
                // arrow for the direction the slide will go.
                if ( (motionEvent.getAction() == MotionEvent.ACTION_MOVE) || (motionEvent.getAction() == MotionEvent.ACTION_DOWN) ) {

                    if ( motionEvent.getAction() == MotionEvent.ACTION_DOWN ) {
                        if ( state == UNLOCKED ) {
                            arrowToLock.setVisibility(View.VISIBLE);
                        } else {
                            arrowToUnlock.setVisibility(View.VISIBLE);
                        }
                        lockTargetIcon.setVisibility(View.VISIBLE);
                        callback.pressToLock();
                    }



                    int currentX = (int) motionEvent.getRawX();
                    int currentY = (int) motionEvent.getRawY();

                    RelativeLayout.LayoutParams relativeParams =(RelativeLayout.LayoutParams) lockIcon.getLayoutParams();

                    // The touch point and the icon's measured size go to
                    // Java.centerPointToLeftTop, and index 0 of its result is used as the new left
                    // margin.
                    int[] current_XY = Java.centerPointToLeftTop( currentX , currentY ,
                            lockIcon.getMeasuredWidth() , lockIcon.getMeasuredHeight() );


                    // Snap zones are half an icon wide. With leftBound 20 and a 100 px icon, any x
                    // below 70 pins the icon at 20, and unlocks it if it was locked.
                    if ( current_XY[0] < leftBound + (lockIcon.getMeasuredWidth()/2) ) {
                        relativeParams.leftMargin = leftBound;
                        lockIcon.setImageResource( R.mipmap.ic_lock_button ) ;

                        if ( state == LOCKED ) {
                            unlock();
                        }

                    } else if ( current_XY[0] > (   v.getMeasuredWidth() - rightBound - lockIcon.getMeasuredWidth() - (lockIcon.getMeasuredWidth()/2)  )  ) {
                        // Mirror of the left case. With a 1000 px wide view, rightBound 20 and a
                        // 100 px icon, any x above 830 pins the margin at 880, and locks if
                        // unlocked.
                        relativeParams.leftMargin = v.getMeasuredWidth() - rightBound - lockIcon.getMeasuredWidth();
                        lockIcon.setImageResource( R.mipmap.ic_locked_button ) ;
                        if ( state == UNLOCKED ) {
                            lock();
                        }

                    } else {
                        // Between the zones the icon follows the finger without changing state.
                        relativeParams.leftMargin = current_XY[0];
                    }

                    lockIcon.setLayoutParams(relativeParams);

                    v.invalidate();

                } else if ( motionEvent.getAction() == MotionEvent.ACTION_UP ) {
                    // On release the icon settles at the end that matches state, so a drag that
                    // never reached a snap zone springs back.
                    callback.up();

                    RelativeLayout.LayoutParams relativeParams =(RelativeLayout.LayoutParams) lockIcon.getLayoutParams();

                    if ( state==UNLOCKED ) {
                        relativeParams.leftMargin = leftBound;
                        callback.unlocked();

                    } else {
                        relativeParams.leftMargin = v.getMeasuredWidth() - rightBound - lockIcon.getMeasuredWidth();
                        callback.locked();
                    }

                    lockTargetIcon.setVisibility(View.INVISIBLE);
                    arrowToLock.setVisibility(View.INVISIBLE);
                    arrowToUnlock.setVisibility(View.INVISIBLE);

                    lockIcon.setLayoutParams(relativeParams);
                    arrowToLock.clearAnimation();
                    v.invalidate();
                }
                // Consuming every event keeps the rest of the gesture coming to this listener.
                return true;
            }
        });
    }

    public View getView() {
        return v;
    }

    /**
     * Adds the view over the activity's content, filling the parent. Call it once, as the view
     * then already has a parent.
     */
    public void init() {
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.MATCH_PARENT );

        activity.addContentView( v , relativeParams );
    }

    public ImageView getLockIcon() {
        return lockIcon;
    }
    /**
     * Moves the target icon to the left side, where the next unlocking drag ends, and hides the
     * drag hints. The lock icon itself is positioned by the touch listener or lockUI.
     */
    public void lock() {
        state = LOCKED;

        RelativeLayout.LayoutParams imageParams =(RelativeLayout.LayoutParams) lockTargetIcon.getLayoutParams();
        imageParams.removeRule( RelativeLayout.ALIGN_PARENT_RIGHT );
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lockTargetIcon.setLayoutParams(imageParams);



        lockTargetIcon.setVisibility(View.INVISIBLE);
        arrowToLock.setVisibility(View.INVISIBLE);
        arrowToUnlock.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirror of lock(): the target goes back to the right end, where the next locking drag will
     * finish.
     */
    public void unlock() {
        state = UNLOCKED;

        RelativeLayout.LayoutParams imageParams =(RelativeLayout.LayoutParams) lockTargetIcon.getLayoutParams();
        imageParams.removeRule( RelativeLayout.ALIGN_PARENT_LEFT );
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lockTargetIcon.setLayoutParams(imageParams);


        lockTargetIcon.setVisibility(View.INVISIBLE);
        arrowToLock.setVisibility(View.INVISIBLE);
        arrowToUnlock.setVisibility(View.INVISIBLE);
    }

    /**
     * Puts the icon at the right end with the locked image and reports locked, but leaves state as
     * it is; pair it with lock() to keep state and display in step. It uses measured widths, so it
     * only places the icon correctly after the view has been measured.
     */
    public void lockUI() {
        RelativeLayout.LayoutParams relativeParams =(RelativeLayout.LayoutParams) lockIcon.getLayoutParams();
        relativeParams.leftMargin = v.getMeasuredWidth() - rightBound - lockIcon.getMeasuredWidth();
        lockIcon.setImageResource( R.mipmap.ic_locked_button );

        lockIcon.setLayoutParams(relativeParams);

        v.invalidate();
        callback.locked();
    }

    /**
     * Same as lockUI for the left end, reporting unlocked without touching state.
     */
    public void unlockUI() {
        RelativeLayout.LayoutParams relativeParams =(RelativeLayout.LayoutParams) lockIcon.getLayoutParams();
        relativeParams.leftMargin = leftBound;
        lockIcon.setImageResource( R.mipmap.ic_lock_button );

        lockIcon.setLayoutParams(relativeParams);

        v.invalidate();
        callback.unlocked();
    }

    public void hideButton() {
        lockIcon.setVisibility(View.INVISIBLE);
    }

    public void showButton() {
        lockIcon.setVisibility(View.VISIBLE);
    }

    public int getStatus() {
        return state;
    }
}
