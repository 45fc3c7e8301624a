// Stand-in for MPAndroidChart, which no registry here serves: Entry, with only what the app calls.
package com.github.mikephil.charting.data;

/** One point: an x and a y value. */
public class Entry {
    private float x, y;

    public Entry(float x, float y) { this.x = x; this.y = y; }

    public float getX() { return x; }
    public void setX(float x) { this.x = x; }
    public float getY() { return y; }
    public void setY(float y) { this.y = y; }
}
