/*
 * Album entity with a name, an entry count and a timestamp, whose link path is built from the id
 * inherited from Entity.
 */
package garlavio.healthcare.data.documents;

import garlavio.healthcare.data.base.Entity;
import garlavio.healthcare.data.base.ObjectLink;

public class Album extends Entity {
    
    private Long entryCount;
    private String name;
    private Integer timestamp;

    public Album() {
        super();
    }

    @Override
    public ObjectLink buildObjectLink() {
        // Unlike MedicalCondition, the path uses the id rather than the name, so renaming the
        // album does not change its link.
        return new ObjectLink(this, "/albums/" + getId());
    }

    public Long getEntryCount() {
        return entryCount;
    }

    public String getName() {
        return name;
    }

    public Integer getTimestamp() {
        return timestamp;
    }

    public void setEntryCount(Long entryCount) {
        this.entryCount = entryCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Falls back to the inherited toString only when the name is null; an empty name is
        // returned as is.
        return name!= null ? name : super.toString();
    }

    
}
