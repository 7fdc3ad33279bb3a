/*
 * Callbacks for moving a list item to a new position, or dismissing it.
 */
package com.example.fireapp;

public interface ItemTouchHelperAdapter
{
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
