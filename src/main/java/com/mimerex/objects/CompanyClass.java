/*
 * Serializable record of one company: an integer id, several strings including two URL fields, and
 * an hours-restriction flag.
 */
package com.mimerex.objects;

import java.io.Serializable;

public class CompanyClass implements Serializable {

    public int CompanyID;
    public String Region, CompanyLogoPath, CUID, CompanyName, ProductivityURL, URL;
    public boolean IsHrsRestrictionAllow;
}
