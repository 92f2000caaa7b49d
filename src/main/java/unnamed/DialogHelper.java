/*
 * Each picker method follows the same path: createNumberPickerView fills a two-slot NumberPicker
 * array, the view-based showPicker adds OK and Cancel buttons around an OK callback that reads
 * that array, and the builder-based showPicker attaches the cancel report, shows the dialog
 * through showBuilder and then reports onPickerShown. The list picker skips the first two steps
 * and passes its own builder straight to the builder-based showPicker. The info and link dialogs
 * share setTitleAndMessage for their title bar and message and showClosable for their close label.
 * The activity and the listener are fixed at construction and shared by every dialog built here.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.RENRIREL.herzservice.R;

import java.text.DecimalFormatSymbols;

/**
 * Builds and shows the app's dialogs: info and link texts, number, range and list pickers. The
 * pickers report to the ValuePickerListener; without one (null) their results are dropped.
 */
public class DialogHelper {

    private final Activity activity;
    /**
     * May be null; every call into it happens only when it is set, either through its own check or
     * through the OK wrapper in the view-based showPicker.
     */
    private final ValuePickerListener listener;

    /**
     * Without a listener the pickers still open, but OK, cancel, taps and scrolling report
     * nothing.
     */
    public DialogHelper(Activity activity) {
        this(activity, null);
    }

    public DialogHelper(Activity activity, ValuePickerListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The builder is returned unshown, so the caller can add buttons such as addOkButton before
     * passing it to showBuilder.
     */
    public AlertDialog.Builder createDialogBuilder(int style, int titleRes, int msgRes, boolean cancelable) {
        return new AlertDialog.Builder(activity, style)
                .setTitle(titleRes)
                .setMessage(msgRes)
                .setCancelable(cancelable);
    }

    public void addOkButton(AlertDialog.Builder builder) {
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public AlertDialog showBuilder(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Title in a bar of colorRes, the message below it, and a close label.
     */
    public void showInfoDialog(int colorRes, String title, int msgRes, int titleStyle, int msgStyle) {
        View view = activity.getLayoutInflater().inflate(LayoutRes.dialog_info, null);
        setTitleAndMessage(view, IdRes.tvDialogInfoTitle, IdRes.tvDialogInfoMsg, colorRes, title, msgRes, titleStyle, msgStyle);

        showClosable(view, IdRes.tvDialogInfoClose);
    }

    /** The title bar and the message that the info and link dialogs share. */
    private void setTitleAndMessage(View view, int titleId, int msgId, int colorRes, CharSequence title, int msgRes,
                                    int titleStyle, int msgStyle) {
        TextView titleView = (TextView) view.findViewById(titleId);
        TextView msgView = (TextView) view.findViewById(msgId);

        titleView.setTextAppearance(activity, titleStyle);
        titleView.setBackgroundResource(colorRes);
        titleView.setText(title);
        msgView.setTextAppearance(activity, msgStyle);
        msgView.setText(msgRes);
    }

    /**
     * Like the info dialog, with a link label below the message that opens link in a browser.
     */
    public void showLinkDialog(int colorRes, int titleRes, int msgRes, int linkRes, final String link,
                               int titleStyle, int msgStyle, int linkStyle, int linkBackground) {
        View view = activity.getLayoutInflater().inflate(LayoutRes.dialog_link, null);
        setTitleAndMessage(view, IdRes.tvDialogLinkTitle, IdRes.tvDialogLinkMsg, colorRes, activity.getString(titleRes), msgRes,
                titleStyle, msgStyle);
        TextView linkView = (TextView) view.findViewById(IdRes.tvDialogLink);
        linkView.setTextAppearance(activity, linkStyle);
        linkView.setBackgroundResource(linkBackground);
        linkView.setText(linkRes);
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });

        showClosable(view, IdRes.tvDialogLinkClose);
    }

    /** Whole numbers from min to max; OK reports onSizeChanged. */
    public void showSinglePicker(int titleRes, int unitRes, int min, int max, int value) {
        // A final array lets the OK callback read the pickers that createNumberPickerView stores
        // into it afterwards.
        final NumberPicker[] pickers = new NumberPicker[2];
        // Integer.MIN_VALUE as the decimal hides the decimal-place picker, so only whole numbers
        // are offered.
        View view = createNumberPickerView(titleRes, unitRes, min, max, value, Integer.MIN_VALUE, pickers);
        showPicker(titleRes, view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onSizeChanged(pickers[0].getValue());
            }
        });
    }

    /**
     * Units from min to max and one decimal place (0..9) for subunits; subunits -1 shows whole
     * numbers only. OK reports onWeightChanged.
     */
    public void showDecimalPicker(int titleRes, int unitRes, int min, int max, int units, int subunits) {
        final NumberPicker[] pickers = new NumberPicker[2];
        View view = createNumberPickerView(titleRes, unitRes, min, max, units, subunits, pickers);
        showPicker(titleRes, view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A hidden decimal picker (subunits -1) counts as 0, so units 72 with subunits -1
                // reports onWeightChanged(72, 0), and units 72 with subunits 5 reports (72, 5).
                int decimal = pickers[1].getVisibility() == View.VISIBLE ? pickers[1].getValue() : 0;
                listener.onWeightChanged(pickers[0].getValue(), decimal);
            }
        });
    }

    /**
     * Years from TimeUtils.getMinYear() to getMaxYear(); unitRes Integer.MIN_VALUE shows no unit.
     * OK reports onBirthYearChanged.
     */
    public void showRangePicker(int titleRes, int unitRes, int year) {
        final NumberPicker[] pickers = new NumberPicker[2];
        // A year outside these bounds is clamped by createNumberPickerView, so the dialog always
        // opens on a year inside the range.
        View view = createNumberPickerView(titleRes, unitRes, TimeUtils.getMinYear(), TimeUtils.getMaxYear(),
                year, Integer.MIN_VALUE, pickers);
        showPicker(titleRes, view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onBirthYearChanged(pickers[0].getValue());
            }
        });
    }

    /** One row per item; a tap reports onItemSelected with the item's index. */
    public void showListPicker(final int titleRes, String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, LayoutRes.lv_row_textview, IdRes.tvLVRowTextView, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.dialogStyle)
                .setTitle(titleRes)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This runs on a tap in the list; the titleRes passed with it lets one
                        // listener tell several list pickers apart.
                        if (listener != null) {
                            listener.onItemSelected(titleRes, which);
                        }
                    }
                });
        // This list dialog has no OK or Cancel button, so cancelling it with back still reports
        // onPickerCancelled through the builder-based showPicker.
        AlertDialog dialog = showPicker(titleRes, builder);
        // getListView only has a list once the dialog is shown, so this has to follow showPicker;
        // selection changes from key or focus moves, not taps, go to onItemScrolled.
        dialog.getListView().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemScrolled(titleRes, position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void showClosable(View view, int closeId) {
        // The dialog is created before the close listener is attached because that listener needs
        // a reference to it in order to dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.dialogStyle).setView(view).create();
        view.findViewById(closeId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fills dialog_number_picker: pickers[0] takes whole units, pickers[1] the decimal place,
     * which is hidden when decimal is below 0 or Integer.MIN_VALUE.
     */
    private View createNumberPickerView(int titleRes, int unitRes, int min, int max, int value, int decimal,
                                        NumberPicker[] pickers) {
        View view = activity.getLayoutInflater().inflate(LayoutRes.dialog_number_picker, null);
        pickers[0] = (NumberPicker) view.findViewById(IdRes.npDialogNumberPickerInt);
        pickers[1] = (NumberPicker) view.findViewById(IdRes.npDialogNumberPickerDecimal);
        TextView unitView = (TextView) view.findViewById(IdRes.tvDialogNumberPickerUnit);
        TextView decimalChar = (TextView) view.findViewById(IdRes.tvDialogNumberPickerDecimalChar);

        pickers[0].setMinValue(min);
        pickers[0].setMaxValue(max);
        // The start value is clamped into [min, max], e.g. min 30, max 250 and value 0 open on 30,
        // and value 300 opens on 250.
        pickers[0].setValue(Math.max(min, Math.min(max, value)));
        pickers[1].setMinValue(0);
        pickers[1].setMaxValue(9);

        // Both -1 and Integer.MIN_VALUE are below 0 here, so either one hides the decimal place.
        if (decimal >= 0) {
            pickers[1].setValue(decimal);
            // The separator follows the default locale, for example "." or ",", so the two pickers
            // read like a local decimal number.
            decimalChar.setText(String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator()));
        } else {
            // The OK callback in showDecimalPicker checks this visibility to decide whether
            // pickers[1] holds a value.
            view.findViewById(IdRes.llDialogNumberPickerDecimalPlace).setVisibility(View.GONE);
            pickers[1].setVisibility(View.GONE);
        }

        // With Integer.MIN_VALUE the unit label is left as the layout defines it.
        if (unitRes != Integer.MIN_VALUE) {
            unitView.setText(unitRes);
        }

        // Only the whole-unit picker reports scrolling; changes to the decimal place are seen only
        // when OK is pressed.
        pickers[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    listener.onNumberPickerScroll(oldVal, newVal);
                }
            }
        });
        return view;
    }

    private void showPicker(final int titleRes, View view, final DialogInterface.OnClickListener onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.dialogStyle)
                .setTitle(titleRes)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Wrapping every OK callback in this check lets their bodies call the
                        // listener without a null check of their own.
                        if (listener != null) {
                            onOk.onClick(dialog, which);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() rather than dismiss() is used so that the cancel listener fires
                        // and onPickerCancelled is reported, the same as pressing back.
                        dialog.cancel();
                    }
                });
        showPicker(titleRes, builder);
    }

    /** Shows the picker dialog and tells the listener; cancelling reports onPickerCancelled. */
    private AlertDialog showPicker(final int titleRes, AlertDialog.Builder builder) {
        // This is called for Cancel and the back key, and never for OK, so the listener gets
        // exactly one of an OK result or onPickerCancelled.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onPickerCancelled(titleRes);
                }
            }
        });
        AlertDialog dialog = showBuilder(builder);
        // Reported after show(), so the listener is told only once the dialog is on screen.
        if (listener != null) {
            listener.onPickerShown(titleRes);
        }
        return dialog;
    }
}
