package unnamed;

/**
 * Receives the values picked in the dialogs of DialogHelper. resultCode is the title resource of
 * the dialog that reports, so one listener can tell several pickers apart. Every method does nothing
 * unless overridden, so a listener implements only the results it uses.
 */
public interface ValuePickerListener {

    /** The number picker of an open dialog moved from oldValue to newValue. */
    default void onNumberPickerScroll(int oldValue, int newValue) {
    }

    /** Confirmed value of showSinglePicker. */
    default void onSizeChanged(int newSize) {
    }

    /** Confirmed year of showRangePicker. */
    default void onBirthYearChanged(int year) {
    }

    /** Confirmed value of showDecimalPicker; subUnits is 0 when the picker showed whole numbers only. */
    default void onWeightChanged(int units, int subUnits) {
    }

    default void onPickerShown(int resultCode) {
    }

    /** Index into the items of showListPicker. */
    default void onItemSelected(int resultCode, int index) {
    }

    default void onItemScrolled(int resultCode, int index) {
    }

    default void onPickerCancelled(int resultCode) {
    }
}
