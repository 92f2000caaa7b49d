/*
 * Generic reply wrapper pairing a payload of any type with a collection of GarlavioServiceStatus
 * entries; null fields are left out of JSON.
 */
package garlavio.healthcare.data.base;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Response<T> implements Serializable {

    private T payLoad;
    private Collection<GarlavioServiceStatus> status;

    public Response() {
        // Starts with an empty list so that statuses can be added without a null check. setStatus
        // can still replace it with null.
        this.status = new ArrayList<>();
    }

    public T getPayLoad() {
        return payLoad;
    }

    public Collection<GarlavioServiceStatus> getStatus() {
        return status;
    }

    public void setPayLoad(T payLoad) {
        this.payLoad = payLoad;
    }

    public void setStatus(Collection<GarlavioServiceStatus> status) {
        this.status = status;
    }
    
}
