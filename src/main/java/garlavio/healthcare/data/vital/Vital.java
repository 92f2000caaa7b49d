/*
 * Models one health record entry whose kind is chosen by an integer type code. It has a shared
 * timestamp in seconds and a separate group of nullable fields for each kind. Static factory
 * methods pass the code and timestamp to a private constructor, then fill only that kind's fields
 * through the setters and leave the rest null. Getters and setters give plain field access, so
 * nothing stops a caller from setting fields that don't match the type. toString turns the code
 * into a German label and appends the formatted timestamp, and buildObjectLink gives the record a
 * path under /vitals/.
 */
package garlavio.healthcare.data.vital;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import garlavio.healthcare.data.anamnese.Treatment;
import garlavio.healthcare.data.base.Entity;
import garlavio.healthcare.data.base.ObjectLink;

public class Vital extends Entity {
	
	/**
	 * Type codes stored in type; they run 1 to 4 and then 11 to 17, and because they are
	 * compile-time constants they can serve as the case labels in toString.
	 */
	public static final int pulse = 1;
	public static final int bloodPressure = 2;
	public static final int bodySize = 3;
	public static final int bodyWeight = 4;
	public static final int bloodGlucose = 11;
	public static final int bodyFatPercentage = 12;
	public static final int personalConstitution = 13;
	public static final int diagnosis = 14;
	public static final int medication = 15;
	public static final int note = 16;
	public static final int anamnese = 17;

	/*
	 * common
	 */
	private Integer type;
	/**
	 * Timestamp in seconds, which is why toString multiplies it by 1000 before building a Date.
	 */
	private Integer ts;

	/*
	 * type = pulse
	 */
	private Short pul;

	/*
	 * type = bloodPressure
	 */
	private Short dia;
	private Short sys;

	/*
	 * type = bodyWeight
	 */
	private Integer w;

	/*
	 * type = bodySize
	 */
	private Short h;

	/*
	 * type = bloodGlucose
	 */
	private Short glu;
	private Short ins;
	private MeasurementTime mt;

	/*
	 * type = bodyFatPercentage
	 */
	private Short bf;

	/*
	 * type = personalConstitution
	 */
	private PersonalConstitution pc;

	/*
	 * type = diagnosis
	 */
	private String diagnose;
	private String injury;
	private String goal;

	/*
	 * type = medication
	 */
	private String med;

	/*
	 * type = note
	 */
	private String headline;
	private String text;

	/*
	 * type = anamnese
	 */
	private Integer fitnessLevel;
	private Integer activityLevel;
	private Integer stressLevel;
	private Integer exhausted;
	private Integer breathlessness;
	private Integer coldHands;
	private Integer tachycardia;
	private Integer sleepProblems;
	private List<String> heartDiseases;
	private List<Treatment> treatments;

	/**
	 * Leaves every field null, type and ts included, so toString returns an empty string until
	 * fields are set.
	 */
	public Vital() {
	}
	
	/**
	 * Shared by every factory below; it sets only the type code and timestamp, and each factory
	 * then fills its own fields.
	 */
	private Vital(Integer type, Integer timestamp){
		this.type = type;
		this.ts = timestamp;
	}

	/**
	 * Unlike most factories, this one takes the timestamp first; all answers are stored as given
	 * and both lists are kept by reference, so later changes to them show through this object.
	 */
	static public Vital anamnese(Integer timestamp, Integer fitnessLevel,
			Integer stressLevel, Integer activityLevel,
			Integer exhausted, Integer breathlessness, Integer coldHands,
			Integer tachycardia, Integer sleepProblems,
			List<String> heartDiseases, List<Treatment> treatments) {
		Vital v = new Vital(anamnese, timestamp);
		v.setFitnessLevel(fitnessLevel);
		v.setActivityLevel(activityLevel);
		v.setStressLevel(stressLevel);
		v.setExhausted(exhausted);
		v.setBreathlessness(breathlessness);
		v.setColdHands(coldHands);
		v.setTachycardia(tachycardia);
		v.setSleepProblems(sleepProblems);
		v.setHeartDiseases(heartDiseases);
		v.setTreatments(treatments);
		return v;
	}

	/**
	 * Nothing here checks that values are present, so a null insulin or measurement time is simply
	 * stored as null.
	 */
	static public Vital bloodGlucose(Short glucose, Short insulin,
			MeasurementTime measurementTime, Integer timestamp) {
		Vital v = new Vital(Vital.bloodGlucose, timestamp);
		v.setGlu(glucose);
		v.setIns(insulin);
		v.setMt(measurementTime);
		return v;
	}

	/**
	 * Systolic comes first in the arguments even though the diastolic setter runs first; the order
	 * does not matter because each setter writes its own field.
	 */
	static public Vital bloodPressure(Short systolic, Short diastolic, Integer timestamp) {
		Vital v = new Vital(Vital.bloodPressure, timestamp);
		v.setDia(diastolic);
		v.setSys(systolic);
		return v;
	}

	static public Vital bodyFat(Short bodyFat, Integer timestamp) {
		Vital v = new Vital(Vital.bodyFatPercentage, timestamp);
		v.setBf(bodyFat);
		return v;
	}

	/**
	 * Stores one of the four PersonalConstitution ratings under the personalConstitution code.
	 */
	static public Vital constitution(PersonalConstitution constitution, Integer timestamp) {
		Vital v = new Vital(Vital.personalConstitution, timestamp);
		v.setPc(constitution);
		return v;
	}

	/**
	 * Fills all three free-text fields of the diagnosis kind at once, and any of them may be null.
	 */
	static public Vital diagnose(String diagnose, String injury, String goal, Integer timestamp) {
		Vital v = new Vital(Vital.diagnosis, timestamp);
		v.setDiagnose(diagnose);
		v.setInjury(injury);
		v.setGoal(goal);
		return v;
	}

	/**
	 * Stores the value under the bodySize code, and toString labels it accordingly.
	 */
	static public Vital height(Short height, Integer timestamp) {
		Vital v = new Vital(Vital.bodySize, timestamp);
		v.setH(height);
		return v;
	}

	static public Vital medication(String med, Integer timestamp) {
		Vital v = new Vital(Vital.medication, timestamp);
		v.setMed(med);
		return v;
	}

	/**
	 * Takes the timestamp first, then the headline and the body text.
	 */
	static public Vital note(Integer timestamp, String headline, String text) {
		Vital v = new Vital(Vital.note, timestamp);
		v.setHeadline(headline);
		v.setText(text);
		return v;
	}

	static public Vital pulse(Short pulseRate, Integer timestamp) {
		Vital v = new Vital(Vital.pulse, timestamp);
		v.setPul(pulseRate);
		return v;
	}

	/**
	 * Weight is the only numeric measurement held as an Integer rather than a Short.
	 */
	static public Vital weight(Integer weight, Integer timestamp) {
		Vital v = new Vital(Vital.bodyWeight, timestamp);
		v.setW(weight);
		return v;
	}
	
	/**
	 * The path is "/vitals/" followed by the id inherited from Entity, so id 42 gives
	 * "/vitals/42".
	 */
	@Override
	public ObjectLink buildObjectLink(){
		return new ObjectLink(this, "/vitals/"+this.getId());
	}

	/*
	 * type = anamnese
	 */
	public Integer getActivityLevel() {
		return activityLevel;
	}

	/*
	 * type = bodyFatPercentage
	 */
	public Short getBf() {
		return bf;
	}

	/*
	 * type = anamnese
	 */
	public Integer getBreathlessness() {
		return breathlessness;
	}

	/*
	 * type = anamnese
	 */
	public Integer getColdHands() {
		return coldHands;
	}

	/*
	 * type = bloodPressure
	 */
	public Short getDia() {
		return dia;
	}

	/*
	 * type = diagnosis
	 */
	public String getDiagnose() {
		return diagnose;
	}

	/*
	 * type = anamnese
	 */
	public Integer getExhausted() {
		return exhausted;
	}

	/*
	 * type = anamnese
	 */
	public Integer getFitnessLevel() {
		return fitnessLevel;
	}

	/*
	 * type = bloodGlucose
	 */
	public Short getGlu() {
		return glu;
	}

	/*
	 * type = diagnosis
	 */
	public String getGoal() {
		return goal;
	}

	/*
	 * type = bodySize
	 */
	public Short getH() {
		return h;
	}

	/*
	 * type = note
	 */
	public String getHeadline() {
		return headline;
	}

	/*
	 * type = anamnese
	 */
	public List<String> getHeartDiseases() {
		return heartDiseases;
	}

	/*
	 * type = diagnosis
	 */
	public String getInjury() {
		return injury;
	}

	/*
	 * type = bloodGlucose
	 */
	public Short getIns() {
		return ins;
	}

	/*
	 * type = medication
	 */
	public String getMed() {
		return med;
	}

	/*
	 * type = bloodGlucose
	 */
	public MeasurementTime getMt() {
		return mt;
	}

	/*
	 * type = personalConstitution
	 */
	public PersonalConstitution getPc() {
		return pc;
	}

	/*
	 * type = pulse
	 */
	public Short getPul() {
		return pul;
	}

	/*
	 * type = anamnese
	 */
	public Integer getSleepProblems() {
		return sleepProblems;
	}

	/*
	 * type = anamnese
	 */
	public Integer getStressLevel() {
		return stressLevel;
	}

	/*
	 * type = bloodPressure
	 */
	public Short getSys() {
		return sys;
	}

	/*
	 * type = anamnese
	 */
	public Integer getTachycardia() {
		return tachycardia;
	}

	/*
	 * type = note
	 */
	public String getText() {
		return text;
	}

	/*
	 * type = anamnese
	 */
	public List<Treatment> getTreatments() {
		return treatments;
	}

	/*
	 * common
	 */
	public Integer getTs() {
		return ts;
	}

	/*
	 * common
	 */
	public Integer getType() {
		return type;
	}

	/*
	 * type = bodyWeight
	 */
	public Integer getW() {
		return w;
	}

	public void setActivityLevel(Integer activityLevel) {
		this.activityLevel = activityLevel;
	}

	public void setBf(Short bf) {
		this.bf = bf;
	}

	public void setBreathlessness(Integer breathlessness) {
		this.breathlessness = breathlessness;
	}

	public void setColdHands(Integer coldHands) {
		this.coldHands = coldHands;
	}

	public void setDia(Short dia) {
		this.dia = dia;
	}

	public void setDiagnose(String diagnose) {
		this.diagnose = diagnose;
	}

	public void setExhausted(Integer exhausted) {
		this.exhausted = exhausted;
	}

	public void setFitnessLevel(Integer fitnessLevel) {
		this.fitnessLevel = fitnessLevel;
	}

	public void setGlu(Short glu) {
		this.glu = glu;
	}

	public void setGoal(String goal) {
		this.goal = goal;
	}

	public void setH(Short h) {
		this.h = h;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public void setHeartDiseases(List<String> heartDiseases) {
		this.heartDiseases = heartDiseases;
	}

	public void setInjury(String injury) {
		this.injury = injury;
	}

	public void setIns(Short ins) {
		this.ins = ins;
	}

	public void setMed(String med) {
		this.med = med;
	}

	public void setMt(MeasurementTime mt) {
		this.mt = mt;
	}

	public void setPc(PersonalConstitution pc) {
		this.pc = pc;
	}

	public void setPul(Short pul) {
		this.pul = pul;
	}

	public void setSleepProblems(Integer sleepProblems) {
		this.sleepProblems = sleepProblems;
	}

	public void setStressLevel(Integer stressLevel) {
		this.stressLevel = stressLevel;
	}

	public void setSys(Short sys) {
		this.sys = sys;
	}

	public void setTachycardia(Integer tachycardia) {
		this.tachycardia = tachycardia;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTreatments(List<Treatment> treatments) {
		this.treatments = treatments;
	}

	public void setTs(Integer ts) {
		this.ts = ts;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setW(Integer w) {
		this.w = w;
	}

	@Override
	public String toString() {
		// Starts empty so that a null or unknown type adds no label, while the date can still be
		// appended.
		String s = "";
		if (type != null) {
			switch (type) {
			case pulse:
				s = "Puls";
				break;
			case bloodPressure:
				s = "Blutdruck";
				break;
			case bodySize:
				s = "Körpergröße";
				break;
			case bodyWeight:
				s = "Körpergewicht";
				break;
			case bloodGlucose:
				s = "Blutzucker";
				break;
			case bodyFatPercentage:
				s = "Körperfettanteil";
				break;
			case personalConstitution:
				s = "Verfassung";
				break;
			case diagnosis:
				s = "Diagnose";
				break;
			case medication:
				s = "Medikation";
				break;
			case note:
				s = "Notiz";
				break;
			case anamnese:
				s = "Anamnese";
				break;
			// Codes that match no constant, such as 5, fall through to here and add no label.
			default:
				s = "";
				break;
			}
		}
		// Skipped when ts is null, so a record with only a type yields just its label, e.g.
		// "Puls".
		if (ts != null) {
			// ts is in seconds
			long millis = (long)ts * 1000;
			// The cast to long above happens before the multiply; in int arithmetic, ts 3,000,000
			// times 1000 would exceed 2,147,483,647 and wrap around.
			Date date = new Date(millis);
			// The pattern starts with a space that separates label from date, so a null type
			// leaves a leading space; it uses the default time zone, e.g. type 1 and ts 0 give
			// "Puls 01.01.1970 00:00" under UTC.
			SimpleDateFormat df = new SimpleDateFormat(" dd.MM.yyyy HH:mm");
			s = s + df.format(date);
		}
		return s;
	}
	
	/**
	 * The timing of a blood glucose reading, held in mt.
	 */
	public enum MeasurementTime {
		EMPTY, CONTROL, ADDITIONAL
	}

	/**
	 * The rating held in pc for the personalConstitution type.
	 */
	public enum PersonalConstitution {
		BAD, MODERATE, GOOD, EXCELLENT
	}
}
