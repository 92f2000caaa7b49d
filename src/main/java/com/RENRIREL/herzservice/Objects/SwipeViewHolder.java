/*
 * Plain holder for one swipeable diary row's views, filled in and read by the code that builds the
 * row.
 */
package com.RENRIREL.herzservice.Objects;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

public class SwipeViewHolder
{
    public SwipeLayout swipeLayout;
    public FrameLayout actionContainer;
    public ImageView iconView;
    public TextView titleView, subtitleView, deleteView;
}
