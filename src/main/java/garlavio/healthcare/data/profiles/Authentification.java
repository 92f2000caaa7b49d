package garlavio.healthcare.data.profiles;

import garlavio.healthcare.data.base.Entity;

/**
 * The service's answer to a login. Its id is the access token that GarlavioClient sends with
 * every later request; profile is the profile that logged in, as the service stores it.
 */
public class Authentification extends Entity {

    private Profile profile;

    public Authentification() {
        super();
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

}
