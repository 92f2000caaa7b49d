/*
 * Embeddable record of six nullable Short values with plain getters and setters and no logic of
 * its own. Fields left null are dropped when serialized, under the base class settings.
 */
package garlavio.healthcare.data.vital;

import garlavio.healthcare.data.base.Embeddable;

public class EKG extends Embeddable {

    /**
     * Short limits each value to the range -32768 to 32767.
     */
    private Short i;
    private Short p;
    private Short q;
    private Short r;
    private Short s;
    private Short t;

    public EKG() {
    }
    
    public Short getI() {
        return i;
    }

    public Short getP() {
        return p;
    }

    public Short getQ() {
        return q;
    }
    
    public Short getR() {
        return r;
    }

    public Short getS() {
        return s;
    }

    public Short getT() {
        return t;
    }
    
    public void setI(Short i) {
        this.i = i;
    }
    
    public void setP(Short p) {
        this.p = p;
    }

    public void setQ(Short q) {
        this.q = q;
    }

    public void setR(Short r) {
        this.r = r;
    }
    
    public void setS(Short s) {
        this.s = s;
    }
    
    public void setT(Short t) {
        this.t = t;
    }
    
}
