/*
 * Serializable entry with an id, a text, an int isparent and a Dashboard of totals.
 */
package com.mimerex.objects;

import java.io.Serializable;

public class items implements Serializable {

    public int id;
    public String text;
    public int isparent;
    public Dashboard Dashboard;
}
