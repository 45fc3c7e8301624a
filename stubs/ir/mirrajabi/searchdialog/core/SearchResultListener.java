// Stand-in for the SearchableDialog library (ir.mirrajabi.searchdialog), which no registry here serves: SearchResultListener, with only what the app calls.
package ir.mirrajabi.searchdialog.core;

/** Told which item was tapped in the dialog's list (position in the list as shown). */
public interface SearchResultListener<T> {
    void onSelected(BaseSearchDialogCompat dialog, T item, int position);
}
