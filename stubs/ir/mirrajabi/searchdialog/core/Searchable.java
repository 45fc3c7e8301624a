// Stand-in for the SearchableDialog library (ir.mirrajabi.searchdialog), which no registry here serves: Searchable, with only what the app calls.
package ir.mirrajabi.searchdialog.core;

/** An item the search dialog can list and filter by its title. */
public interface Searchable {
    String getTitle();
}
