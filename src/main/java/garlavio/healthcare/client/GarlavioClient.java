/*
 * Opens HTTP connections against a fixed host and wraps them for JSON exchange. Every request URL
 * is the host string followed by the caller's fragments, and the access token from the stored
 * authentification, when present, is added as a header while the connection is built. POST, PUT
 * and DELETE connections also get output enabled, chunked streaming, a JSON content type and the
 * timeout; GET connections get only the token. Wrapped connections share the one ObjectMapper,
 * while post_, put_ and delete hand back the raw HttpURLConnection.
 */
package garlavio.healthcare.client;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import garlavio.healthcare.data.base.ObjectLink;
import garlavio.healthcare.data.profiles.Authentification;

public class GarlavioClient {

    private final ObjectMapper mapper;
    private final URL host;
    private Authentification authentification;

    /**
     * Milliseconds for connect and read; zero, the default, means no limit for HttpURLConnection.
     */
    private int timeout = 0;
    
    public GarlavioClient(URL host) {

        this.mapper = new ObjectMapper();
        this.host = host;

    }
    
    public GarlavioClient(URL host, int timeout) {

        this.mapper = new ObjectMapper();
        this.host = host;
        // Negative values are clamped to zero because HttpURLConnection rejects negative timeouts.
        this.timeout = Math.max(timeout, 0);

    }

    private HttpURLConnection buildConnection(String... uri) {

        HttpURLConnection connection = buildReadOnlyConnection(uri);

        // Output must be enabled before a body can be written; chunk length 0 asks for the default
        // chunk size, so bodies stream without a known length.
        connection.setDoOutput(true);
        connection.setChunkedStreamingMode(0);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        
        return connection;

    }

    

    private HttpURLConnection buildReadOnlyConnection(String... uri) {

        // Fragments are appended with no separator, so the host plus "/patients" and "/7" ends in
        // "/patients/7"; callers supply their own slashes and query characters.
        StringBuilder endpoint = new StringBuilder(host.toString());

        for (String fragment : uri) {
            endpoint.append(fragment);
        }

        HttpURLConnection connection;

        try {
            connection = (HttpURLConnection) new URL(endpoint.toString()).openConnection();

            // The token is read at build time, so setAuthentification affects only connections
            // built afterwards.
            if (authentification != null && authentification.getId() != null) {
                connection.setRequestProperty("accesstoken", authentification.getId());
            }
        } catch (MalformedURLException ex) {
            // On either failure the method returns null.
            connection = null;
        } catch (IOException ex) {
            connection = null;
        }

        return connection;

    }

    public HttpURLConnection delete(String... uri) {

        HttpURLConnection connection = buildConnection(uri);
        
        try {
            connection.setRequestMethod("DELETE");
        } catch (ProtocolException ex) {
            Logger.getLogger(GarlavioClient.class.getName()).log(Level.SEVERE, null, ex);
        }

        return connection;

    }

    public WriteableConnection delete_(String... uri) {

        HttpURLConnection connection = delete(uri);

        return new GarlavioWriteableConnection(connection, mapper);

    }

    public ReadableConnection get(String... uri) {

        HttpURLConnection connection = buildReadOnlyConnection(uri);

        try {
            connection.setRequestMethod("GET");
        } catch (ProtocolException ex) {
            Logger.getLogger(GarlavioClient.class.getName()).log(Level.SEVERE, null, ex);
        }

        return new GarlavioReadableConnection(connection, mapper);

    }

    /**
     * Resolves the class named in the link by reflection, which throws ClassNotFoundException for
     * unknown names, then GETs the link URI and maps the body to that class; the result is cast
     * unchecked to the caller's type.
     */
    public <T> T getFromLink(ObjectLink link) throws IOException, ClassNotFoundException {
        
        Class cls = Class.forName(link.getObjectClass());
        
        return (T) get(link.getUri()).read(cls);
        
    }
    
    
    public WriteableConnection post(String... uri) {

        HttpURLConnection connection = buildConnection(uri);

        try {
            connection.setRequestMethod("POST");
        } catch (ProtocolException ex) {
            Logger.getLogger(GarlavioClient.class.getName()).log(Level.SEVERE, null, ex);
        }

        return new GarlavioWriteableConnection(connection, mapper);

    }
    
    public HttpURLConnection post_(String... uri) {

        HttpURLConnection connection = buildConnection(uri);

        try {
            connection.setRequestMethod("POST");
        } catch (ProtocolException ex) {
            Logger.getLogger(GarlavioClient.class.getName()).log(Level.SEVERE, null, ex);
        }

        return connection;

    }

    public WriteableConnection put(String... uri) {

        HttpURLConnection connection = buildConnection(uri);

        try {
            connection.setRequestMethod("PUT");
        } catch (ProtocolException ex) {
            Logger.getLogger(GarlavioClient.class.getName()).log(Level.SEVERE, null, ex);
        }

        return new GarlavioWriteableConnection(connection, mapper);

    }

    public HttpURLConnection put_(String... uri) {

        HttpURLConnection connection = buildConnection(uri);

        try {
            connection.setRequestMethod("PUT");
        } catch (ProtocolException ex) {
            Logger.getLogger(GarlavioClient.class.getName()).log(Level.SEVERE, null, ex);
        }

        return connection;

    }

    /**
     * Applies only to POST, PUT and DELETE connections built after the call.
     */
    public void setTimeOut(int timeout) {
        this.timeout =  Math.max(timeout, 0);
    }
    
    public void setAuthentification(Authentification authentification) {
        this.authentification = authentification;
    }

}
