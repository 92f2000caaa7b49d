/*
 * A readable connection that can also send a request body.
 */
package garlavio.healthcare.client;

import java.io.IOException;

public interface WriteableConnection extends ReadableConnection {
    
    public void write(Object payload) throws IOException;

}
