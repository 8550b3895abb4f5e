/*
 * Holds one shared TestResults in a static field; print returns "yes" only when that field is
 * null, and "no" otherwise.
 */
package com.pelrono.entities;

public class ResultsContainer {
    public static TestResults results = new TestResults();
    
    public static String print(){
        if (results == null) {
            return "yes";
        } else{
            return "no";
        }
    }
}
