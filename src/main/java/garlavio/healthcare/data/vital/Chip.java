/*
 * Entity describing a chip by a bit depth, a revision and a type, stored as boxed Byte and Short
 * values that stay null until set.
 */
package garlavio.healthcare.data.vital;

import garlavio.healthcare.data.base.Entity;

public class Chip extends Entity {

    /**
     * Byte holds -128 to 127, so a bit depth above 127 cannot be stored here.
     */
    private Byte bitDepth;
    private Short revision;
    private Short type;

    public Chip() {
        super();
    }

    public Byte getBitDepth() {
        return bitDepth;
    }

    public Short getRevision() {
        return revision;
    }

    public Short getType() {
        return type;
    }

    public void setBitDepth(Byte bitDepth) {
        this.bitDepth = bitDepth;
    }

    public void setRevision(Short revision) {
        this.revision = revision;
    }

    public void setType(Short type) {
        this.type = type;
    }

}
