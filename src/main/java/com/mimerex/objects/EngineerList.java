/*
 * Serializable pair of an integer Id and a Name string for one entry.
 */
package com.mimerex.objects;

import java.io.Serializable;

public class EngineerList implements Serializable {
  public int Id;
    public String Name;
}
