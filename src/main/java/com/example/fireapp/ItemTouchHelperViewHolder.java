/*
 * Callbacks for a row view becoming selected and later cleared.
 */
package com.example.fireapp;

public interface ItemTouchHelperViewHolder
{
    void onItemSelected();
    void onItemClear();
}
