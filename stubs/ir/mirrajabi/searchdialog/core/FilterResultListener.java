// Stand-in for the SearchableDialog library (ir.mirrajabi.searchdialog), which no registry here serves: FilterResultListener, with only what the app calls.
package ir.mirrajabi.searchdialog.core;

import java.util.ArrayList;

/** Receives the items that passed the filter, on the main thread. */
public interface FilterResultListener<T> {
    void onFilter(ArrayList<T> items);
}
