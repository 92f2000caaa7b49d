/*
 * Time-based record holding a single nullable Short value with a getter and setter.
 */
package garlavio.healthcare.data.vital;

public class Humidity extends TimeBased {

    private Short h;

    public Humidity() {
    }
    
    public Short getH() {
        return h;
    }

    public void setH(Short h) {
        this.h = h;
    }

}
