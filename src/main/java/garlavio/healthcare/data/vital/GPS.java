/*
 * Time-based record of three nullable Double values with plain accessors, adding no logic of its
 * own to TimeBased.
 */
package garlavio.healthcare.data.vital;

public class GPS extends TimeBased {

    private Double h;
    private Double la;
    private Double lo;

    public GPS() {
    }

    public Double getH() {
        return h;
    }

    public Double getLa() {
        return la;
    }

    public Double getLo() {
        return lo;
    }

    public void setH(Double h) {
        this.h = h;
    }

    public void setLa(Double la) {
        this.la = la;
    }

    public void setLo(Double lo) {
        this.lo = lo;
    }
    
}
