package com.mimerex.parsers;

import com.mimerex.objects.ActivityListClass;

import java.util.ArrayList;

/**
 * The answer of GetActivityByType with type Atr: activities with their sub-activity items.
 */
public class ActivityParser {
    public int StatusCode;
    public String Message;
    public ArrayList<ActivityListClass> Data;
}
