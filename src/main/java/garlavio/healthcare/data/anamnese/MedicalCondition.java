/*
 * Condition record holding a name and an ICD-10 code string; it overrides Taggable's link builder
 * so that links to it are addressed by name rather than by an id.
 */
package garlavio.healthcare.data.anamnese;

import garlavio.healthcare.data.base.ObjectLink;
import garlavio.healthcare.data.base.Taggable;

public class MedicalCondition  extends Taggable {


    private String iCD10;
    private String name;

    @Override
    public ObjectLink buildObjectLink() {
        // The name is appended as is, so a null name gives a path ending in "null". The code
        // string plays no part in the link.
        return new ObjectLink(this, "/medicalconditions/byName/" + name);
    }

    public String getICD10() {
        return iCD10;
    }

    public String getName() {
        return name;
    }

    public void setICD10(String iCD10) {
        this.iCD10 = iCD10;
    }

    public void setName(String name) {
        this.name = name;
    }
}
