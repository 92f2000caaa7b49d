/*
 * Receives the picker's Calendar, possibly null, after each date or time change.
 */
package de.talsalix.CustomViews;

import java.util.Calendar;

public interface DateTimeListener {
    public void onDateChanged(Calendar calendar);
    public void onTimeChanged(Calendar calendar);
}
