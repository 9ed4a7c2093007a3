/*
 * Serializable project entry holding a title, a value, an id, a Boolean expanded flag and a list
 * of items.
 */
package com.mimerex.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class UserProjects implements Serializable {

    public int id;
    public String title, value;
    public Boolean expanded;
    public ArrayList<items> items;

    /**
     * Only title and value are set here; id stays 0, and expanded and items stay null.
     */
    public UserProjects(String title, String value) {
        this.title = title;
        this.value = value;
    }


}
