/*
 * Declares callbacks for a changed item's text and a selected item's value.
 */
package com.britera.sucworld.callbacks;

public interface ItemListener {
    void onItemChanged(int position, int id, String text);

    void onItemSelected(int position, int id, int value);
}
