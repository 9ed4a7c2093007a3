/*
 * Mutable holder of two public strings, date and jsonString, with no methods or checks.
 */
package com.mimerex.objects;

public class ActivityListObject {
    public String date, jsonString;
}
