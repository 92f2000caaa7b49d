/*
 * Edits one diary entry of four kinds, blood pressure (type 2), note (5), blood glucose (11) and
 * personal constitution (13), and saves it when the fragment pauses. onCreate copies the type, row
 * id, stored value and minute timestamp from the DiaryEntry argument. onCreateView then inflates a
 * per-type value layout through a ViewStub, wires its controls and sets the date and time pickers.
 * The controls write into shared fields such as systole, glucoseMg and constitution. On pause,
 * saveIfChanged turns those fields into a value string, compares it and the picked time with the
 * stored baseline, and inserts or updates a row through VitalDataSource.
 */
package com.RENRIREL.herzservice.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.RENRIREL.herzservice.Activities.ActivityMain;
import com.RENRIREL.herzservice.Objects.DiaryEntry;
import com.RENRIREL.herzservice.R;
import com.RENRIREL.herzservice.Tools.AppTracker;

import de.talsalix.CustomViews.DateTimePicker;

import java.util.Calendar;

import unnamed.AndroidUtils;
import unnamed.TimeUtils;
import unnamed.ValueUtils;
import unnamed.VitalDataSource;

public class FragmentDiaryEntry extends Fragment {

	private DateTimePicker timePicker;
	private DateTimePicker datePicker;

	private final String TAG = "FragmentDiaryEntry";

	private int type = -1;
	/**
	 * A row id above zero means the screen edits a stored entry; zero or below makes saveEntry
	 * insert a new row.
	 */
	private int entryId = -1;
	private String value = null;
	/**
	 * Minutes, the same unit as dt in saveIfChanged; Integer.MIN_VALUE means no stored time, so
	 * initPickers starts at the current time.
	 */
	private int timestamp = Integer.MIN_VALUE;

	private AppTracker tracker;

	/**
	 * The entry is passed as a Parcelable argument under "diaryEntry", which onCreate reads back;
	 * arguments are kept when the system recreates the fragment.
	 */
	public static FragmentDiaryEntry newInstance(DiaryEntry entry) {
		FragmentDiaryEntry fragment = new FragmentDiaryEntry();
		Bundle arguments = new Bundle();

		arguments.putParcelable("diaryEntry", entry);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Both pickers get the same Calendar: the stored timestamp when there is one, otherwise the
	 * current time.
	 */
	private void initPickers() {
		Calendar now = Calendar.getInstance();
		if (this.timestamp != Integer.MIN_VALUE) {
			now = TimeUtils.calendarFromMinutes(this.timestamp);
		}

		this.timePicker.setup(this.getActivity(), now);
		this.datePicker.setup(this.getActivity(), now);

		this.timePicker.confirmSelection();
		this.datePicker.confirmSelection();

		// A stored entry keeps its loaded time, because its pickers are made unclickable.
		if (this.entryId > 0) {
			this.timePicker.setClickable(false);
			this.datePicker.setClickable(false);
		}
	}

	/**
	 * Inserts when rowId is zero or below, otherwise updates that row. For blood glucose, the mg
	 * and insulin numbers are saved in a separate call beside the diary value. After an insert the
	 * host activity, which the cast requires to be ActivityMain, refreshes its diary.
	 */
	private void saveEntry(int rowId, int ts, String value,
			int entryType) {
		VitalDataSource dataSource = new VitalDataSource(this.getActivity()
				.getApplicationContext());

		if (rowId <= 0) {
			// new entry
			dataSource.saveDiaryEntry(ts, value, entryType, true);
			switch (entryType) {
			case 11: // blood glucose
				dataSource.addBloodGlucose(this.glucoseMg, this.insulinUnits);
				break;
			default:
				break;
			}
			AndroidUtils.showToastText(this.getActivity()
					.getApplicationContext(), this.getString(R.string.resultssaved));
			((ActivityMain) this.getActivity()).refreshDiary();
			// from now on the screen edits the stored row
			this.entryId = dataSource.getMaxValue("history", "id");
		} else {
			// change entry
			dataSource.saveHistoryValue(rowId, ts, value);
			if (entryType == 11) { // blood glucose
				dataSource.saveBloodGlucose(rowId, this.glucoseMg,
						this.insulinUnits);
			}

			AndroidUtils.showToastText(this.getActivity()
					.getApplicationContext(), this.getString(R.string.resultssaved));
		}
		// what is stored is what hasChanged compares with on the next pause
		this.timestamp = ts;
		this.value = value;
		this.originalGlucose = this.glucoseMg;
		this.originalInsulin = this.insulinUnits;
	}

	/**
	 * The value layout must be inflated before the type setup, which looks up its controls. The
	 * pickers are looked up afterwards and initialised last. Each of the four types also reports a
	 * screen name to the tracker.
	 */
	private void setupViews(View view) {
		this.inflateValueLayout(view, this.type);
		switch (this.type) {
		case 2: // blood pressure
			this.setupBloodPressure(view);
			this.tracker.trackScreen("Herzservice Blutdruck");
			break;
		case 5: // note
			this.setupNote(view);
			this.tracker.trackScreen("Herzservice Notiz");
			break;
		case 11: // blood glucose
			this.setupBloodGlucose(view);
			this.tracker.trackScreen("Herzservice Blutzucker");
			break;
		case 13: // constitution
			this.setupConstitution(view, true);
			this.tracker.trackScreen("Herzservice Verfassung");
			break;
		default:
			break;
		}

		this.timePicker = (DateTimePicker) view
				.findViewById(R.id.dtpActivityDiaryEntryTime);
		this.datePicker = (DateTimePicker) view
				.findViewById(R.id.dtpActivityDiaryEntryDate);

		this.initPickers();
	}

	/**
	 * Clears the value frame, adds a ViewStub that takes the frame's layout parameters, points it
	 * at the layout for the type and inflates it in its place.
	 */
	private void inflateValueLayout(View view, int type) {
		ViewStub stub = new ViewStub(this.getActivity());
		LinearLayout frame = (LinearLayout) view
				.findViewById(R.id.linearLayoutValue);
		if (frame.getChildCount() > 0) {
			frame.removeAllViews();
		}
		stub.setLayoutParams(frame.getLayoutParams());
		frame.addView(stub);

		switch (type) {
		case 2: // blood pressure
			stub.setLayoutResource(R.layout.edit_layout_bloodpressure);
			break;
		case 5: // note
			stub.setLayoutResource(R.layout.edit_layout_comment);
			break;
		case 11: // blood glucose
			stub.setLayoutResource(R.layout.edit_layout_bloodglucose);
			break;
		case 13: // constitution
			stub.setLayoutResource(R.layout.edit_layout_personalconst);
			break;
		}

		stub.inflate();
	}

	/**
	 * Chosen level from 1 (bad) to 4 (super); -1 until a radio button is checked.
	 */
	int constitution = -1;

	/**
	 * With getValues true, a stored entry's value string is parsed into constitution before the
	 * matching radio button is checked.
	 */
	private void setupConstitution(View view, boolean getValues) {
		final ImageView iconView = (ImageView) view
				.findViewById(R.id.ivEditConstitution);
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rgEditConst);

		// The listener is registered before the initial check below, so that check already runs it
		// and sets constitution and the icon.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Good needs no drawable line of its own because it is the starting
						// drawable.
						int drawable = R.drawable.ic_constitution_good;
						switch (checkedId) {
						case R.id.rbEditConstSuper:
							constitution = 4;
							drawable = R.drawable.ic_constitution_super;
							break;
						case R.id.rbEditConstGood:
							constitution = 3;
							break;
						case R.id.rbEditConstModerate:
							constitution = 2;
							drawable = R.drawable.ic_constitution_moderate;
							break;
						case R.id.rbEditConstBad:
							constitution = 1;
							drawable = R.drawable.ic_constitution_bad;
							break;
						default:
							break;
						}
						iconView.setImageResource(drawable);

					}
				});

		if (this.entryId > 0) {
			if (getValues) {
				this.constitution = ValueUtils.parseIntOrMinusOne(this.value);
			}
			// map values on a 0..100 scale to the four levels
			if (this.constitution > 4) {
				// Example: a stored 60 is above 4 and at most 75, so it becomes level 3; 90
				// becomes 4. Values up to 4 are left as they are.
				if (this.constitution <= 25) {
					this.constitution = 1;
				} else if (this.constitution <= 50) {
					this.constitution = 2;
				} else if (this.constitution <= 75) {
					this.constitution = 3;
				} else {
					this.constitution = 4;
				}
			}
		}
		// Anything other than 1 to 4, including -1 for a new or unparsable entry, checks Good, and
		// the listener then sets constitution to 3.
		switch (this.constitution) {
		case 1:
			radioGroup.check(R.id.rbEditConstBad);
			break;

		case 2:
			radioGroup.check(R.id.rbEditConstModerate);
			break;
		case 3:
			radioGroup.check(R.id.rbEditConstGood);
			break;
		case 4:
			radioGroup.check(R.id.rbEditConstSuper);
			break;
		default:
			radioGroup.check(R.id.rbEditConstGood);
			break;
		}
	}

	/**
	 * The text always shows the clamped value, so insulinUnits stays within 0..600.
	 */
	private void updateInsulinText(TextView insulinText) {
		this.clampInsulin();
		insulinText.setText(ValueUtils.formatScaled(this.insulinUnits, 1));
	}

	/**
	 * setProgress is false when the call comes from the seek bar's own listener, since the bar
	 * already shows the value. Progress is mg minus 10, so 120 mg sits at progress 110 of the 590
	 * maximum.
	 */
	private void updateGlucoseValue(boolean setProgress, TextView glucoseValue,
			TextView glucoseUnit, SeekBar glucoseSeekBar) {

		this.clampGlucose();

		if (setProgress) {
			glucoseSeekBar.setProgress(this.glucoseMg - 10);
		}

		String numberFormatted = ValueUtils.formatGlucoseMmol(this.glucoseMg);
		glucoseValue.setText(String.valueOf(this.glucoseMg));
		glucoseUnit.setText(numberFormatted);
	}

	/**
	 * Compares with the baseline from onCreate or the last save: the time, the value string
	 * (null-safe through TextUtils.equals) and, for blood glucose, the mg and insulin numbers.
	 * While originalGlucose is still -1 for a new glucose entry, any clamped reading counts as
	 * changed.
	 */
	private boolean hasChanged(int dt, String value) {
		boolean hasGlucoseChanged = false;
		if (this.type == 11) { // blood glucose
			hasGlucoseChanged = (this.glucoseMg != this.originalGlucose)
					|| (this.insulinUnits != this.originalInsulin);

			AndroidUtils.logMessage(this.getActivity(), TAG,
					"glucose values altered: " + hasGlucoseChanged);

		}

		return (dt != this.timestamp) || (!android.text.TextUtils.equals(value, this.value))
				|| hasGlucoseChanged;
	}

	/**
	 * Current glucose reading in mg, kept in 10..600 by clampGlucose.
	 */
	int glucoseMg;
	/**
	 * Baseline for hasChanged; it stays -1 until a stored entry is loaded or a save happens.
	 */
	private int originalGlucose = -1;
	/**
	 * Insulin units, equal to the insulin seek bar's progress and kept in 0..600 by clampInsulin.
	 */
	int insulinUnits;
	private int originalInsulin = 0;
	private RadioGroup glucoseTags;

	private void clampGlucose() {
		if (this.glucoseMg > 600) {
			this.glucoseMg = 600;
		}

		if (this.glucoseMg < 10) {
			this.glucoseMg = 10;
		}
	}

	/**
	 * Written by the seek bar listeners; for a new entry both stay 0 until a bar moves.
	 */
	int systole;
	int diastole;

	private void setupBloodPressure(View view) {
		this.setupBloodPressureViews(view);
	}

	/**
	 * Checks the latest stored entry of this type for dt. No entry or a different time means the
	 * entry is new. The same time with a different value means it has changed.
	 */
	private boolean isNewOrChanged(int dt, String newValue) {
		VitalDataSource dataSource = new VitalDataSource(getActivity()
				.getApplicationContext());
		DiaryEntry lastEntry = dataSource.getLatestEntryOfKind(this.type,
				dt);

		if (lastEntry != null) {
			int lastTs = lastEntry.getTimestamp();

			if (dt != lastTs) {
				AndroidUtils.logMessage(this.getActivity()
						.getApplicationContext(), this.TAG, "dt is not equal");
				return true;
			}

			AndroidUtils.logMessage(this.getActivity()
					.getApplicationContext(), this.TAG, "dt is equal");

			String lastValue = lastEntry.getNote();
			if (!android.text.TextUtils.equals(newValue, lastValue)) {
				AndroidUtils.logMessage(this.getActivity()
						.getApplicationContext(), this.TAG,
						"value is not equal");
				// Same time but a different value: the stored row's id is taken over, so saveEntry
				// updates it instead of adding a second entry at that time.
				this.entryId = lastEntry.getEntryId();
				return true;
			}

			AndroidUtils.logMessage(this.getActivity()
					.getApplicationContext(), this.TAG, "value is equal");
			// Same time and value: only blood glucose can still differ, in its mg or insulin
			// numbers.
			if (this.type == 11) { // blood glucose
				return this.hasChanged(dt, newValue);
			}
			return false;
		}

		return true;
	}

	private void clampInsulin() {
		if (this.insulinUnits > 600) {
			this.insulinUnits = 600;
		}

		if (this.insulinUnits < 0) {
			this.insulinUnits = 0;
		}
	}

	private void setupBloodPressureViews(View view) {
		final SeekBar bpSys = (SeekBar) view.findViewById(R.id.seekBarSystole);
		final SeekBar bpDia = (SeekBar) view.findViewById(R.id.seekBarDiastole);

		final TextView bpSysValue = (TextView) view
				.findViewById(R.id.textViewSystole);
		final TextView bpDiaValue = (TextView) view
				.findViewById(R.id.textViewDiastole);

		// Progress is offset: systole = progress + 50 gives 50..220, and diastole = progress + 40
		// gives 40..160.
		bpSys.setMax(170);
		bpDia.setMax(120);

		if (this.entryId > 0) { // bloodpressure entry
			// The stored value is read as two integer segments, the form that formatBloodPressure
			// writes.
			this.systole = AndroidUtils.firstSegmentInt(value);
			this.diastole = AndroidUtils.secondSegmentInt(value);

			if (AndroidUtils.isValidPair(this.systole, this.diastole)) {
				bpSysValue.setText(String.valueOf(this.systole));
				bpDiaValue.setText(String.valueOf(this.diastole));

				bpSys.setProgress(this.systole - 50);
				bpDia.setProgress(this.diastole - 40);
			}
		} else { // new bloodpressure entry

			// A new entry shows the bottom of each range, while systole and diastole stay 0 until
			// a bar moves.
			bpSysValue.setText(String.valueOf(50));
			bpDiaValue.setText(String.valueOf(40));
		}

		bpSys.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				systole = progress + 50;
				bpSysValue.setText(String.valueOf(systole));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		bpDia.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				diastole = progress + 40;
				bpDiaValue.setText(String.valueOf(diastole));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * Notes are stored with a leading newline (see getCommentText), so the body is what follows
	 * the first newline: "\nhello" gives "hello". With no newline indexOf returns -1 and the whole
	 * value is shown. A value that ends at its first newline leaves the field unchanged.
	 */
	private void showCommentBody() {
		int breakIndex = this.value.indexOf("\n");
		if ((breakIndex + 1) < this.value.length()) {
			String commentString = this.value.substring(breakIndex + 1,
					this.value.length());

			this.commentField.setText(commentString);
		}
	}

	private void setupBloodGlucose(View view) {
		final SeekBar sbGlucose = (SeekBar) view
				.findViewById(R.id.sbEntryBloodGlucose);
		final TextView glucoseValue = (TextView) view
				.findViewById(R.id.tvEntryMg);
		final TextView glucoseUnit = (TextView) view
				.findViewById(R.id.tvEntryMol);

		this.glucoseTags = (RadioGroup) view
				.findViewById(R.id.rgEditLayoutBloodGlucose);

		// A maximum of 590 lets progress + 10 span 10..600 mg, the same range clampGlucose keeps.
		sbGlucose.setMax(600 - 10);

		SeekBar sbInsulinUnits = (SeekBar) view
				.findViewById(R.id.sbEntryInsulinUnits);
		final TextView tvInsulinUnits = (TextView) view
				.findViewById(R.id.tvEntryInsulinUnits);

		sbInsulinUnits.setMax(600);

		sbGlucose.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Any progress change marks the reading as set; saveIfChanged uses this to tell an
				// untouched new entry at 10 from a chosen 10.
				userChanged = true;

				glucoseMg = progress + 10;

				updateGlucoseValue(false, glucoseValue, glucoseUnit, seekBar);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		sbInsulinUnits.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				insulinUnits = progress;
				updateInsulinText(tvInsulinUnits);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		if (this.entryId > 0) { // blood glucose entry

			// The value string holds tag 0, 1 or 2; anything else, including -1 for unparsable
			// text, selects tag 2.
			int tagNumber = ValueUtils.parseIntOrMinusOne(this.value);

			switch (tagNumber) {
			case 0:
				this.glucoseTags.check(R.id.rbBGTag0);
				break;
			case 1:
				this.glucoseTags.check(R.id.rbBGTag1);
				break;
			case 2:
				this.glucoseTags.check(R.id.rbBGTag2);
				break;
			default:
				this.glucoseTags.check(R.id.rbBGTag2);
				break;
			}

			VitalDataSource dataSource = new VitalDataSource(this.getActivity()
					.getApplicationContext());

			Bundle bgBundle = dataSource.getBloodGlucoseBundle(this.entryId);

			this.glucoseMg = bgBundle.getInt("mg");
			this.insulinUnits = bgBundle.getInt("insulinUnits");

			// These loaded numbers become the baseline that hasChanged compares with.
			this.originalGlucose = this.glucoseMg;
			this.originalInsulin = this.insulinUnits;

			// The glucose listener is already set, so this setProgress runs it whenever the
			// progress changes, which also sets userChanged.
			this.updateGlucoseValue(true, glucoseValue, glucoseUnit, sbGlucose);
			sbInsulinUnits.setProgress(this.insulinUnits);

			this.updateInsulinText(tvInsulinUnits);
		} else {
			// A new entry starts with glucoseMg 0, which the clamp raises to 10, and tag 2
			// preselected.
			this.updateGlucoseValue(true, glucoseValue, glucoseUnit, sbGlucose);

			this.updateInsulinText(tvInsulinUnits);
			this.glucoseTags.check(R.id.rbBGTag2);
		}
	}

	private EditText commentField;
	boolean userChanged;

	/**
	 * Runs on every pause. It builds the value string for the type and marks it invalid where the
	 * input is unusable. The entry is saved only when it differs from the baseline and from the
	 * latest stored entry at that time.
	 */
	private void saveIfChanged() {

		boolean isValid = true;
		// Stays the invalid text only when the type sets nothing, for example a glucose entry with
		// no tag checked.
		String valueString = this.getString(R.string.invalid);

		switch (this.type) {
		case 2: // blood pressure
			if (AndroidUtils.isValidPair(this.systole, this.diastole)) {
				valueString = this.formatBloodPressure();
			} else {
				isValid = false;
			}
			break;
		case 5: // note
			// An empty note yields null and is not saved.
			valueString = this.getCommentText();
			if (valueString == null) {
				isValid = false;
			}
			break;
		case 11: // blood glucose
			switch (this.glucoseTags.getCheckedRadioButtonId()) {
			case R.id.rbBGTag0:
				valueString = String.valueOf(0);
				break;
			case R.id.rbBGTag1:
				valueString = String.valueOf(1);
				break;
			case R.id.rbBGTag2:
				valueString = String.valueOf(2);
				break;
			default:
				break;
			}

			// An untouched new glucose entry sits at the 10 minimum and is skipped.
			if ((this.glucoseMg <= 10) && (this.userChanged == false)) {
				isValid = false;
			}
			break;

		case 13: // constitution
			valueString = String.valueOf(this.constitution);

			break;
		}

		// dt is in minutes, built from the date picker's day and the time picker's time. A deleted
		// date or time leaves the entry without a time, so nothing is saved.
		if (this.datePicker.getCalendar() == null || this.timePicker.getCalendar() == null) {
			return;
		}
		int dt = TimeUtils.toEpochMinutes(this.datePicker.getCalendar(),
				this.timePicker.getCalendar());

		if (this.hasChanged(dt, valueString)) {

			AndroidUtils.logMessage(this.getActivity()
					.getApplicationContext(), this.TAG, "dataSet has changed");

			// Only valid values reach isNewOrChanged, which can adopt the id of an existing
			// entry at the same time before saveEntry runs. A true result from it means the entry
			// is stored.
			if (isValid && this.isNewOrChanged(dt, valueString)) {
				this.saveEntry(this.entryId, dt, valueString, this.type);
			} else {

				AndroidUtils.logMessage(this.getActivity()
						.getApplicationContext(), this.TAG, "value is valid: "
						+ isValid + " data different then last stored: "
						+ this.isNewOrChanged(dt, valueString));
			}
		} else {
			AndroidUtils.logMessage(this.getActivity()
					.getApplicationContext(), this.TAG,
					"dataset has not changed");
		}
	}

	/**
	 * Only a stored note has a body to show; a new note starts empty.
	 */
	private void setupNote(View view) {
		this.commentField = (EditText) view
				.findViewById(R.id.editTextComment);
		if (this.entryId > 0) {
			this.showCommentBody();
		}
	}

	/**
	 * Joins systole and diastole with a slash, each passed through padLeft with width 3.
	 */
	private String formatBloodPressure() {
		return ValueUtils.padLeft(this.systole, 3) + "/"
				+ ValueUtils.padLeft(this.diastole, 3);
	}

	/**
	 * Returns null for an empty field, which saveIfChanged treats as invalid. Otherwise it
	 * prefixes the leading newline that showCommentBody strips.
	 */
	private String getCommentText() {
		String commentString = this.commentField.getText().toString();

		String valueString = "";
		if (commentString.length() > 0) {
			valueString = "\n" + commentString;
		} else {
			valueString = null;
		}
		return valueString;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, type, entryId, value and timestamp keep their defaults.
		Bundle extras = this.getArguments();
		if (extras != null) {
			DiaryEntry entry = extras.getParcelable("diaryEntry");

			this.type = entry.getType();
			this.entryId = entry.getEntryId();
			this.value = entry.getNote();
			this.timestamp = entry.getTimestamp();

		}

		// The tracker must exist before onCreateView, because setupViews reports the screen
		// through it.
		this.tracker = new AppTracker(this.getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_diary_entry, container,
				false);

		this.setupViews(view);
		return view;
	}

	@Override
	public void onPause() {
		AndroidUtils.logMessage(this.getActivity(), this.TAG, "onPause()");
		// The entry is saved before the superclass call, while the views and the activity are
		// still available.
		saveIfChanged();
		super.onPause();
	}

	@Override
	public void onDetach() {
		AndroidUtils.logMessage(this.getActivity(), this.TAG, "onDetach()");
		super.onDetach();
	}

}
