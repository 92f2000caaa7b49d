/*
 * Adds a JSON request body to a readable connection: write serializes the payload onto the output
 * stream and closes it, and must run before getResult or read, since reading the response ends the
 * request.
 */
package garlavio.healthcare.client;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

class GarlavioWriteableConnection extends GarlavioReadableConnection implements WriteableConnection {
    
     public GarlavioWriteableConnection(HttpURLConnection urlConnection, ObjectMapper mapper) {
         super(urlConnection, mapper);
     }
    
    @Override
    public void write(Object payload) throws IOException {

        OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
        mapper.writeValue(outputStream, payload);
        outputStream.close();
        
    }
}
