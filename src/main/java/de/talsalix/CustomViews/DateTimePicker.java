/*
 * A button that opens a date, time or month dialog and keeps the chosen value in a Calendar. The
 * type is read from the dtp_type attribute at construction, but listeners, dialogs and the click
 * handler exist only after setup. So setup must run before a click or any setter that touches the
 * widget. calendar holds the current value and oldCalendar the last confirmed one: Cancel restores
 * from oldCalendar, and Delete clears both. A confirmed choice updates the text, sends message 1
 * to an optional Handler and calls listener if it is non-null.
 */
package de.talsalix.CustomViews;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;

import unnamed.AndroidUtils;
import unnamed.TimeUtils;
import unnamed.StringRes;
import unnamed.Styleables;

/**
 * Ein Button, der einen Dialog zur Auswahl von Datum, Zeit oder Monat öffnet;
 * holt date und time von dem User und speichert es in calendar
 * XML Parameter:
 *      dtp_type: 1 (Datum), 2 (Zeit) oder 3 (Monat)
 * 
 * Code:
 *  mDate.setup(this, mHandler);
 *      mContext
 *      optional: mHandler (bekommt Nachricht 1, wenn ein Datum/Zeit ausgewählt wurde)
 *  mDate.getTimeStampS();
 *      bekomm Zeit von Picker in Sekunden zurück
 *  mDate.getCalendar();
 *      bekomm datum oder zeit von Picker als Calendar
 *
 */
public class DateTimePicker extends Button implements View.OnClickListener {
    /**
     * The current value, null after Delete. Values passed in are cloned before being stored here,
     * and getCalendar hands out a clone.
     */
    Calendar                             calendar;
    private String                       title;
    /**
     * The last confirmed or externally set value, and the target of Cancel. While it is null and
     * userSelected is false, getCalendar returns null and getTimeStampS returns -1.
     */
    Calendar                             oldCalendar;
    // 1 = date, 2 = time, 3 = month
    int                                  type;
    // global
    private Context                      context;
    /**
     * Called after each OK or Delete when non-null, with calendar, which is null after Delete.
     */
    DateTimeListener                     listener;
    private DatePickerDialog             datePickerDialog;
    /**
     * Built by setupListener. Each dialog captures the reference when it is constructed, so this
     * must exist before the dialog is created.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = null;
    private TimePickerDialog             timePickerDialog;
    private TimePickerDialog.OnTimeSetListener timeSetListener = null;

    /**
     * Receives a message with what 1; null means no messages are sent.
     */
    private android.os.Handler            handler;
    /**
     * Set only in createDatePickerDialog, so it stays null for the time type.
     */
    private DatePicker                   datePicker;
    /**
     * Set by confirmSelection so that a value with no oldCalendar still counts as chosen.
     */
    private boolean                      userSelected = false;
    /**
     * Bounds applied to a picked time, defaulting to the whole day; a time outside them goes to the
     * bound it passed.
     */
    int minHour = 0;
    int minMinute = 0;
    int maxHour = 23;
    int maxMinute = 59;

    /*
     * -------------------------------- Constructor ----------------------------
     */
    public DateTimePicker(final Context context,
            final AttributeSet attrs,
            final int defStyle) {
        // The constructors only read dtp_type and show the placeholder; context, listeners and
        // dialogs come from setup.
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    public DateTimePicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    /**
     * reads the attributes from the xml file and saves it inside global
     * variables
     * 
     * @param context
     * @param attrs
     * @return void
     */
    private void loadAttributes(final Context context, final AttributeSet attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, Styleables.CustomView, 0, 0);

        try {
            // A missing dtp_type defaults to 1, the date type.
            type = ta.getInt(Styleables.CustomView_dtp_type, 1);
        } finally {
            ta.recycle();
        }
        // Shows the pattern placeholder until a value is confirmed.
        updateText();
    }

    private void updateText() {
        // An unknown type changes neither text nor title, so title may stay null.
        if (type == 1) {
            setText(TimeUtils.getDatePattern());
            title = getResources().getString(StringRes.head_setDate);
        } else if (type == 2) {
            setText(TimeUtils.getTimePattern());
            title = getResources().getString(StringRes.head_setTime);
        } else if (type == 3){
            setText("MM.YYYY");
            title = getResources().getString(StringRes.head_setMonth);
        }
        invalidate();
        requestLayout();
    }
    // ------------------------------------------------- WICHTIGE FUNKTIONNEN

    /**
     * create the datepickerdialog with the values from the calendar
     */
    private void createDatePickerDialog() {
        // Set to saved date
        final int month = calendar.get(Calendar.MONTH);
        // setup fills calendar just before this call, so it is non-null here. Calendar.MONTH is
        // zero-based, the same base DatePickerDialog takes, so no offset is added.
        final int year = calendar.get(Calendar.YEAR);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        // dateSetListener is captured now, which is why setupListener runs first in setup.
        datePickerDialog = new DatePickerDialog(context, dateSetListener, year, month, day);
        datePickerDialog.setTitle(title);
        // Add Delete Button
        datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                context.getString(StringRes.str_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Clearing both makes getCalendar return null and getTimeStampS -1, and
                        // the next click starts again from the current time.
                        calendar = null;
                        oldCalendar = null;
                        AndroidUtils.logDebug("delete datepicker mCalendar == null & mCalendarOld == null");
                        // With calendar null the set listener shows the placeholder and tells
                        // handler and listener; the date passed is not read.
                        dateSetListener.onDateSet(datePicker, 0, 0, 0);
                    }
                });
        // add cancel button
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        AndroidUtils.logDebug("cancel datepicker");
                        // Spinning the wheels changes only the widget, not calendar, so the widget
                        // is reset from the last confirmed value. With nothing confirmed, calendar
                        // becomes null and showPicker starts afresh on the next click.
                        if (oldCalendar != null) {
                            calendar = (Calendar) oldCalendar.clone();
                            updateDatePicker();
                            AndroidUtils.logDebug("mCalendarOld != null --> mCalendar: " + getDateStr());
                        } else {
                            calendar = null;
                            AndroidUtils.logDebug("mCalendarOld == null --> mCalendar == null ");
                        }
                    }
                });
        // read datepicker
        datePicker = datePickerDialog.getDatePicker();
        // min and max date
        setMinDateLimit();
        setMaxDateLimit();
        // hide spinner
        if (type == 3) {
            // Month type reuses the date dialog with only month and year visible.
            this.hideDaySpinner();
        }
    }

    private void createTimePickerDialog() {
        // HOUR_OF_DAY is 0 to 23, matching the 24-hour dialog requested by the last argument true.
        final int hour = (calendar.get(Calendar.HOUR_OF_DAY));
        final int minute = (calendar.get(Calendar.MINUTE));

        // timeSetListener is captured here, so setupListener must have built it.
        timePickerDialog = new TimePickerDialog(context, timeSetListener, hour, minute, true);
        timePickerDialog.setTitle(title);

        // Add Delete Button
        timePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                context.getString(StringRes.str_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        calendar = null;
                        oldCalendar = null;
                        AndroidUtils.logDebug("delete timepicker mCalendar == null & mCalendarOld == null");
                        // As for the date: the placeholder is shown and the listener told.
                        timeSetListener.onTimeSet(null, 0, 0);
                    }
                });
        // add cancel button
        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        AndroidUtils.logDebug("cancel timepicker");
                        if (oldCalendar != null) {
                            // Resets the time widget to the confirmed value, undoing unsaved
                            // spins.
                            calendar = (Calendar) oldCalendar.clone();
                            updateTimePicker();
                            AndroidUtils.logDebug("mCalendarOld != null --> mCalendar: " + getDateStr());
                        } else {
                            calendar = null;
                            AndroidUtils.logDebug("mCalendarOld == null --> mCalendar == null ");
                        }
                    }
                });
    }

    /**
     * Opens a dialog to pick the date or time
     */
    private void showPicker() {
        // setup always leaves calendar non-null, so this branch runs only after Delete, or after
        // Cancel with nothing confirmed. The dialog then restarts at the current time, and
        // oldCalendar stays null, so nothing counts as chosen until OK.
        if (calendar == null) {
            calendar = Calendar.getInstance();
            oldCalendar = null;
            AndroidUtils.logDebug("show() mCalendar = " + getDateStr());
            if (type == 1 || type == 3) {
                updateDatePicker();
            } else if (type == 2) {
                updateTimePicker();
            } else {
                // Only types 1, 2 and 3 have a dialog.
                AndroidUtils.showToastText(context, "Fehler mit DateTimePicker!");
            }
        }
        // Date and month types share the date dialog.
        if (type == 1 || type == 3) {
            datePickerDialog.show();
        } else {
            timePickerDialog.show();
        }
    }

    /**
     * set the max date in the datepicker
     * 
     * @return void returns nothing
     */
    private void setMaxDateLimit() {
        final Calendar tempCal = Calendar.getInstance();
        // Month 11 is the twelfth month, as Calendar months count from 0. set() leaves MILLISECOND
        // at its current value, so the limit falls somewhere within that last second.
        tempCal.set(2030, 11, 31, 23, 59, 59);
        final long maxDate = tempCal.getTimeInMillis();

        datePicker.setMaxDate(maxDate);
    }

    /**
     * set the min date in the datepicker
     * 
     * @return void returns nothing
     */
    private void setMinDateLimit() {
        final Calendar tempCal = Calendar.getInstance();
        // Month 0 is the first month; the milliseconds are kept from the current time, as in
        // setMaxDateLimit.
        tempCal.set(1910, 0, 1, 0, 0, 0);
        final long minDate = tempCal.getTimeInMillis();

        datePicker.setMinDate(minDate);
    }

    /**
     * Each of these three falls back to its placeholder when calendar is null.
     */
    final void updateDateText() {
        setText(getDateStr());
    }

    final void updateTimeText() {
        setText(getTimeStr());
    }

    final void updateMonthText() {
        setText(getMonthStr());
    }

    private void setupListener() {
        // Skipped in edit mode. Date and month share the date listener, and every other type gets
        // the time listener.
        if (!isInEditMode()) {
            if (type == 1 || type == 3) {
                createDateListener();
            } else {
                createTimeListener();
            }
        }
    }

    private void createDateListener() {
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker view, final int year, final int monthOfYear,
                    final int dayOfMonth) {
                AndroidUtils.logDebug("onDateSet()");
                // calendar is null only on the Delete path, which calls this with zeros that must
                // not be written.
                if (calendar != null) {
                    // Only the date fields change; the time of day stays as it was.
                    calendar.set(year, monthOfYear, dayOfMonth);
                    // The snapshot becomes the new Cancel target and marks the value as chosen.
                    oldCalendar = (Calendar) calendar.clone();
                    AndroidUtils.logDebug("mCalendar == " + getDateStr());
                } else {
                    AndroidUtils.logDebug("mCalendar = null");
                }
                // Unlike the time listener, the handler is notified here after Delete as well.
                if (type == 1) {
                    updateDateText();
                    notifyHandler();
                } else if (type == 3) {
                    updateMonthText();
                    notifyHandler();
                }
                if (listener != null) {
                    listener.onDateChanged(calendar);
                }
            }
        };
    }

    private void createTimeListener() {
        timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(final TimePicker view, int hourOfDay,
                    int minute) {
                AndroidUtils.logDebug("onTimeSet");
                if (calendar != null) {
                    // The time of day is compared with the bounds in minutes of the day and goes to
                    // a bound only outside them. Example: with minimum 8:30, a pick of 9:10 stays.
                    int picked = hourOfDay * 60 + minute;
                    // The minimum check comes first, so if the minimum lies after the maximum, a
                    // pick before the minimum becomes the minimum.
                    if (picked < minHour * 60 + minMinute) {
                        // Example: a minimum of 8:30 is 510 minutes. A pick of 7:05 is 425
                        // minutes, so it becomes 8:30.
                        hourOfDay = minHour;
                        minute = minMinute;
                    } else if (picked > maxHour * 60 + maxMinute) {
                        // Example: a maximum of 17:45 is 1065 minutes. A pick of 18:10 is 1090
                        // minutes, so it becomes 17:45.
                        hourOfDay = maxHour;
                        minute = maxMinute;
                    }
                    // The date, seconds and milliseconds of calendar are kept.
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    oldCalendar = (Calendar) calendar.clone();
                    AndroidUtils.logDebug("mCalendar == " + getTimeStr());
                    // This call sits inside the non-null branch, so Delete on the time dialog
                    // sends no handler message.
                    notifyHandler();
                } else {
                    AndroidUtils.logDebug("mCalendar = null");
                }
                // This runs on both paths, so a deleted time shows the pattern placeholder.
                updateTimeText();
                if (listener != null) {
                    listener.onTimeChanged(calendar);
                }
            }
        };
    }

    /**
     * update the datepicker with the values from the calendar
     */
    final void updateDatePicker() {
        // Needs datePicker, so it works only after setup with type 1 or 3, and with a non-null
        // calendar.
        final int month = (calendar.get(Calendar.MONTH));
        final int year = (calendar.get(Calendar.YEAR));
        final int day = (calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.updateDate(year, month, day);
    }

    /**
     * update the timepicker with the values from the calendar
     */
    final void updateTimePicker() {
        final int hour = (calendar.get(Calendar.HOUR_OF_DAY));
        final int minute = (calendar.get(Calendar.MINUTE));
        // Seconds and milliseconds are zeroed in calendar itself. So for the time type, values
        // stored by setCalendar, setTimeIn* or showPicker become whole minutes before
        // getTimeStampS reads them.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        timePickerDialog.updateTime(hour, minute);
    }

    /**
     * hide the day spinner from the DatePicker via reflection
     */
    private void hideDaySpinner() {
        try {
            // Reads the private mDaySpinner field of the platform DatePicker. If reading it
            // throws, the stack trace is printed and the day spinner stays visible.
            final Field f = DatePicker.class.getDeclaredField("mDaySpinner");
            f.setAccessible(true);
            ((View) f.get(datePicker)).setVisibility(View.GONE);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    final void notifyHandler() {
        if (handler != null) {
            // The message carries no data; the receiver reads the value back through getCalendar
            // or getTimeStampS.
            final Message msg = handler.obtainMessage(1);
            msg.sendToTarget();
        }
    }

    // -------------------------------------------------- GETTER AND SETTER
    /**
     * confirm selection outside of picker
     * */
    public void confirmSelection() {
        // Makes getCalendar and getTimeStampS report calendar even when oldCalendar is null, such
        // as the current-time start value from setup. The text then shows that value.
        userSelected = true;
        if (type == 1) {
            updateDateText();
        } else if (type == 2) {
            updateTimeText();
        } else if (type == 3) {
            updateMonthText();
        }
    }

    public Calendar getCalendar() {
        Calendar ret = null;

        AndroidUtils.logDebug("get Calendar from datetimepicker");
        if (calendar != null) {
            if (type == 1 || type == 3) {
                AndroidUtils.logDebug("mCalendar: " + getDateStr());
            } else if (type == 2) {
                AndroidUtils.logDebug("mCalendar: " + getTimeStr());
            }
            boolean selected = true;
            // calendar exists right after setup, but it counts as a choice only if oldCalendar was
            // set by OK, setCalendar, setTimeIn* or setup with a calendar, or if confirmSelection
            // was called.
            if (oldCalendar == null && !userSelected) {
                selected = false;
            }
            if (selected) {
                // Changes to the returned object do not reach the field.
                ret = (Calendar) calendar.clone();
            }
        } else {
            AndroidUtils.logDebug("mCalendar == null");
        }
        return ret;
    }

    /**
     * gets the date string from the calendar
     * 
     * @return String dateStr (dd.mm.yy)
     */
    public String getDateStr() {
        // The placeholder is the date pattern itself, the same text updateText shows before any
        // value exists.
        String str = TimeUtils.getDatePattern();
        if (calendar != null) {
            str = TimeUtils.formatDate(calendar);
        }

        return str;
    }

    /**
     * gets the month string from the calendar
     * 
     * @return String monthStr (month year)
     */
    public String getMonthStr() {
        // With no value this returns "- - -", not the "MM.YYYY" text that updateText shows.
        String str = "- - -";
        if (calendar != null) {
            // Short month name in the default locale, followed by a space and the year number.
            str = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            str += " " + calendar.get(Calendar.YEAR);
        }

        return str;
    }
    /**
     * gets the time from the calendar in seconds
     * 
     * @return int time in seconds
     */
    public int getTimeStampS() {
        // -1 means there is no value or nothing has been chosen, by the same rule as getCalendar.
        int timeInS = -1;
        if (calendar != null) {
            boolean selected = true;
            if (oldCalendar == null && !userSelected) {
                selected = false;
            }

            if (selected) {
                timeInS = TimeUtils.toEpochSeconds(calendar);
            }
        }
        return timeInS;
    }

    /**
     * gets the time string from the calendar
     * 
     * @return String timeStr (hh:mm)
     */
    public String getTimeStr() {
        String str = TimeUtils.getTimePattern();
        if (calendar != null) {
            str = TimeUtils.formatTime(calendar);
        }

        return str;
    }

    @Override
    /**
     * connecting the view to the clicklistener
     * 
     * @param View
     *            v
     * @return void returns nothing
     */
    public void onClick(final View v) {
        // Opens the dialog built by setup.
        showPicker();
    }

    public void setCalendar(final Calendar cal) {
        AndroidUtils.logDebug("get Calendar to datepicker");
        // cal must be non-null. Storing both copies makes the value count as chosen and become the
        // Cancel target. setup must come first, as the widget update below uses the dialog or its
        // picker.
        calendar = (Calendar) cal.clone();
        oldCalendar = (Calendar) calendar.clone();
        // Every type other than 2 updates the date widget.
        if (type == 2) {
            updateTimePicker();
        } else {
            updateDatePicker();
        }
    }

    public void setMaxDate(final Calendar date) {
        // Only for date types after setup. It replaces the fixed upper limit of the current picker
        // and leaves calendar untouched.
        final long maxDate = date.getTimeInMillis();
        datePicker.setMaxDate(maxDate);
    }

    public void setMaxTime(int hour, int minute) {
        // The bounds apply at the next OK in the time dialog. The dialog still offers every time,
        // and a value already stored is not re-checked.
        maxHour = hour;
        maxMinute = minute;
        AndroidUtils.logDebug("setMaxTime: " + maxHour + ":" + maxMinute);
    }

    public void setMinDate(final Calendar date) {
        // Like setMaxDate: it works only on the current date picker and is lost when setup builds
        // a new one.
        final long minDate = date.getTimeInMillis();
        datePicker.setMinDate(minDate);
    }

    public void setMinTime(int hour, int minute) {
        // No order against the maximum is enforced; see the clamping in createTimeListener.
        minHour = hour;
        minMinute = minute;
        AndroidUtils.logDebug("setMinTime: " + minHour + ":" + minMinute);
    }


    /**
     * sets the timestamp in milliseconds to the datepicker
     * 
     * @param ts
     */
    public void setTimeInMillis(final long ts) {
        AndroidUtils.logDebug("get ts to datepicker: " + ts);
        // Only values at or below Integer.MIN_VALUE are rejected and leave the old value in place.
        // Every other timestamp, including negative ones, is accepted.
        if (ts > Integer.MIN_VALUE) {
            calendar = (Calendar) TimeUtils.calendarFromMillis(ts).clone();
            oldCalendar = (Calendar) calendar.clone();
            if (type == 2) {
                updateTimePicker();
            } else {
                updateDatePicker();
            }
        } else {
            AndroidUtils.logInfo("dtp setTimeInMillis invalid ts");
        }
    }

    public void setTimeInSeconds(final int ts) {
        AndroidUtils.logDebug("get ts to datepicker: " + ts);
        // For an int only Integer.MIN_VALUE fails this check, so it serves as the "no value"
        // marker.
        if (ts > Integer.MIN_VALUE) {
            calendar = (Calendar) TimeUtils.calendarFromSeconds(ts).clone();
            oldCalendar = (Calendar) calendar.clone();
            if (type == 2) {
                updateTimePicker();
            } else {
                updateDatePicker();
            }
        } else {
            AndroidUtils.logInfo("dtp setTimeInSeconds invalid ts");
        }
    }

    // ----------------------------------------------------- HELPER

    public void setup(final Context context) {
        // -1 keeps the type read from XML, and a null handler means no messages.
        setup(context, null, -1, null);
    }

    public void setup(final Context context, final android.os.Handler handler) {
        setup(context, null, -1, handler);
    }

    public void setup(final Context context, final int type, final android.os.Handler handler) {
        setup(context, null, type, handler);
    }

    public void setup(final Context context, final Calendar cal) {
        setup(context, cal, -1, null);
    }

    /**
     * setup a DateTimePicker
     * 
     * @param context
     * @param cal
     * @param handler
     */
    public void setup(final Context context, final Calendar cal, final android.os.Handler handler) {
        setup(context, cal, -1, handler);
    }

    /**
     * setup a DateTimePicker
     * 
     * @param context
     * @param cal
     * @param myType (-1 keeps the current type)
     * @param handler
     */
    public void setup(final Context context, final Calendar cal, final int myType,
            final android.os.Handler handler) {
        // The dialogs are built with this context below, so it must be set before they are
        // created.
        this.context = context;
        if (myType != -1) {
            this.type = myType;
        }
        this.handler = handler;
        // Read date or create a new object
        if (cal != null) {
            AndroidUtils.logDebug("create datepicker with mCalendar = " + TimeUtils.formatDate(cal));
            calendar = (Calendar) cal.clone();
            oldCalendar = (Calendar) cal.clone();
            AndroidUtils.logDebug("mCalendar = " + getDateStr());
        } else {
            AndroidUtils.logDebug("create datepicker mCalendar = null");
            calendar = Calendar.getInstance();
            oldCalendar = null;
        }
        // Listeners come before dialogs because the dialog constructors take the listener
        // references.
        setupListener();

        // Calling setup again builds new dialogs. Min and max dates set earlier are lost, because
        // the new picker gets the fixed range.
        if (this.type == 1 || this.type == 3) {
            createDatePickerDialog();
        } else if (this.type == 2) {
            createTimePickerDialog();
        } else {
            AndroidUtils.showToastText(context, "Fehler mit DateTimePicker!");
        }

        // This resets the text to the pattern placeholder even when cal was given; the value
        // appears only after OK or confirmSelection.
        updateText();
        // Clicks open the dialog only from this point on.
        setOnClickListener(this);
    }

}
