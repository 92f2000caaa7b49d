/*
 * Measurement entity summarising a recording: it keeps a caption, an owning profile, start and end
 * values, a list of Wave objects and several Integer statistics fields. Its link is addressed by
 * id and captioned with toString, which returns the caption, so the caption set here is what the
 * link displays.
 */
package garlavio.healthcare.data.vital;

import java.util.List;

import garlavio.healthcare.data.base.Entity;
import garlavio.healthcare.data.base.ObjectLink;

/**
 * Vitaldaten
 */
public class Measurement extends Entity {

    private Integer avgPulse;
    private Integer avgRRi;
    private String caption;
    private Integer end;
    private Integer hrvScore;
    private Integer nn50;
    private Integer pNN50;
    private String profile;
    private Integer rmssd;
    private Integer sdnn;
    private Integer sdsd;
    private List<Wave> waves;
    private Integer start;
    private Integer stressIndex;

    /**
     * These three fields are public and have no accessors, unlike the private fields above, so
     * they are read and written directly.
     */
    public List<Object> toolMeta;
    public  Integer cbCrPixels;
    public  Integer ypixels;

    public Measurement() {
        super();
    }

    @Override
    public ObjectLink buildObjectLink() {
        // When the caption is null, the link caption is null too, and ObjectLink.toString then
        // shows the class name instead.
        ObjectLink link = new ObjectLink(this, "/measurements/" + getId());
        link.setCaption(this.toString());
        return link;
    }

    public Integer getAvgPulse() {
        return avgPulse;
    }
    
    public Integer getAvgRRi() {
        return avgRRi;
    }

    public String getCaption() {
        return caption;
    }

    public Integer getEnd() {
        return end;
    }

    public Integer getHrvScore() {
        return hrvScore;
    }

    public Integer getNn50() {
        return nn50;
    }
    
    public Integer getPNN50() {
        return pNN50;
    }

    public String getProfile() {
        return profile;
    }

    public Integer getRmssd() {
        return rmssd;
    }

    public Integer getSdnn() {
        return sdnn;
    }

    public Integer getSdsd() {
        return sdsd;
    }

    public Integer getStart() {
        return start;
    }

    public Integer getStressIndex() {
        return stressIndex;
    }
    
    public List<Wave> getWaves() {
        return waves;
    }

    public void setAvgPulse(Integer avgPulse) {
        this.avgPulse = avgPulse;
    }
    
    public void setAvgRRi(Integer avgRRi) {
        this.avgRRi = avgRRi;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setEnd(Integer end) {
        this.end = end;
    }

    public void setHrvScore(Integer hrvScore) {
        this.hrvScore = hrvScore;
    }

    public void setNn50(Integer nn50) {
        this.nn50 = nn50;
    }

    public void setPNN50(Integer pNN50) {
        this.pNN50 = pNN50;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setRmssd(Integer rmssd) {
        this.rmssd = rmssd;
    }

    public void setSdnn(Integer sdnn) {
        this.sdnn = sdnn;
    }

    public void setSdsd(Integer sdsd) {
        this.sdsd = sdsd;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public void setStressIndex(Integer stressIndex) {
        this.stressIndex = stressIndex;
    }

    public void setWaves(List<Wave> waves) {
        this.waves = waves;
    }

    @Override
    public String toString() {
        // Returns null when no caption is set, unlike Album, which falls back to the inherited
        // toString.
        return this.caption;
    }

}
