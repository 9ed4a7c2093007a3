/*
 * Serializable pair of an integer Id and a Name string for one employee entry.
 */
package com.mimerex.objects;

import java.io.Serializable;

public class EmployeeList implements Serializable {

    public int Id;
    public String Name;
}
