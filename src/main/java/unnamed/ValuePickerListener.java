package unnamed;

/**
 * Receives the values picked in the dialogs of DialogHelper. resultCode is the title resource of
 * the dialog that reports, so one listener can tell several pickers apart.
 */
public interface ValuePickerListener {

    /** The number picker of an open dialog moved from oldValue to newValue. */
    void onNumberPickerScroll(int oldValue, int newValue);

    /** Confirmed value of showSinglePicker. */
    void onSizeChanged(int newSize);

    /** Confirmed year of showRangePicker. */
    void onBirthYearChanged(int year);

    /** Confirmed value of showDecimalPicker; subUnits is 0 when the picker showed whole numbers only. */
    void onWeightChanged(int units, int subUnits);

    void onPickerShown(int resultCode);

    /** Index into the items of showListPicker. */
    void onItemSelected(int resultCode, int index);

    void onItemScrolled(int resultCode, int index);

    void onPickerCancelled(int resultCode);
}
