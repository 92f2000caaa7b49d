package garlavio.healthcare.data.profiles;

import garlavio.healthcare.data.base.Entity;

/**
 * A named group of profiles. Who belongs to it, and with which access level, is kept by the
 * service as GroupAccess entries.
 */
public class Group extends Entity {

    private String name;

    public Group() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
