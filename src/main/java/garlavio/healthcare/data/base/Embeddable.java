/*
 * Serializable base for the data types, whose Jackson settings skip unknown JSON properties when
 * reading and leave out null fields when writing.
 */
package garlavio.healthcare.data.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Embeddable implements Serializable {
    
}
