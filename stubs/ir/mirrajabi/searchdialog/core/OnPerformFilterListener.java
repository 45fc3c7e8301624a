package ir.mirrajabi.searchdialog.core;

/**
 * Hooks around one filtering pass. doBeforeFiltering runs on the filter's worker thread,
 * doAfterFiltering on the main thread once the results are published.
 */
public interface OnPerformFilterListener {
    void doBeforeFiltering();

    void doAfterFiltering();
}
