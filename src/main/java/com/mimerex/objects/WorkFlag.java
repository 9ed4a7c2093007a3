/*
 * Serializable pair of an integer Id and a Name string for one work-flag entry.
 */
package com.mimerex.objects;

import java.io.Serializable;

public class WorkFlag implements Serializable {
    public int Id;
    public String Name;


}
