package com.google.android.gms.a;

/** Stand-in for the analytics tracker type; analytics is not rebuilt. */
public class a_2 {
}
