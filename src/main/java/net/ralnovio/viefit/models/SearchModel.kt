/*
 * Wraps one title string to satisfy the search dialog's Searchable interface; setTitle returns the
 * same instance so calls can be chained.
 */
package net.ralnovio.viefit.models

import ir.mirrajabi.searchdialog.core.Searchable

class SearchModel : Searchable {
    private var mTitle = ""

    override fun getTitle(): String {
        return mTitle
    }

    fun setTitle(title: String): SearchModel {
        mTitle = title
        return this
    }
}
