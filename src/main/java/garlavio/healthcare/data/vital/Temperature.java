/*
 * Time-based record holding a single nullable Short value with a getter and setter.
 */
package garlavio.healthcare.data.vital;

public class Temperature extends TimeBased {

    private Short k;
    
    public Temperature() {
    }
    
    public Short getK() {
        return k;
    }

    public void setK(Short k) {
        this.k = k;
    }

}
