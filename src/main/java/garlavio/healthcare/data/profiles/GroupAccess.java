/*
 * Pairs a group with a profile and holds a list of access level strings for that pairing.
 */
package garlavio.healthcare.data.profiles;

import java.util.List;

import garlavio.healthcare.data.base.Embeddable;

public class GroupAccess extends Embeddable {

    /**
     * String constants offered to callers; nothing in this class reads them or checks accessLevel
     * against them.
     */
    public static final String PROBAND = "PROBAND";
    public static final String ATTENDANT = "ATTENDANT";

    /**
     * Null until set, because both constructors leave it unset.
     */
    private List<String> accessLevel;

    private String group;
    private String profile;

    public GroupAccess() {
    }

    public GroupAccess(String group, String profile) {
        this.group = group;
        this.profile = profile;
    }

    public List<String> getAccessLevel() {
        return accessLevel;
    }

    public String getGroup() {
        return group;
    }

    public String getProfile() {
        return profile;
    }

    public void setAccessLevel(List<String> accessLevel) {
        this.accessLevel = accessLevel;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }
    
}
