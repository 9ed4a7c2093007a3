/*
 * Callback contract delivering a position, a name and a list of SubActivityObject entries to its
 * implementer.
 */
package com.mimerex.interfaces;

import com.mimerex.objects.SubActivityObject;

import java.util.ArrayList;

public interface OnSelectActivityListener {
    void onButtonClicked( int pos, String name , ArrayList<SubActivityObject> items);
}
