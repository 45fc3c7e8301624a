package ir.mirrajabi.searchdialog.core;

import java.util.ArrayList;

/** Receives the items that passed the filter, on the main thread. */
public interface FilterResultListener<T> {
    void onFilter(ArrayList<T> items);
}
