// Stand-in for the SearchableDialog library (ir.mirrajabi.searchdialog), which no registry here serves: OnPerformFilterListener, with only what the app calls.
package ir.mirrajabi.searchdialog.core;

/**
 * Hooks around one filtering pass. doBeforeFiltering runs on the filter's worker thread,
 * doAfterFiltering on the main thread once the results are published.
 */
public interface OnPerformFilterListener {
    void doBeforeFiltering();

    void doAfterFiltering();
}
