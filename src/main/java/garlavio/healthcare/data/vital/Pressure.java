/*
 * Time-based record holding one primitive short, which reads 0 until set and can never be null,
 * unlike the boxed values in its sibling classes.
 */
package garlavio.healthcare.data.vital;

public class Pressure extends TimeBased {

    private short p;

    public Pressure() {
    }
    
    public short getP() {
        return p;
    }

    public void setP(short p) {
        this.p = p;
    }

}
