/*
 * A search dialog lists Searchable items in a RecyclerView under a title, a hint-bearing search
 * box and a progress spinner. The constructor stores the title, hint and selection listener and
 * creates a Handler. getView later binds the views, builds a SearchDialogAdapter over the items
 * and hooks the filter's start and end to toggle the spinner. Title and hint setters store their
 * value and, once views exist, post the view update through the Handler. Each filter result is
 * pushed into the adapter with the current search text as its tag.
 */
package net.ralnovio.viefit.customViews

import android.content.Context
import android.os.Handler
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.Filter
import android.widget.ProgressBar
import android.widget.TextView
import ir.mirrajabi.searchdialog.adapters.SearchDialogAdapter
import ir.mirrajabi.searchdialog.core.BaseFilter
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat
import ir.mirrajabi.searchdialog.core.FilterResultListener
import ir.mirrajabi.searchdialog.core.OnPerformFilterListener
import ir.mirrajabi.searchdialog.core.SearchResultListener
import ir.mirrajabi.searchdialog.core.Searchable
import net.ralnovio.viefit.R

class SimpleSearchDialogCompat<T : Searchable>(
    context: Context,
    title: String,
    searchHint: String,
    filter: Filter?,
    items: ArrayList<T>,
    searchResultListener: SearchResultListener<T>
) : BaseSearchDialogCompat<T>(context, items, filter, null, null) {
    private var mSearchResultListener: SearchResultListener<T>? = null
    /**
     * Handler() binds to the Looper of the thread that constructs the dialog, so every posted view
     * update runs on that thread.
     */
    private var mHandler: Handler? = null
    private var mTitle: String? = null

    /**
     * These view references stay null until getView runs; setters check them to decide whether to
     * update the view now or leave the stored value for getView.
     */
    var titleTextView: TextView? = null
        private set
    var progressBar: ProgressBar? = null
        private set
    var searchBox: EditText? = null
        private set
    var recyclerView: RecyclerView? = null
        private set
    private var mSearchHint: String? = null

    /**
     * set search hint string
     *
     * @param searchHint - hint string
     * @return current instance
     */
    fun setSearchHint(
        searchHint: String
    ): SimpleSearchDialogCompat<*> {
        // Stored first, so getView still applies it when the views are not bound yet.
        this.mSearchHint = searchHint
        if (searchBox != null) {
            mHandler!!.post(object : Runnable {
                override fun run() {
                    searchBox!!.setHint(this@SimpleSearchDialogCompat.mSearchHint)
                }
            })
        }
        return this
    }

    /**
     * set loading visibility
     *
     * @param isLoading - true if loading is visiblee
     */
    fun setLoading(isLoading: Boolean) {
        // Posted so that calls from the filter callbacks change views on the Handler's thread.
        // Loading hides the list and shows the spinner; not loading does the reverse.
        mHandler!!.post(object : Runnable {
            override fun run() {
                if (progressBar != null) recyclerView!!.setVisibility(if (isLoading) View.GONE else View.VISIBLE)
                if (recyclerView != null) {
                    progressBar!!.setVisibility(if (isLoading) View.VISIBLE else View.GONE)
                }
            }
        })
    }

    /**
     * set search result listener
     *
     * @param searchResultListener - selected item listener
     * @return current instance
     */
    fun setSearchResultListener(
        searchResultListener: SearchResultListener<T>
    ): SimpleSearchDialogCompat<*> {
        // Only replaces the field; an adapter already built in getView keeps the listener it was
        // given there.
        this.mSearchResultListener = searchResultListener
        return this
    }

    /**
     * get title string
     *
     * @return - title string
     */
    fun getTitle(): String? {
        return mTitle
    }

    /**
     * set title string
     *
     * @param title - title string
     * @return current instance
     */
    fun setTitle(
        title: String
    ): SimpleSearchDialogCompat<*> {
        this.mTitle = title
        if (titleTextView != null) {
            mHandler!!.post(object : Runnable {
                override fun run() {
                    titleTextView!!.setText(this@SimpleSearchDialogCompat.mTitle)
                }
            })
        }
        return this
    }

    private fun init(
        title: String, searchHint: String,
        searchResultListener: SearchResultListener<T>
    ) {
        mTitle = title
        mSearchHint = searchHint
        mSearchResultListener = searchResultListener
        // Each filter pass delivers its matches here; the adapter gets the box's current text as
        // search tag together with the new item list.
        setFilterResultListener(object : FilterResultListener<T> {
            override fun onFilter(items: ArrayList<T>) {
                val adapter =
                    getAdapter() as SearchDialogAdapter<*>
                adapter.setSearchTag(searchBox!!.text.toString())
                    .setItems(items)
            }
        })
        mHandler = Handler()
    }

    /**
     * Receives the inflated layout, binds the four views, and only then applies the title and hint
     * that earlier setter calls merely stored.
     */
    override fun getView(view: View) {
        setContentView(view)
        val window: Window = getWindow()!!
        window.setBackgroundDrawableResource(android.R.color.transparent)
        // The back key does not cancel the dialog.
        setCancelable(false)
        titleTextView = view.findViewById<View>(R.id.txt_title) as TextView
        searchBox = view.findViewById<View>(getSearchBoxId()) as EditText
        recyclerView =
            view.findViewById<View>(getRecyclerViewId()) as RecyclerView
        progressBar = view.findViewById<View>(R.id.progress) as ProgressBar
        titleTextView!!.setText(mTitle)
        searchBox!!.setHint(mSearchHint)
        // The spinner starts hidden and only appears while a filter pass is running.
        progressBar!!.isIndeterminate = true
        progressBar!!.visibility = View.GONE
        // Rows use the platform simple_list_item_1 layout; the adapter gets the selection listener
        // and this dialog.
        val adapter = SearchDialogAdapter(
            context, android.R.layout.simple_list_item_1,
            items
        )
        adapter.setSearchResultListener(mSearchResultListener)
        adapter.setSearchDialog(this)
        setFilterResultListener(getFilterResultListener())
        setAdapter(adapter)
        // After focusing the box, the filter is cast to BaseFilter, so it must be one, and gets
        // hooks that show the spinner before each pass and hide it afterwards.
        searchBox!!.requestFocus()
        (getFilter() as BaseFilter<*>).setOnPerformFilterListener(object :
            OnPerformFilterListener {
            override fun doBeforeFiltering() {
                setLoading(true)
            }

            override fun doAfterFiltering() {
                setLoading(false)
            }
        })
    }

    /**
     * The ids returned here and in the next two overrides, plus txt_title and progress, must exist
     * in custom_search_dialog for getView's casts to succeed.
     */
    @LayoutRes
    override fun getLayoutResId(): Int = R.layout.custom_search_dialog

    @IdRes
    override fun getRecyclerViewId(): Int = R.id.rv_items

    @IdRes
    override fun getSearchBoxId(): Int = R.id.txt_search

    /**
     * @param context      - context
     * @param title        - title string
     * @param searchHint   - search hint string
     * @param filter       - filter
     * @param items        - items array list
     * @param searchResultListener - selected item listener
     */
    init {
        // Runs after the property initializers above, so the values set here are not reset to
        // null.
        init(title, searchHint, searchResultListener)
    }
}
