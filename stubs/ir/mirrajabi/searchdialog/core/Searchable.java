package ir.mirrajabi.searchdialog.core;

/** An item the search dialog can list and filter by its title. */
public interface Searchable {
    String getTitle();
}
