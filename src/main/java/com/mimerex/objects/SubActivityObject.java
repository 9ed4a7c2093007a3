/*
 * Mutable entry with an int id, a text and an isChecked flag that starts false.
 */
package com.mimerex.objects;

public class SubActivityObject {
    public int id;
    public String text;
    public boolean isChecked = false;
}
