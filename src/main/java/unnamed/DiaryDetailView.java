/*
 * Builds the detail panel for one diary entry, choosing the arrangement from the entry kind passed
 * to the constructor. The panel is either built in code or taken from an inflated XML layout. Each
 * build method fills rootLayout with rows of label, value and unit text views and stores the value
 * views in public fields, so a caller can set their text afterwards. Fields that belong to other
 * kinds stay null. The adapter supplies the inflater and the imperial-units flag. Once built, the
 * panel is handed out through detachRootLayout, which frees it from its current parent so it can
 * be added to a new container.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.RENRIREL.herzservice.R;

import de.talsalix.CustomViews.CustomImageView;
import de.talsalix.CustomViews.CustomTextView;

/**
 * The visible content lives in rootLayout rather than in this View's own drawing, and callers
 * obtain it through detachRootLayout.
 */
class DiaryDetailView extends View {

    /**
     * Starts as the vertical LinearLayout made in the constructor. The blood pressure and glucose
     * builds replace it with a LinearLayout looked up inside an inflated layout.
     */
    private LinearLayout rootLayout;

    /**
     * Value views a caller fills after construction. Only those for the chosen kind are created
     * and the rest stay null, so a caller must match the fields it touches to the kind it passed.
     */
    public CustomTextView bpSystolicText;
    public CustomTextView bpDiastolicText;
    public CustomTextView bpMapText;
    public CustomTextView glucoseHeaderText;
    public CustomTextView glucoseMgText;
    public CustomTextView glucoseMolText;
    public CustomTextView glucoseInsulinText;
    public CustomTextView inhaleValue;
    public CustomTextView exhaleValue;
    public CustomTextView sdnnValue;
    public CustomTextView pulseAvgValue;
    public CustomTextView rmssdValue;
    public CustomTextView nn50Value;
    public CustomTextView hrvScoreValue;
    public CustomTextView stressIndexValue;
    public CustomTextView bmiValue;
    public CustomTextView sizeValue;
    public CustomTextView ageValue;
    public CustomTextView noteText;
    public CustomTextView weightValue;
    public CustomTextView constitutionLabel;
    public CustomImageView constitutionIcon;

    /**
     * Source of the shared LayoutInflater and of the imperialUnits flag read while building.
     */
    final ExpandableDiaryAdapter adapter;
    private Context context;

    /**
     * kind selects the build method: for example kind 6 calls buildHrvLayout, and kind 14 calls
     * buildRespirationLayout, which adds the HRV rows as well. A kind with no case leaves
     * rootLayout as an empty vertical LinearLayout and every public view field null.
     */
    public DiaryDetailView (ExpandableDiaryAdapter adapter, final Context context, int kind) {
        super(context);
        this.adapter = adapter;
        this.context = context;
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // These are FrameLayout params, matching the FrameLayout parent that detachRootLayout
        // casts to: full width, with height fitted to the content.
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // One params object with weight 0.5 is shared by every cell container, so the two cells in
        // each horizontal row get equal weight.
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParams.weight = 0.5f;

        switch (kind) {
            case 6 : buildHrvLayout(llParams); break;
            case 2 : {
                buildBloodPressureLayout();
            } break;
            case 11 : {
                buildGlucoseLayout();
            } break;
            case 14 : {
                buildRespirationLayout(llParams);
            } break;
            case 5 : {
                buildNoteLayout();
            } break;
            case 4 : {
                buildBmiLayout(llParams);
            } break;
            case 13 : {
                buildConstitutionLayout();
            } break;
        }
    }


    /**
     * Adds three rows of two cells each: SDNN with average pulse, RMSSD with NN50, and HRV score
     * with stress index. Each cell is a horizontal triple of label, value and unit. Only the label
     * texts are set here; the value views are exposed through the public fields.
     */
    private void buildHrvLayout(LinearLayout.LayoutParams llParams) {
        LinearLayout llFirstRow = new LinearLayout(context);
        llFirstRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout llSecondRow = new LinearLayout(context);
        llSecondRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout llThirdRow = new LinearLayout(context);
        llThirdRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout llSDNN = new LinearLayout(context);
        llSDNN.setOrientation(LinearLayout.HORIZONTAL);
        llSDNN.setLayoutParams(llParams);
        LinearLayout llPulseAvg = new LinearLayout(context);
        llPulseAvg.setOrientation(LinearLayout.HORIZONTAL);
        llPulseAvg.setLayoutParams(llParams);
        LinearLayout llRMSSD = new LinearLayout(context);
        llRMSSD.setOrientation(LinearLayout.HORIZONTAL);
        llRMSSD.setLayoutParams(llParams);
        LinearLayout llNN50 = new LinearLayout(context);
        llNN50.setOrientation(LinearLayout.HORIZONTAL);
        llNN50.setLayoutParams(llParams);
        LinearLayout llHrvScore = new LinearLayout(context);
        llHrvScore.setOrientation(LinearLayout.HORIZONTAL);
        llHrvScore.setLayoutParams(llParams);
        LinearLayout llStressIndex = new LinearLayout(context);
        llStressIndex.setOrientation(LinearLayout.HORIZONTAL);
        llStressIndex.setLayoutParams(llParams);

        rootLayout.addView(llFirstRow);
        rootLayout.addView(llSecondRow);
        rootLayout.addView(llThirdRow);
        llFirstRow.addView(llSDNN);
        llFirstRow.addView(llPulseAvg);
        llSecondRow.addView(llRMSSD);
        llSecondRow.addView(llNN50);
        llThirdRow.addView(llHrvScore);
        llThirdRow.addView(llStressIndex);

        // Within each cell the label, value and unit weights of 0.28, 0.32 and 0.4 add up to 1.0.
        // The same three params objects are shared by all six cells.
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.weight = 0.28f;
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        valueParams.weight = 0.32f;
        LinearLayout.LayoutParams unitParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        unitParams.weight = 0.4f;

        // The views are created in an arbitrary order; their order inside each cell comes from the
        // addView calls below, which place the label, then the value, then the unit.
        sdnnValue = createValueView(valueParams);
        pulseAvgValue = createValueView(valueParams);
        nn50Value = createValueView(valueParams);
        rmssdValue = createValueView(valueParams);
        hrvScoreValue = createValueView(valueParams);
        stressIndexValue = createValueView(valueParams);
        CustomTextView lavSDNN = createLabelView(labelParams);
        CustomTextView lavPulseAvg = createLabelView(labelParams);
        CustomTextView lavNN50 = createLabelView(labelParams);
        CustomTextView lavRMSSD = createLabelView(labelParams);
        CustomTextView lavHrvScore = createLabelView(labelParams);
        CustomTextView lavStressIndex = createLabelView(labelParams);
        CustomTextView ctvSDNNUnit = createUnitView(unitParams);
        CustomTextView ctvPulseAvgUnit = createUnitView(unitParams);
        CustomTextView ctvNN50Unit = createUnitView(unitParams);
        CustomTextView ctvRMSSDUnit = createUnitView(unitParams);
        CustomTextView ctvHrvScoreUnit = createUnitView(unitParams);
        CustomTextView ctvStressIndexUnit = createUnitView(unitParams);

        llSDNN.addView(lavSDNN);
        llSDNN.addView(sdnnValue);
        llSDNN.addView(ctvSDNNUnit);
        llPulseAvg.addView(lavPulseAvg);
        llPulseAvg.addView(pulseAvgValue);
        llPulseAvg.addView(ctvPulseAvgUnit);
        llRMSSD.addView(lavRMSSD);
        llRMSSD.addView(rmssdValue);
        llRMSSD.addView(ctvRMSSDUnit);
        llNN50.addView(lavNN50);
        llNN50.addView(nn50Value);
        llNN50.addView(ctvNN50Unit);
        llHrvScore.addView(lavHrvScore);
        llHrvScore.addView(hrvScoreValue);
        llHrvScore.addView(ctvHrvScoreUnit);
        llStressIndex.addView(lavStressIndex);
        llStressIndex.addView(stressIndexValue);
        llStressIndex.addView(ctvStressIndexUnit);

        lavSDNN.setText(R.string.shortSDNN);
        lavPulseAvg.setText(R.string.label_pulse_avg);
        lavNN50.setText(R.string.shortNN50);
        lavRMSSD.setText(R.string.shortRMSSD);
        lavHrvScore.setText(R.string.label_hrvscore);
        lavStressIndex.setText(R.string.label_stressindex_short);
    }


    /**
     * Turns rootLayout into a single centred horizontal line holding a bold label followed by a
     * tinted icon. Unlike the other code-built kinds, it adds no rows.
     */
    private void buildConstitutionLayout() {
        constitutionLabel = new CustomTextView(context, null, R.attr.diaryChildConstitution, R.string.Roboto_Bold);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Width and height are both overwritten with iconSize, so the MATCH_PARENT and
        // WRAP_CONTENT passed to the constructor have no effect and the icon is square.
        iconParams.width = context.getResources().getDimensionPixelOffset(R.dimen.iconSize);
        iconParams.height = context.getResources().getDimensionPixelOffset(R.dimen.iconSize);
        iconParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.tendpMargin);
        iconParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.fivedpMargin);
        iconParams.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.fivedpMargin);
        // From API 23 the two-argument getColor(int, Theme) is used, here with a null theme; older
        // versions only offer the single-argument form.
        if (AndroidUtils.isSdkAtLeast(Build.VERSION_CODES.M)) {
            constitutionIcon = new CustomImageView(context, context.getResources().getColor(R.color.primary_color, null));
        } else {
            constitutionIcon = new CustomImageView(context, context.getResources().getColor(R.color.primary_color));
        }
        constitutionIcon.setLayoutParams(iconParams);
        // Switches the constructor's vertical orientation to horizontal so that the label and icon
        // sit side by side.
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.addView(constitutionLabel);
        rootLayout.addView(constitutionIcon);
    }


    /**
     * Builds one row with inhale and exhale cells, both showing the seconds unit, then appends the
     * three HRV rows. A kind 14 panel therefore has four rows and fills both the respiration and
     * the HRV value fields.
     */
    private void buildRespirationLayout(LinearLayout.LayoutParams llParams) {
        LinearLayout llFirstRow = new LinearLayout(context);
        llFirstRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout llInhale = new LinearLayout(context);
        llInhale.setOrientation(LinearLayout.HORIZONTAL);
        llInhale.setLayoutParams(llParams);
        LinearLayout llExhale = new LinearLayout(context);
        llExhale.setOrientation(LinearLayout.HORIZONTAL);
        llExhale.setLayoutParams(llParams);

        rootLayout.addView(llFirstRow);
        llFirstRow.addView(llInhale);
        llFirstRow.addView(llExhale);

        // These are fresh params objects, separate from those buildHrvLayout creates, with the
        // same 0.28, 0.32 and 0.4 split.
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.weight = 0.28f;
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        valueParams.weight = 0.32f;
        LinearLayout.LayoutParams unitParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        unitParams.weight = 0.4f;

        inhaleValue = createValueView(valueParams);
        exhaleValue = createValueView(valueParams);
        CustomTextView lavInhale = createLabelView(labelParams);
        CustomTextView lavExhale = createLabelView(labelParams);
        CustomTextView ctvInhaleUnit = createUnitView(unitParams);
        CustomTextView ctvExhaleUnit = createUnitView(unitParams);

        llInhale.addView(lavInhale);
        llInhale.addView(inhaleValue);
        llInhale.addView(ctvInhaleUnit);
        llExhale.addView(lavExhale);
        llExhale.addView(exhaleValue);
        llExhale.addView(ctvExhaleUnit);

        lavInhale.setText(R.string.label_inhale_short);
        lavExhale.setText(R.string.label_exhale_short);
        ctvInhaleUnit.setText(R.string.unit_second);
        ctvExhaleUnit.setText(R.string.unit_second);

        //Add the HRV rows below
        buildHrvLayout(llParams);
    }


    /**
     * A single full-width value view holds the note text. It is padded by notePadding on all four
     * sides and aligned to the start edge.
     */
    private void buildNoteLayout() {
        LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        noteText = createValueView(noteParams);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.notePadding);
        noteText.setPadding(padding, padding, padding, padding);
        noteText.setGravity(Gravity.START);
        rootLayout.addView(noteText);
    }


    /**
     * Builds two rows: weight with size, then age with BMI. The weight and age cells use the 0.28,
     * 0.32 and 0.4 split, while the size and BMI cells use 0.3, 0.35 and 0.35; both splits sum to
     * 1.0.
     */
    private void buildBmiLayout(LinearLayout.LayoutParams llParams) {
        LinearLayout llFirstRow = new LinearLayout(context);
        llFirstRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout llSecondRow = new LinearLayout(context);
        llSecondRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout llWeight = new LinearLayout(context);
        llWeight.setOrientation(LinearLayout.HORIZONTAL);
        llWeight.setLayoutParams(llParams);
        LinearLayout llSize = new LinearLayout(context);
        llSize.setOrientation(LinearLayout.HORIZONTAL);
        llSize.setLayoutParams(llParams);
        LinearLayout llAge = new LinearLayout(context);
        llAge.setOrientation(LinearLayout.HORIZONTAL);
        llAge.setLayoutParams(llParams);
        LinearLayout llBmi = new LinearLayout(context);
        llBmi.setOrientation(LinearLayout.HORIZONTAL);
        llBmi.setLayoutParams(llParams);

        rootLayout.addView(llFirstRow);
        rootLayout.addView(llSecondRow);
        llFirstRow.addView(llWeight);
        llFirstRow.addView(llSize);
        llSecondRow.addView(llAge);
        llSecondRow.addView(llBmi);

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.weight = 0.28f;
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        valueParams.weight = 0.32f;
        LinearLayout.LayoutParams unitParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        unitParams.weight = 0.4f;
        LinearLayout.LayoutParams sizeBmiLabelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sizeBmiLabelParams.weight = 0.3f;
        LinearLayout.LayoutParams sizeBmiValueParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sizeBmiValueParams.weight = 0.35f;
        LinearLayout.LayoutParams sizeBmiUnitParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sizeBmiUnitParams.weight = 0.35f;

        weightValue = createValueView(valueParams);
        ageValue = createValueView(valueParams);
        sizeValue = createValueView(sizeBmiValueParams);
        bmiValue = createValueView(sizeBmiValueParams);
        CustomTextView lavWeight = createLabelView(labelParams);
        CustomTextView lavSize = createLabelView(sizeBmiLabelParams);
        CustomTextView lavAge = createLabelView(labelParams);
        CustomTextView lavBmi = createLabelView(sizeBmiLabelParams);
        CustomTextView lavBmiUnit = createUnitView(sizeBmiUnitParams);
        CustomTextView lavAgeUnit = createUnitView(unitParams);
        CustomTextView lavWeightUnit = createUnitView(unitParams);
        CustomTextView lavSizeUnit = createUnitView(sizeBmiUnitParams);

        llSize.addView(lavSize);
        llSize.addView(sizeValue);
        llSize.addView(lavSizeUnit);
        llWeight.addView(lavWeight);
        llWeight.addView(weightValue);
        llWeight.addView(lavWeightUnit);
        llAge.addView(lavAge);
        llAge.addView(ageValue);
        llAge.addView(lavAgeUnit);
        llBmi.addView(lavBmi);
        llBmi.addView(bmiValue);
        llBmi.addView(lavBmiUnit);

        lavWeight.setText(R.string.label_weight);
        lavSize.setText(R.string.label_size);
        lavAge.setText(R.string.label_age);
        lavBmi.setText(R.string.label_bmi);
        // The adapter's flag is read once, at build time, and picks the weight and size unit
        // labels. The age and BMI unit views get no text here.
        if (!adapter.imperialUnits) {
            lavWeightUnit.setText(R.string.unit_bodyWeight);
            lavSizeUnit.setText(R.string.unit_bodysize);
        } else {
            lavWeightUnit.setText(R.string.short_pounds);
            lavSizeUnit.setText(R.string.short_inch);
        }
    }


    /**
     * Label views use the diaryChildLabel style attribute with a light font. Unit and value views
     * differ only in their attribute and, for values, a bold font.
     */
    private CustomTextView createLabelView(LinearLayout.LayoutParams params) {
        return new CustomTextView(context, params, R.attr.diaryChildLabel, R.string.Roboto_Light);
    }


    /**
     * Inflates the blood pressure layout without a parent and points rootLayout at its llDetailBP
     * LinearLayout, discarding the one built in the constructor. If that LinearLayout is nested in
     * the inflated tree, it keeps that parent until detachRootLayout removes it. The three text
     * fields come from the same inflated tree.
     */
    private void buildBloodPressureLayout() {
        //Inflate and building in XML style
        final View view = adapter.inflater.inflate(R.layout.detail_layout_bp, null, false);
        rootLayout = (LinearLayout)view.findViewById(R.id.llDetailBP);
        bpSystolicText = (CustomTextView)view.findViewById(R.id.tvDetailBPSys);
        bpDiastolicText = (CustomTextView)view.findViewById(R.id.tvDetailBPDia);
        bpMapText = (CustomTextView)view.findViewById(R.id.tvDetailBPMAP);
    }


    private CustomTextView createUnitView(LinearLayout.LayoutParams params) {
        return new CustomTextView(context, params, R.attr.diaryChildUnit, R.string.Roboto_Light);
    }


    /**
     * Follows the same pattern as the blood pressure build, using the glucose layout and its
     * header, mg, mol and insulin views.
     */
    private void buildGlucoseLayout() {
        final View view = adapter.inflater.inflate(R.layout.detail_layout_bloodglucose, null, false);
        rootLayout = (LinearLayout)view.findViewById(R.id.llDetailGlucose);
        glucoseHeaderText = (CustomTextView)view.findViewById(R.id.tvDetailGlucoseHead);
        glucoseMgText = (CustomTextView)view.findViewById(R.id.tvDetailMg);
        glucoseMolText = (CustomTextView)view.findViewById(R.id.tvDetailMol);
        glucoseInsulinText = (CustomTextView)view.findViewById(R.id.tvDetailInsulin);
    }


    private CustomTextView createValueView(LinearLayout.LayoutParams params) {
        return new CustomTextView(context, params, R.attr.diaryChildValue, R.string.Roboto_Bold);
    }


    /**
     * Returns the panel ready to be added to another container; Android lets a view have only one
     * parent. If rootLayout already sits in a FrameLayout, every child of that parent is removed,
     * not only rootLayout. The result is null when an inflated layout lacks the expected id,
     * because findViewById then returns null.
     */
    public LinearLayout detachRootLayout() {
        if (rootLayout != null) {
            FrameLayout parent = (FrameLayout)rootLayout.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        return rootLayout;
    }
}
