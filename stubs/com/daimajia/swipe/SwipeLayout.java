package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * Stand-in for the swipe row of the com.daimajia.swipe library (not served here), with the members
 * ExpandableDiaryAdapter calls. The last child is the surface, the first child the action view,
 * placed at the drag edge. Dragging the surface away from that edge reveals the action; let go past
 * half the action's width the row stays open, otherwise it closes. A tap on a closed row clicks it
 * as an item of the surrounding list, a tap on an open row closes it.
 */
public class SwipeLayout extends FrameLayout {

    /** PullOut moves the action view in with the surface, LayDown leaves it lying under the surface. */
    public enum ShowMode { LayDown, PullOut }

    public enum DragEdge { Left, Right }

    private ShowMode showMode = ShowMode.PullOut;
    private DragEdge dragEdge = DragEdge.Right;
    private boolean swipeEnabled = true;

    private final int touchSlop;
    private float downX, downY;
    private int startOffset;
    /** How far the surface is moved, towards the right when positive. */
    private int offset;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
        setOffset(offset);
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
        setOffset(0);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    private int actionWidth() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    private void setOffset(int newOffset) {
        int width = actionWidth();
        offset = dragEdge == DragEdge.Left ? Math.max(0, Math.min(width, newOffset)) : Math.max(-width, Math.min(0, newOffset));
        if (getChildCount() < 2) {
            return;
        }
        getChildAt(getChildCount() - 1).setTranslationX(offset);
        View action = getChildAt(0);
        // the action view is laid out at the left; at the right edge it starts beyond the surface
        int hidden = dragEdge == DragEdge.Left ? -width : getWidth();
        int shown = dragEdge == DragEdge.Left ? 0 : getWidth() - width;
        action.setTranslationX(showMode == ShowMode.PullOut ? hidden + offset : shown);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setOffset(offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getChildCount() < 2) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down(ev);
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getChildCount() < 2) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startsDrag(ev)) {
                    setOffset(startOffset + (int) (ev.getX() - downX));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    settle();
                } else if (offset != 0) {
                    setOffset(0);
                } else {
                    clickInList();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                settle();
                break;
        }
        return true;
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        startOffset = offset;
        dragging = false;
    }

    /** A horizontal move beyond the touch slop starts a drag and keeps the list from scrolling. */
    private boolean startsDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    private void settle() {
        int width = actionWidth();
        boolean open = Math.abs(offset) > width / 2;
        setOffset(open ? (dragEdge == DragEdge.Left ? width : -width) : 0);
        dragging = false;
    }

    private void clickInList() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof AdapterView)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(this);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(this, position, list.getItemIdAtPosition(position));
            }
        } else {
            performClick();
        }
    }
}
