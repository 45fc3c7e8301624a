package com.sdsmdg.harjot.crollerTest;

/** Stand-in for the Croller library's listener: start, change and stop of a dial gesture. */
public interface OnCrollerChangeListener {
    void onProgressChanged(Croller croller, int progress);

    void onStartTrackingTouch(Croller croller);

    void onStopTrackingTouch(Croller croller);
}
