/*
 * Status entry carried in a Response, pairing a name with a description and a more-info URL. The
 * URL is rebuilt from the name whenever the name is set through a constructor or setName, so the
 * two stay in step. setDescription leaves the URL alone.
 */
package garlavio.healthcare.data.base;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GarlavioServiceStatus extends Embeddable {

    private URL moreInfo;
    private String name;
    private String description;

    public GarlavioServiceStatus() {
        this.initMoreInfo();
    }

    public GarlavioServiceStatus(String name) {
        this.name = name;
        this.initMoreInfo();
    }

    public GarlavioServiceStatus(String name, ResourceBundle bundle) {
        this.name = name;
        // Looks up the description with the name as key. A name missing from the bundle makes
        // getString throw MissingResourceException, and the object is not built.
        this.description = bundle.getString(name);
        this.initMoreInfo();
    }

    /**
     * On a MalformedURLException the error is logged and moreInfo keeps its earlier value, which
     * is null when called from a constructor.
     */
    private void initMoreInfo() {
        try {
            this.moreInfo = new URL("http://info.service.example/" + name);
        } catch (MalformedURLException ex) {
            Logger.getLogger(GarlavioServiceStatus.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public String getDescription() {
        return description;
    }

    public URL getMoreInfo() {
        return moreInfo;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
        this.initMoreInfo();
    }

}
