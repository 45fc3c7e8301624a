// Stand-in for the SearchableDialog library (ir.mirrajabi.searchdialog), which no registry here serves: BaseFilter, with only what the app calls.
package ir.mirrajabi.searchdialog.core;

import android.widget.Filter;

/** A Filter with before/after hooks for an OnPerformFilterListener. */
public abstract class BaseFilter<T> extends Filter {
    private OnPerformFilterListener onPerformFilterListener;

    public BaseFilter<T> setOnPerformFilterListener(OnPerformFilterListener listener) {
        onPerformFilterListener = listener;
        return this;
    }

    public OnPerformFilterListener getOnPerformFilterListener() {
        return onPerformFilterListener;
    }

    protected void doBeforeFiltering() {
        if (onPerformFilterListener != null) onPerformFilterListener.doBeforeFiltering();
    }

    protected void doAfterFiltering() {
        if (onPerformFilterListener != null) onPerformFilterListener.doAfterFiltering();
    }
}
