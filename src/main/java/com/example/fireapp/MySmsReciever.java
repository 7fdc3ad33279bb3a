package com.example.fireapp;

/**
 * Names the log tag of MainActivity, which receives the panel's replies itself.
 */
public class MySmsReciever {
}
