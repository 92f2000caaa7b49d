/*
 * Medication entry that stores a caption, a dosage form code, a dose and four further Double
 * values, all nullable. The dosage form is kept as an Integer code from the constants below.
 * dosageFormToString turns that code into the German label listed in the table comment.
 */
package garlavio.healthcare.data.anamnese;

import garlavio.healthcare.data.base.Embeddable;

public class Treatment extends Embeddable {

    ////
    /// Dosage forms
    ///
    /// 1	mg
    /// 2	ml
    /// 3	Tablette
    /// 4   Kapsel
    /// 5   Spritze
    /// 6   Tropfen
    /// 7   Zäpfchen
    ///
    //////////////////////
    
    public static final int MG = 1;
    public static final int ML = 2;
    public static final int TABLET = 3;
    public static final int CAPSULE = 4;
    public static final int INJECTION = 5;
    public static final int DROP = 6;
    public static final int SUPPOSITORY = 7;

    ///////////////////

    private String caption;

    /**
     * Meant to hold one of the codes 1 to 7 above, but the setter accepts any Integer.
     */
    private Integer dosageForm;

    private Double dose;
    private Double ev;
    private Double mo;
    private Double ni;
    private Double no;

    /**
     * Maps the code to its label, so 3 gives "Tablette". A code outside 1 to 7 matches no case and
     * returns the empty string. The switch unboxes the field, so dosageForm must be set before
     * this is called.
     */
    public String dosageFormToString() {

        String result ="";

        switch (dosageForm) {
            case MG :
                result = "mg";
                break;
            case ML :
                result = "ml";
                break;
            case TABLET :
                result = "Tablette";
                break;
            case CAPSULE :
                result = "Kapsel";
                break;
            case INJECTION :
                result = "Spritze";
                break;
            case DROP :
                result = "Tropfen";
                break;
            case SUPPOSITORY :
                result = "Zäpfchen";
                break;
        }

        return result;

    }
    
    public String getCaption() { return caption; }
    public Integer getDosageForm() { return dosageForm; }
    public Double getDose() { return dose; }
    public Double getEv() { return ev; }
    public Double getMo() { return mo; }
    public Double getNi() { return ni; }
    public Double getNo() { return no; }

    public void setCaption(String caption) { this.caption = caption; }
    public void setDosageForm(Integer dosageForm) { this.dosageForm = dosageForm; }
    public void setDose(Double dose) { this.dose = dose; }
    public void setEv(Double ev) { this.ev = ev; }
    public void setMo(Double mo) { this.mo = mo; }
    public void setNi(Double ni) { this.ni = ni; }
    public void setNo(Double no) { this.no = no; }
}
