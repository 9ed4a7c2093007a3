/*
 * Callback contract passing a position, a list of image entries, a category string and two boolean
 * flags to an implementer.
 */
package com.mimerex.interfaces;

import com.mimerex.objects.ImagesObject;

import java.util.ArrayList;

public interface OnAddButtonCliked {
    void onButtonClicked(int pos, ArrayList<ImagesObject> arrayList,
                         boolean isConcerm_remmark, String category, boolean isEdit);
}
