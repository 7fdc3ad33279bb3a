package com.example.fireapp;

/**
 * Shared state for both adapters; requestType uses the codes listed below.
 */
public class Constants {
    public static String uin="";
    public static String phone="";
    public static int requestType=1;

}
// 1 - UIN
// 2- Siren number
// 3- Family number
// 4- Removing number
