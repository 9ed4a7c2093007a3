package com.mimerex.parsers;

import com.mimerex.objects.SubMainActivityObject;

import java.util.ArrayList;

/**
 * The answer of GetActivityByType with type Act: sub-activities with their units.
 */
public class SubActivityParser {
    public int StatusCode;
    public String Message;
    public ArrayList<SubMainActivityObject> Data;
}
