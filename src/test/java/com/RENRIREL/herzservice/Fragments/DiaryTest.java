/*
 * Robolectric tests of the diary list and the entry editors in ActivityMain. Rows are seeded
 * straight into VitalDataSource before the activity starts. Timestamps are epoch minutes built
 * from a day offset and an hour, so each entry lands in a known day group. Groups run newest day
 * first, and once expanded each day row is followed by its own entries, newest first. Rows are
 * reached by flat list position and touched with synthetic MotionEvents. Editor changes are saved
 * when the editor is left by opening another drawer item, which is why most checks follow
 * openItem(main, 5).
 */
package com.RENRIREL.herzservice.Fragments;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.RENRIREL.herzservice.Activities.ActivityMain;
import com.RENRIREL.herzservice.Objects.DiaryEntry;
import com.RENRIREL.herzservice.R;

import de.talsalix.CustomViews.DateTimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.TimeUtils;
import unnamed.ValueUtils;
import unnamed.VitalDataSource;

import static com.RENRIREL.herzservice.Fragments.AppDriver.*;
import static org.junit.Assert.*;

/** The diary and the entry editors, reached through the drawer of ActivityMain. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DiaryTest {

    /**
     * A fresh source on the test application, used both to seed rows and to read back what the
     * screens saved.
     */
    private VitalDataSource vds;

    @Before
    public void setUp() {
        prepare();
        vds = new VitalDataSource(RuntimeEnvironment.getApplication());
    }

    private static Calendar at(int daysAgo, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        // Only hour and minute are set, so seconds and milliseconds keep the current clock.
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    private static int minutes(int daysAgo, int hour) {
        return TimeUtils.toEpochMinutes(at(daysAgo, hour));
    }

    /** Opens the diary and expands every day; rows then are day, its entries, next day, ... */
    private static ExpandableListView diary(ActivityMain main) {
        openItem(main, 5);
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.elvDiary);
        // With every group expanded the flat positions are predictable. For two days of two
        // entries each: 0 day, 1 and 2 its entries, 3 next day, 4 and 5 its entries.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            list.expandGroup(g);
        }
        idle();
        return list;
    }

    private static View row(ExpandableListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Touches a row at x=10, moves to toX and lets go. */
    private static void drag(View row, float toX) {
        // All events share the down time t. With toX 10 only DOWN and UP at the same x are sent,
        // which is a tap. Otherwise two MOVE steps go halfway and then to toX; for toX 300 that is
        // x 155, then 300.
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        if (toX != 10) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (10 + toX) / 2, 11, 0));
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 11, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 11, 0));
        idle();
    }

    private static String detail(View row, int index) {
        // Reads the index-th child of the first view inside the entry's children container.
        ViewGroup root = (ViewGroup) ((ViewGroup) row.findViewById(R.id.containerDiaryChildren)).getChildAt(0);
        return text(root.getChildAt(index));
    }

    @Test
    public void daysShowIconsAndEntryDetailsAndATappedEntryOpensForEditing() {
        // After diary() the rows are: 0 today, 1 BP at 10:00, 2 note at 9:00, 3 yesterday, 4 the
        // kind 11 entry at 8:00, 5 the kind 13 entry at 7:00.
        vds.saveDiaryEntry(minutes(0, 10), "120/ 80", 2, true);
        vds.saveDiaryEntry(minutes(0, 9), "\nHello", 5, true);
        vds.saveDiaryEntry(minutes(1, 8), "1", 11, true);
        // Called right after the kind 11 entry is saved; row 4 below shows these glucose values
        // with it.
        vds.addBloodGlucose(120, 25);
        vds.saveDiaryEntry(minutes(1, 7), "4", 13, true);
        ActivityMain main = startMain();
        ExpandableListView list = diary(main);

        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(String.valueOf(at(0, 0).get(Calendar.DAY_OF_MONTH)), text(row(list, 0).findViewById(R.id.tvDiaryGroupDayOfMonth)));
        assertEquals(at(0, 0).getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()), text(row(list, 0).findViewById(R.id.tvDiaryGroupMonth)));
        assertEquals(String.valueOf(at(0, 0).get(Calendar.YEAR)), text(row(list, 0).findViewById(R.id.tvDiaryGroupYear)));
        GridLayout icons = (GridLayout) row(list, 0).findViewById(R.id.glDiaryGroupIcons);
        assertNotNull(((ImageView) icons.getChildAt(1)).getDrawable());
        // The second icon slot of today has a drawable; the third holds a BitmapDrawable with no
        // bitmap.
        assertNull(((BitmapDrawable) ((ImageView) icons.getChildAt(2)).getDrawable()).getBitmap());

        View bp = row(list, 1);
        assertEquals("120", text(bp.findViewById(R.id.tvDetailBPSys)));
        assertEquals("80", text(bp.findViewById(R.id.tvDetailBPDia)));
        // Mean arterial pressure (120 + 2 × 80) / 3 = 93.3, shown as 93.
        assertEquals("93", text(bp.findViewById(R.id.tvDetailBPMAP)));
        assertEquals("Hello", detail(row(list, 2), 0));
        View glucose = row(list, 4);
        assertEquals(main.getString(R.string.bloodGlucose_past_meal), text(glucose.findViewById(R.id.tvDetailGlucoseHead)));
        assertEquals("120", text(glucose.findViewById(R.id.tvDetailMg)));
        // 120 mg/dL ÷ about 18 ≈ 6.67, shown as 6.7 mmol/L. The stored 25 shows as 2.5, so insulin
        // is kept in tenths of a unit.
        assertEquals("6.7", text(glucose.findViewById(R.id.tvDetailMol)));
        assertEquals("2.5", text(glucose.findViewById(R.id.tvDetailInsulin)));
        assertEquals(main.getString(R.string.const_super), detail(row(list, 5), 0));

        // A drag to the same x is a tap, which opens the entry's editor.
        drag(bp, 10);
        assertTrue(shown(main) instanceof FragmentDiaryEntry);
        assertEquals(main.getString(R.string.head_bloodpressure), text(main.findViewById(R.id.tvToolbarTitle)));
        SeekBar systole = (SeekBar) main.findViewById(R.id.seekBarSystole);
        // A systole of 120 sits at progress 70, so the bar starts at 50, and progress 80 means
        // 130.
        assertEquals(70, systole.getProgress());
        systole.setProgress(80);
        // Reopening the diary leaves the editor and saves the change as an update: today still
        // holds two entries.
        list = diary(main);
        assertEquals("130", text(row(list, 1).findViewById(R.id.tvDetailBPSys)));
        List<DiaryEntry> today = vds.getDiaryEntries(minutes(0, 0), minutes(0, 23));
        assertEquals(2, today.size());
        assertEquals("130/ 80", today.get(0).getNote());
    }

    @Test
    public void aTappedMeasurementOpensItsAnalysisWithItsValues() {
        int[] lumi = new int[600], deltas = new int[600];
        for (int i = 0; i < lumi.length; i++) {
            // A triangle wave with a 24-sample period, running from 1120 down to 1000 and back,
            // with every sample 33 ms apart. The 600 samples make 25 periods.
            lumi[i] = 1000 + 10 * Math.abs(i % 24 - 12);
            deltas[i] = 33;
        }
        vds.saveDiaryEntry(minutes(0, 10), "", 6, true);
        vds.saveSession(1, ValueUtils.packTwoIntArrays(lumi, deltas), ValueUtils.zipBytes(new byte[0]), false);
        // Links the newest history row to the newest session by their highest ids.
        vds.linkSession(vds.getMaxValue("history", "id"), vds.getMaxValue("session", "id"));
        ActivityMain main = startMain();
        drag(row(diary(main), 1), 10);
        assertTrue(shown(main) instanceof FragmentAnalysis);
        // the pulse computed from the stored series (a beat every 792 ms)
        assertEquals("75", text(main.findViewById(R.id.tvAnalysisHRVBeats)));
    }

    @Test
    public void swipeDeletesEntriesUntilTheDiaryIsEmpty() {
        vds.saveDiaryEntry(minutes(0, 10), "120/ 80", 2, true);
        vds.saveDiaryEntry(minutes(1, 9), "\nOld", 5, true);
        vds.saveDiaryEntry(minutes(2, 9), "\nOlder", 5, true);
        ActivityMain main = startMain();
        ExpandableListView list = diary(main);
        // Rows now: 0 today, 1 BP, 2 yesterday, 3 "Old", 4 the collapsed day before.
        list.collapseGroup(2);
        idle();
        View emptyView = main.findViewById(R.id.tvDiaryEmpty);
        // While entries exist the empty hint is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, emptyView.getVisibility());

        // dragging the last entry of yesterday pulls its delete action out from the left
        View note = row(list, 3);
        View delete = note.findViewById(R.id.tvDiaryChildDelete);
        drag(note, 300);
        // A translation of 0 means the delete view has slid fully into place.
        assertEquals(0f, delete.getTranslationX(), 0.01f);
        delete.performClick();
        idle();
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // The day that held "\nOld" is gone, so the newest kind 5 note is now "\nOlder".
        assertEquals("\nOlder", vds.getLatestEntry(5, Integer.MIN_VALUE).getNote());
        // the older day moves up and stays closed
        assertTrue(list.isGroupExpanded(0));
        assertFalse(list.isGroupExpanded(1));

        // a short drag closes again; a full one deletes the last entry and the diary is empty
        View bp = row(list, 1);
        drag(bp, 30);
        // Child 1 of the row is the part that slides; a 20 px drag snaps it back to 0.
        assertEquals(0f, ((ViewGroup) bp).getChildAt(1).getTranslationX(), 0.01f);
        drag(bp, 300);
        // Deleting the BP empties today, so the older day becomes group 0, still collapsed. That
        // is why it is expanded before row 1 is used.
        bp.findViewById(R.id.tvDiaryChildDelete).performClick();
        idle();
        list.expandGroup(0);
        idle();
        drag(row(list, 1), 300);
        row(list, 1).findViewById(R.id.tvDiaryChildDelete).performClick();
        idle();
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        // Nothing of kind 2 is left, so the lookup gives null.
        assertNull(vds.getLatestEntry(2, Integer.MIN_VALUE));
    }

    @Test
    public void editorsSaveNewEntriesAndEditExistingOnes() {
        // The controller is kept so the activity can be paused and resumed below.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        idle();
        openItem(main, 7);
        ((SeekBar) main.findViewById(R.id.seekBarSystole)).setProgress(70);
        ((SeekBar) main.findViewById(R.id.seekBarDiastole)).setProgress(40);
        openItem(main, 9);
        ((EditText) main.findViewById(R.id.editTextComment)).setText("Hello");
        openItem(main, 6);
        // Tag 0 becomes the note "0". Glucose progress 110 is stored as 120 mg, so that bar starts
        // at 10.
        main.findViewById(R.id.rbBGTag0).performClick();
        ((SeekBar) main.findViewById(R.id.sbEntryBloodGlucose)).setProgress(110);
        ((SeekBar) main.findViewById(R.id.sbEntryInsulinUnits)).setProgress(25);
        // leaving the app and coming back saves the new entry once
        controller.pause().resume();
        openItem(main, 8);
        main.findViewById(R.id.rbEditConstSuper).performClick();
        openItem(main, 5);

        assertEquals("120/ 80", vds.getLatestEntryOfKind(2, Integer.MAX_VALUE).getNote());
        assertEquals("4", vds.getLatestEntryOfKind(13, Integer.MAX_VALUE).getNote());
        DiaryEntry note = vds.getLatestEntryOfKind(5, Integer.MAX_VALUE);
        assertEquals("\nHello", note.getNote());
        DiaryEntry glucose = vds.getLatestEntryOfKind(11, Integer.MAX_VALUE);
        assertEquals("0", glucose.getNote());
        Bundle rates = vds.getBloodGlucoseBundle(glucose.getEntryId());
        assertEquals(120, rates.getInt("mg"));
        assertEquals(25, rates.getInt("insulinUnits"));

        // existing entries open with their values and are updated in place
        main.showDiaryEntry(glucose);
        idle();
        // The stored 120 mg reopens at progress 110.
        assertEquals(110, ((SeekBar) main.findViewById(R.id.sbEntryBloodGlucose)).getProgress());
        ((SeekBar) main.findViewById(R.id.sbEntryInsulinUnits)).setProgress(30);
        main.showDiaryEntry(note);
        idle();
        EditText comment = (EditText) main.findViewById(R.id.editTextComment);
        assertEquals("Hello", comment.getText().toString());
        comment.setText("Changed");
        // Leaving for the diary saves both edits in place: insulin 30 and the note "\nChanged".
        openItem(main, 5);
        assertEquals(30, vds.getBloodGlucoseBundle(glucose.getEntryId()).getInt("insulinUnits"));
        assertEquals("\nChanged", vds.getLatestEntryOfKind(5, Integer.MAX_VALUE).getNote());
        // an emptied note is not saved: the stored text stays
        main.showDiaryEntry(vds.getLatestEntryOfKind(5, Integer.MAX_VALUE));
        idle();
        ((EditText) main.findViewById(R.id.editTextComment)).setText("");
        openItem(main, 5);
        assertEquals("\nChanged", vds.getLatestEntryOfKind(5, Integer.MAX_VALUE).getNote());
        // BP, note, glucose and the kind 13 entry make four; updates and the ignored empty note
        // added none.
        assertEquals(4, vds.getDiaryEntries(0, Integer.MAX_VALUE).size());
    }

    @Test
    public void invalidOrUntouchedEntriesAreNotSavedAndASameTimeEntryIsUpdated() {
        ActivityMain main = startMain();
        // Editors opened and left untouched save nothing.
        openItem(main, 7);
        openItem(main, 9);
        openItem(main, 6);
        openItem(main, 7);
        ((SeekBar) main.findViewById(R.id.seekBarSystole)).setProgress(40);
        ((SeekBar) main.findViewById(R.id.seekBarDiastole)).setProgress(60);
        openItem(main, 5);
        // a deleted date leaves the note without a time: leaving saves nothing
        openItem(main, 9);
        ((EditText) main.findViewById(R.id.editTextComment)).setText("Dateless");
        main.findViewById(R.id.dtpActivityDiaryEntryDate).performClick();
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        openItem(main, 5);
        assertEquals(0, vds.getDiaryEntries(0, Integer.MAX_VALUE).size());

        for (String text : new String[]{"First", "Second"}) {
            // Both notes get today 08:00. The second save replaces the first instead of adding a
            // row.
            openItem(main, 9);
            ((DateTimePicker) main.findViewById(R.id.dtpActivityDiaryEntryDate)).setCalendar(at(0, 8));
            ((DateTimePicker) main.findViewById(R.id.dtpActivityDiaryEntryTime)).setCalendar(at(0, 8));
            ((EditText) main.findViewById(R.id.editTextComment)).setText(text);
            openItem(main, 5);
        }
        List<DiaryEntry> entries = vds.getDiaryEntries(0, Integer.MAX_VALUE);
        assertEquals(1, entries.size());
        assertEquals("\nSecond", entries.get(0).getNote());
        assertEquals(minutes(0, 8), entries.get(0).getTimestamp());
    }

    @Test
    public void pagesLoadUntilTheEnd() {
        for (int day = 0; day < 7; day++) {
            vds.saveDiaryEntry(minutes(day, 12), "\nDay " + day, 5, true);
        }
        ActivityMain main = startMain();
        // Seven days hold one note each.
        openItem(main, 5);
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.elvDiary);
        FragmentDiary diary = (FragmentDiary) shown(main);
        assertEquals(7, list.getExpandableListAdapter().getGroupCount());
        // endReached is already set once the seven days have loaded.
        assertTrue(diary.endReached);

        // past the end nothing more is loaded until the diary is reloaded
        vds.saveDiaryEntry(minutes(9, 12), "\nOlder", 5, true);
        // Relayout and idling give the list a chance to ask for more. With endReached set none is
        // loaded, so the entry from nine days ago stays out.
        list.requestLayout();
        idle();
        assertEquals(7, list.getExpandableListAdapter().getGroupCount());
        // refreshDiary reloads from the start and picks up the eighth day.
        main.refreshDiary();
        idle();
        assertEquals(8, list.getExpandableListAdapter().getGroupCount());
    }
}
