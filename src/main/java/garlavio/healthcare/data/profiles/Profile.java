package garlavio.healthcare.data.profiles;

import garlavio.healthcare.data.base.Entity;

/**
 * An account of the measurement service. The id stays null until the service has registered the
 * profile; the app stores the whole profile as JSON in a preference.
 */
public class Profile extends Entity {

    private String profileName;
    private String password;
    private String googleId;
    private String facebookId;
    private String firstName;
    private String lastName;
    private Integer birthYear;
    /**
     * "male" or "female"; stays null while the user has not chosen.
     */
    private String gender;

    public Profile() {
        super();
    }

    public Integer getBirthYear() {
        return birthYear;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return gender;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPassword() {
        return password;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setBirthYear(Integer birthYear) {
        this.birthYear = birthYear;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

}
