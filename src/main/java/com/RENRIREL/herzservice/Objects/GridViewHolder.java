package com.RENRIREL.herzservice.Objects;

import android.widget.GridLayout;
import android.widget.TextView;

/**
 * Plain holder for one diary day header's views, filled by the code that inflates the header.
 */
public class GridViewHolder
{
    public GridLayout gridLayout;
    public TextView dayOfWeekView, yearView, dayOfMonthView, monthView;
}
