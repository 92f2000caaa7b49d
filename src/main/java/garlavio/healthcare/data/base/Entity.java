package garlavio.healthcare.data.base;

/**
 * A stored object of the measurement service: it is identified by the String id that the service
 * gives it, and it can be tagged and linked.
 */
public class Entity extends Taggable {

    /**
     * Stays null until the service has stored the object.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
