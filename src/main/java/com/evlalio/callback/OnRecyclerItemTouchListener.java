/*
 * Turns single taps on a RecyclerView into item-click callbacks that carry the tapped item's
 * holder, layout position and tap coordinates. The constructor binds a gesture detector to the
 * list's context. Every intercepted touch event is fed to that detector. Only a completed single
 * tap on a child view reports a click and consumes the event, and subclasses supply onItemClick.
 */
package com.evlalio.callback;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract class OnRecyclerItemTouchListener implements RecyclerView.OnItemTouchListener{

    private GestureDetectorCompat mGestureDetectorCompat;
    private RecyclerView mRecyclerView;

    private class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Resolves the tap point to a child view; a tap on empty space between or past items
            // finds none and is left unhandled.
            View childView = mRecyclerView.findChildViewUnder(e.getX(),e.getY());
            if(childView != null){
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(childView);
                onItemClick(holder, mRecyclerView.getChildLayoutPosition(childView), e.getX(), e.getY());
                return true;
            }

            return false;
        }
    }

    public OnRecyclerItemTouchListener(RecyclerView recyclerView){
        this.mRecyclerView = recyclerView;
        mGestureDetectorCompat = new GestureDetectorCompat(recyclerView.getContext(), new ItemTouchHelperGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        //拦截事件
        boolean flag = false;
        // The detector returns true only when onSingleTapUp handled a tap, so other gestures pass
        // through to the list for scrolling.
        if (mGestureDetectorCompat.onTouchEvent(e))
        {
            flag = true;
        }
        return flag;
    }
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    public abstract void onItemClick(RecyclerView.ViewHolder viewHolder, int position, float x, float y);

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
