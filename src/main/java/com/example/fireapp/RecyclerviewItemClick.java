/*
 * A single callback that AddNumAdapter fires after removing a row.
 */
package com.example.fireapp;

public interface RecyclerviewItemClick {
    void onItemClick();
}
