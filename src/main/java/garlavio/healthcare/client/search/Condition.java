/*
 * Condition codes that Field sets and writes by name into its search expressions.
 */
package garlavio.healthcare.client.search;

enum Condition {
    
    EQ, 
    NE,
    LE,
    LT,
    GE,
    GT,
    NN,
    NU,
    CO,
    NC,
    BW,
    IN,
    BE
}
