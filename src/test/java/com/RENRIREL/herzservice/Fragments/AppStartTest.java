/*
 * Robolectric tests cover the first-run slides of ActivityStart, its personal-data page and the
 * hand-over to ActivityMain. They then cover the drawer, the info and video dialogs, the settings
 * and the BMI screens. Each test starts from prepare(), drives the UI through AppDriver, and
 * checks views, started intents, toasts, or rows read back through VitalDataSource and PrefsUtils.
 * Values picked in dialogs are checked twice: as text on the page and as stored entries. In those
 * entries kind 3 holds a height in cm and kind 4 a weight in grams. The h1000dp qualifier gives a
 * tall screen, so more drawer and page rows are laid out at once.
 */
package com.RENRIREL.herzservice.Fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;

import com.RENRIREL.herzservice.Activities.ActivityMain;
import com.RENRIREL.herzservice.Activities.ActivityStart;
import com.RENRIREL.herzservice.R;
import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import unnamed.IdRes;
import unnamed.PrefsUtils;
import unnamed.ValueUtils;
import unnamed.VitalDataSource;

import static com.RENRIREL.herzservice.Fragments.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** App start and main screen: slides, personal data, drawer, dialogs, settings, BMI, tracking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AppStartTest {

    @Before
    public void setUp() {
        prepare();
    }

    private static ActivityStart personalDataPage(ActivityController<ActivityStart> start) {
        ((ViewPager) start.get().findViewById(R.id.vpFragmentSlider)).setCurrentItem(3);
        idle();
        return start.get();
    }

    @Test
    public void slidesAndPersonalDataLeadToTheMainScreen() {
        ActivityController<ActivityStart> start = Robolectric.buildActivity(ActivityStart.class).setup();
        ActivityStart s = start.get();
        View finish = s.findViewById(R.id.tvFragmentSliderPagerNavigationRight);
        assertEquals(s.getString(R.string.slider1_title), text(s.findViewById(R.id.tvSliderTitle)));
        // rbSlider3 selects the third slide, pager index 2. The finish control stays hidden until
        // the last page.
        s.findViewById(R.id.rbSlider3).performClick();
        assertEquals(2, ((ViewPager) s.findViewById(R.id.vpFragmentSlider)).getCurrentItem());
        assertEquals(View.GONE, finish.getVisibility());

        personalDataPage(start);
        assertEquals(View.VISIBLE, finish.getVisibility());
        assertTrue(((RadioButton) s.findViewById(R.id.rbSlider4)).isChecked());
        // With nothing stored, the page shows its defaults of 175 cm and 75.0 kg.
        assertEquals("175", text(s.findViewById(R.id.tvBMISize)));
        assertEquals("75.0", text(s.findViewById(R.id.tvBMIWeight)));

        s.findViewById(R.id.tvBMISize).performClick();
        picker(IdRes.npDialogNumberPickerInt).setValue(180);
        ok();
        s.findViewById(R.id.tvBMIWeight).performClick();
        picker(IdRes.npDialogNumberPickerInt).setValue(72);
        // The weight dialog splits the value into a whole part and one decimal digit. Here 72 and
        // 3 give 72.3 kg, which is stored below as 72300 grams.
        picker(IdRes.npDialogNumberPickerDecimal).setValue(3);
        ok();
        s.findViewById(R.id.tvBMIBirthyear).performClick();
        picker(IdRes.npDialogNumberPickerInt).setValue(1980);
        ok();
        ((Switch) s.findViewById(R.id.switchBMIGender)).setChecked(true);
        assertEquals("180", text(s.findViewById(R.id.tvBMISize)));
        assertEquals("72.3", text(s.findViewById(R.id.tvBMIWeight)));

        // Finishing starts ActivityMain and finishes the start screen. Its lifecycle is then run
        // to the end before the stored rows are read back.
        finish.performClick();
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(s.isFinishing());
        start.pause().stop().destroy();

        VitalDataSource vds = new VitalDataSource(s);
        assertEquals("180", vds.getLatestEntry(3, Integer.MIN_VALUE).getNote());
        assertEquals("72300", vds.getLatestEntry(4, Integer.MIN_VALUE).getNote());
        assertEquals(1980, PrefsUtils.readIntPref(s, "birthday", 0));
        assertEquals(1, PrefsUtils.readIntPref(s, "gender", 0));

        // the main screen opens on the cardio scan; the BMI screen uses the stored data
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        idle();
        assertTrue(shown(main) instanceof FragmentViewPager);
        openItem(main, 3);
        // BMI = 72.3 / (1.80 × 1.80) = 72.3 / 3.24 ≈ 22.31, shown with one decimal as 22.3.
        assertEquals("22.3", text(main.findViewById(R.id.tvBMIValue)));
        assertEquals("72.3 kg", text(main.findViewById(R.id.tvBMIWeight)));
    }

    @Test
    public void drawerOpensEverySectionWithTitleAndInfo() {
        ActivityMain main = startMain();
        // Each row holds a drawer position, the fragment class expected there and the toolbar
        // title. Positions 0 and 4 are not in the table; 4 is checked below.
        Object[][] items = {{1, FragmentViewPager.class, R.string.head_respiration}, {2, FragmentViewPager.class, R.string.head_hrv},
                {3, FragmentBMI.class, R.string.head_bmi}, {5, FragmentDiary.class, R.string.head_diary},
                {6, FragmentDiaryEntry.class, R.string.head_bloodGlucose}, {7, FragmentDiaryEntry.class, R.string.head_bloodpressure},
                {8, FragmentDiaryEntry.class, R.string.head_personalConstitution}, {9, FragmentDiaryEntry.class, R.string.head_note},
                {10, FragmentSettings.class, R.string.head_settings}};
        for (Object[] item : items) {
            openItem(main, (Integer) item[0]);
            assertEquals(item[1], shown(main).getClass());
            assertEquals(main.getString((Integer) item[2]), text(main.findViewById(R.id.tvToolbarTitle)));
        }
        // the measurement pages leave with their pager
        for (Object page : main.getSupportFragmentManager().getFragments()) {
            // By now the BMI, diary and settings sections have replaced the pager, and neither
            // measurement fragment remains in the fragment manager.
            assertFalse(page instanceof FragmentHRV || page instanceof FragmentRespiration);
        }
        // a section header opens nothing
        openItem(main, 4);
        // Position 10 was the last one opened, so FragmentSettings must still be the shown
        // fragment after position 4 is tapped.
        assertTrue(shown(main) instanceof FragmentSettings);

        // The toolbar icon opens an info dialog for the current section; its close control must
        // hide it.
        main.findViewById(R.id.ivToolbar).performClick();
        AlertDialog info = dialog();
        assertEquals(main.getString(R.string.head_settings), text(info.findViewById(IdRes.tvDialogInfoTitle)));
        assertEquals(main.getString(R.string.info_settings), text(info.findViewById(IdRes.tvDialogInfoMsg)));
        info.findViewById(IdRes.tvDialogInfoClose).performClick();
        assertFalse(info.isShowing());

        // These are screen names recorded while the sections above were opened. containsAll lets
        // other names be recorded as well.
        assertTrue(Tracker.SCREENS.containsAll(Arrays.asList("Herzservice Cardioscan", "Herzservice Atmung", "Herzservice Blutzucker",
                "Herzservice Blutdruck", "Herzservice Verfassung", "Herzservice Notiz")));
    }

    @Test
    public void videoDialogOnFirstResumeOnlyAndBackKeepsTheMainScreen() {
        ActivityMain main = startMain();
        AlertDialog video = dialog();
        // The video dialog is up right after the first start. Its link control starts an
        // ACTION_VIEW intent, checked next.
        video.findViewById(IdRes.tvDialogLink).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.youtube.com/watch?v=oQm_NyZFoME", link.getDataString());
        video.findViewById(IdRes.tvDialogLinkClose).performClick();

        // back with the drawer open closes it, keeps the main screen and hints; with it closed back leaves
        slideDrawer(main, true);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.msg_app_closing), ShadowToast.getTextOfLatestToast());
        slideDrawer(main, false);
        // The second back press comes with the drawer closed, and only this one finishes the
        // activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // A second start must not show a new dialog: the latest dialog is still the one from the
        // first start.
        startMain();
        assertSame(video, dialog());
    }

    @Test
    public void settingsChangeUnitsOfPersonalDataAndMeasureTime() {
        ActivityMain main = startMain();
        openItem(main, 10);
        // Switches to imperial units and a 120 s measure time. Position 2 then opens the pager,
        // whose HRV page has taken over the 120.
        main.findViewById(R.id.switchSettingsImperial).performClick();
        main.findViewById(R.id.rbSettingsTime120).performClick();
        openItem(main, 2);
        assertEquals(120, ((FragmentViewPager) shown(main)).hrvFragment.measureSeconds);

        // personal data in inches and pounds, stored in cm and grams
        ActivityController<ActivityStart> start = Robolectric.buildActivity(ActivityStart.class).setup();
        ActivityStart s = personalDataPage(start);
        // 175 cm / 2.54 ≈ 68.9, shown as 69 in; 75 kg ≈ 165.3 lb, shown as 165.
        assertEquals("69", text(s.findViewById(R.id.tvBMISize)));
        assertEquals("165", text(s.findViewById(R.id.tvBMIWeight)));
        s.findViewById(R.id.tvBMISize).performClick();
        // In inches the height picker spans 35 to 83.
        assertEquals(35, picker(IdRes.npDialogNumberPickerInt).getMinValue());
        assertEquals(83, picker(IdRes.npDialogNumberPickerInt).getMaxValue());
        picker(IdRes.npDialogNumberPickerInt).setValue(70);
        ok();
        s.findViewById(R.id.tvBMIWeight).performClick();
        // Pounds are picked as whole numbers, so the decimal picker row is hidden.
        assertEquals(View.GONE, dialog().findViewById(IdRes.llDialogNumberPickerDecimalPlace).getVisibility());
        picker(IdRes.npDialogNumberPickerInt).setValue(200);
        ok();
        assertEquals("70", text(s.findViewById(R.id.tvBMISize)));
        assertEquals("200", text(s.findViewById(R.id.tvBMIWeight)));
        s.findViewById(R.id.tvBMIWeight).performClick();
        // Reopening the weight dialog shows 200 again, so the value survives the trip through
        // grams.
        assertEquals(200, picker(IdRes.npDialogNumberPickerInt).getValue());
        ok();
        start.pause();
        VitalDataSource vds = new VitalDataSource(s);
        // 70 in × 2.54 = 177.8 cm, stored rounded as 178.
        assertEquals("178", vds.getLatestEntry(3, Integer.MIN_VALUE).getNote());
        assertEquals(String.valueOf(ValueUtils.poundsToGrams(200)), vds.getLatestEntry(4, Integer.MIN_VALUE).getNote());
    }

    @Test
    public void storedBodyDataOutsideTheLimitsIsClampedAndOldEntriesKeepTheirBmi() {
        VitalDataSource vds = new VitalDataSource(RuntimeEnvironment.getApplication());
        // A height of 250 cm and a weight of 30000 g are stored at time -1000, both outside the
        // ranges the page allows.
        vds.saveDiaryEntry(-1000, "250", 3, true);
        vds.saveDiaryEntry(-1000, "30000", 4, true);
        ActivityController<ActivityStart> start = Robolectric.buildActivity(ActivityStart.class).setup();
        ActivityStart s = personalDataPage(start);
        // Loading clamps them to the limits, 210 cm and 45.0 kg. Pausing then stores the clamped
        // values as the latest entries, as the next asserts read.
        assertEquals("210", text(s.findViewById(R.id.tvBMISize)));
        assertEquals("45.0", text(s.findViewById(R.id.tvBMIWeight)));
        start.pause();
        assertEquals("210", vds.getLatestEntry(3, Integer.MIN_VALUE).getNote());
        assertEquals("45000", vds.getLatestEntry(4, Integer.MIN_VALUE).getNote());

        // the BMI of an older weight entry uses that weight and the height stored with it
        ActivityMain main = startMain();
        // Opens the weight entry from time -1000: 30.0 / (2.50 × 2.50) = 30 / 6.25 = 4.8. The
        // clamped 210 cm would have given 30 / 4.41 ≈ 6.8.
        main.showDiaryEntry(vds.getLatestEntry(4, -1000));
        idle();
        assertEquals("4.8", text(main.findViewById(R.id.tvBMIValue)));
        assertEquals("30.0 kg", text(main.findViewById(R.id.tvBMIWeight)));
    }
}
