/*
 * Callback contract delivering a position and one string to its implementer.
 */
package com.mimerex.interfaces;

public interface OnCategoryListener {
    void onButtonClicked(int pos, String data);
}
