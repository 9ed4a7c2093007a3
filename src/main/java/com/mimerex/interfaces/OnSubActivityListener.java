/*
 * Callback contract delivering a position and a name string to its implementer.
 */
package com.mimerex.interfaces;

public interface OnSubActivityListener {
    void onButtonClicked( int pos, String name );
}
