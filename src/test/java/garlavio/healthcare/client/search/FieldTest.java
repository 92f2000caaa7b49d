/*
 * Checks the text form of search fields: name and condition code joined by colons, then the values
 * separated by semicolons, with no values for the null test.
 */
package garlavio.healthcare.client.search;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FieldTest {

    @Test
    public void printsConditionAndValues() {
        assertEquals("id:IN:1;2", new Field("id").in(1, 2).toString());
        assertEquals("name:NU", new Field("name").isNull().toString());
        assertEquals("age:BE:3;9", new Field("age").between(3, 9).toString());
    }
}
