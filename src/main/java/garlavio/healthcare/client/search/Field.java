/*
 * Builds one search expression for CollectionResource: a field name, a condition and its values,
 * rendered by toString as name:CONDITION:v1;v2. Each condition method sets the condition, appends
 * its arguments and returns this for chaining. Calling a second condition method overwrites the
 * condition but keeps the values already added, so both sets of values end up in the expression.
 */
package garlavio.healthcare.client.search;

import java.util.ArrayList;
import java.util.List;

public class Field {

    private final String name;
    /**
     * Starts null; a condition method must be called before toString.
     */
    private Condition condition;
    private List<Object> values = new ArrayList<Object>();
    
    
    public Field(String name) {
        this.name = name;
    }
    
    public Field beginsWith(Object object) {

        this.condition = Condition.BW;
        this.values.add(object);
        
        return this;
        
    }
    
    /**
     * Adds both bounds in order, so between(18, 65) on "age" renders as "age:BE:18;65".
     */
    public Field between(Object o1, Object o2) {

        this.condition = Condition.BE;
        this.values.add(o1);
        this.values.add(o2);
        
        return this;
        
    }
    
    public Field contains(Object object) {

        this.condition = Condition.CO;
        this.values.add(object);
        
        return this;
        
    }
    
    public Field greaterThan(Object object) {

        this.condition = Condition.GT;
        this.values.add(object);
        
        return this;
        
    }
    
    public Field greaterThanOrEqual(Object object) {

        this.condition = Condition.GE;
        this.values.add(object);
        
        return this;
        
    }
    
    /**
     * Adds every argument; with none the expression ends after the condition, as "x:IN".
     */
    public Field in(Object... objects) {

        this.condition = Condition.IN;
        
        for(Object object : objects) {
            this.values.add(object);    
        }
        
        return this;
        
    }
    
    public Field isEqual(Object object) {

        this.condition = Condition.EQ;
        this.values.add(object);
        
        return this;
        
    }
    
    /**
     * Adds no value, so the expression is just name and condition, such as "x:NU".
     */
    public Field isNull() {

        this.condition = Condition.NU;
        
        return this;
        
    }
    
    public Field lessThan(Object object) {

        this.condition = Condition.LT;
        this.values.add(object);
        
        return this;
        
    }
    
    public Field lessThanOrEqual(Object object) {

        this.condition = Condition.LE;
        this.values.add(object);
        
        return this;
        
    }
    
    public Field notContains(Object object) {

        this.condition = Condition.NC;
        this.values.add(object);
        
        return this;
        
    }
    
    public Field notEqual(Object object) {

        this.condition = Condition.NE;
        this.values.add(object);
        
        return this;
        
    }
    
    public Field notNull() {

        this.condition = Condition.NN;
        
        return this;
        
    }
    
    @Override
    public String toString() {
        
        // The first value follows a colon and later ones a semicolon, each written with its own
        // toString; with no values only name and condition remain.
        String expression = this.name + ":" + this.condition.toString();
        
        boolean first = true;
        
        for(Object value : this.values) {
            
            if(first) {
                expression += ":" + value.toString();
                first = false;
            } else {
                expression += ";" + value.toString();
            }
             
            
        }
        
        return expression;
        
    }
}
