/*
 * Holds one wheel slice: its label text, drawable resource id and fill colour.
 */
package com.telvitor.spinapp;

public class LuckyItem {
    public String topText;
    public int icon;
    public int color;
}
