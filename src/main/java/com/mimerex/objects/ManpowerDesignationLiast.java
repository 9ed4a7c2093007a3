/*
 * Serializable record of a designation's integer id, its name and a category string.
 */
package com.mimerex.objects;

import java.io.Serializable;

public class ManpowerDesignationLiast implements Serializable {
    public int DesigID;
    public String Designation, Category;

}
