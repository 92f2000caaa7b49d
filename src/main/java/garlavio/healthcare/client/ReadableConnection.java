/*
 * Read side of one request: its status code and its body mapped by type reference or class.
 */
package garlavio.healthcare.client;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;

public interface ReadableConnection {
    
    public int getResult(); 
    
    public <T> T read(TypeReference typeRef) throws IOException;
    public <T> T read(Class<T> cls ) throws IOException;
    
}
