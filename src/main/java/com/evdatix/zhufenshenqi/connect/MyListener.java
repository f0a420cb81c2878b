/*
 * Declares an empty public class with no fields or methods.
 */
package com.evdatix.zhufenshenqi.connect;

public class MyListener{
}
