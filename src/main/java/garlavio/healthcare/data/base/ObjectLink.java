/*
 * Reference to another object given by its class name and a URI, with an optional caption,
 * metadata map and timestamp. Identity rests on class name and URI only: equals compares both and
 * hashCode uses the URI. toString shows the caption, or else the class name.
 */
package garlavio.healthcare.data.base;

import java.util.Map;
import java.util.Objects;

public class ObjectLink extends Embeddable {
    
    private String caption;
    private Map<String, String> metaInformation;
    private String objectClass;
    private Integer timestamp;
    private String uri;

    public ObjectLink() {
    }

    /**
     * Records the runtime class of o, so a subclass instance is stored under the subclass name; o
     * must not be null.
     */
    public ObjectLink(Object o, String uri) {
        this.objectClass = o.getClass().getName();
        this.uri = uri;
    }
    
    public ObjectLink(String objectClass, String uri) {
        this.objectClass = objectClass;
        this.uri = uri;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            final ObjectLink link = (ObjectLink) o;
            // Caption, metadata and timestamp are ignored, so two links to the same object with
            // different captions are equal.
            return Objects.equals(objectClass, link.objectClass) && Objects.equals(this.uri, link.uri);
        }
    }

    public String getCaption() { return caption; }

    public Map<String, String> getMetaInformation() { return metaInformation; }

    public String getObjectClass() { return objectClass; }

    public Integer getTimestamp() { return timestamp; }

    public String getUri() { return uri; }

    @Override
    public int hashCode() {
        // Hashing only the URI stays consistent with equals, because equal links always share a
        // URI. Links that differ only in class share a hash but remain unequal.
        return Objects.hashCode(uri);
    }

    public void setCaption(String caption) { this.caption = caption; }
    
    public void setMetaInformation(Map<String, String> metaInformation) { this.metaInformation = metaInformation; }
    
    public void setObjectClass(String objectClass) { this.objectClass = objectClass; }

    public void setTimestamp(Integer timestamp) { this.timestamp = timestamp; }

    public void setUri(String uri) { this.uri = uri; }

    @Override
    public String toString() {
        // An empty caption is treated like a missing one.
        return (caption!=null && !caption.isEmpty())?caption:objectClass;
    }

    
}
