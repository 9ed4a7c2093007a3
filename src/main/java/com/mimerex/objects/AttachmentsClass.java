/*
 * Serializable holder pairing a Type string with a list of SitesClass entries.
 */
package com.mimerex.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class AttachmentsClass implements Serializable {

    public String Type;
    public ArrayList<SitesClass> Sites;
}
