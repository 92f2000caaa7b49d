/*
 * Reads the outcome of one HTTP request: its status code, and its body mapped to a type through
 * the shared Jackson mapper. Both read methods follow the same path: on 200 or 204 they map the
 * input stream, otherwise they print the status and message and turn the first line of the error
 * body into an IOException. The writeable subclass sends its body on the same connection before
 * these reads run.
 */
package garlavio.healthcare.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

class GarlavioReadableConnection implements ReadableConnection {
    
    protected final ObjectMapper mapper;
    protected final HttpURLConnection urlConnection;
    
    public GarlavioReadableConnection(HttpURLConnection urlConnection, ObjectMapper mapper) {
        this.urlConnection = urlConnection;
        this.mapper = mapper;
    }
    
    @Override
    public int getResult() {
        
        int result;
        
        try {
            // Asking for the response code sends the request if it has not gone out yet; an
            // IOException here is logged and reported as 500.
            result = urlConnection.getResponseCode();
        } catch (IOException ex) {
            Logger.getLogger(GarlavioReadableConnection.class.getName()).log(Level.SEVERE, null, ex);
            result = 500;
        }
        
        return result;
        
    }
    
    @Override
    public <T> T read(TypeReference typeRef) throws IOException {
        
        T result = null;
        
        if (urlConnection.getResponseCode() == 200 || urlConnection.getResponseCode() == 204 ) {
        
            InputStream inputStream = urlConnection.getInputStream();

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            // A 204 reply has no body, so mapping fails and the empty catch leaves the result
            // null; any other mapping failure also yields null.
            try {
                result = (T) mapper.readValue(bufferedReader, typeRef);
            } catch (Exception ex) {

            }
            
        } else {
            
            System.out.println(urlConnection.getResponseCode());
            System.out.println(urlConnection.getResponseMessage());
            
            // The error stream can be null, for example when the server sent no body, and then the
            // method returns null instead of throwing.
            InputStream errorStream = urlConnection.getErrorStream();
            
            if (errorStream != null) {
                
                InputStreamReader inputStreamReader = new InputStreamReader( errorStream );
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                
                // Only the first line of the error body becomes the exception message.
                throw new IOException(bufferedReader.readLine() );
                
            }
            
        }
        
        return result;
        
    }
    
    /**
     * Same flow as the TypeReference variant, mapping straight to the given class without a cast.
     */
    @Override
    public <T> T read(Class<T> cls) throws IOException {
        
        T result = null;
        
        if (urlConnection.getResponseCode() == 200 || urlConnection.getResponseCode() == 204 ) {
        
            InputStream inputStream = urlConnection.getInputStream();

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            try {
                result = mapper.readValue(bufferedReader, cls);
            } catch (Exception ex) {

            }
            
        } else {
            
            System.out.println(urlConnection.getResponseCode());
            System.out.println(urlConnection.getResponseMessage());
            
            InputStream errorStream = urlConnection.getErrorStream();
            
            if (errorStream != null) {
                
                InputStreamReader inputStreamReader = new InputStreamReader( errorStream );
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                
                throw new IOException(bufferedReader.readLine() );
                
            }
            
        }
        
        return result;
        
    }
    
}
