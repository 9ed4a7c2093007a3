/*
 * Serializable holder of a text label, a string id and a list of SubActivityObject items.
 */
package com.mimerex.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityListClass implements Serializable {
    public String text;
    public ArrayList<SubActivityObject> items;
    public String id;
}
