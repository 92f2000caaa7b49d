/*
 * Base for objects that carry tags and lists of ObjectLinks pointing in both directions; the three
 * lists stay null until set.
 */
package garlavio.healthcare.data.base;

import java.util.List;

public class Taggable extends Embeddable {

    private List<ObjectLink> linkedBy;
    private List<ObjectLink> linksTo;
    private List<String> tags;
    
    /**
     * A subclass that is to be linked must override this, as MedicalCondition does. The base
     * version always throws UnsupportedOperationException.
     */
    public ObjectLink buildObjectLink() {
        throw new UnsupportedOperationException();
    }

    public List<ObjectLink> getLinkedBy() {
        return linkedBy;
    }

    public List<ObjectLink> getLinksTo() {
        return linksTo;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setLinkedBy(List<ObjectLink> linkedBy) {
        this.linkedBy = linkedBy;
    }

    public void setLinksTo(List<ObjectLink> linksTo) {
        this.linksTo = linksTo;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
    
}
