package com.RENRIREL.herzservice.Objects;

import android.widget.GridLayout;
import android.widget.TextView;

/**
 * Plain holder for one grid cell's views, filled by the code that inflates the cell.
 */
public class GridViewHolder
{
    public GridLayout gridLayout;
    public TextView labelView, statusView, valueView, unitView;
}
