// Stand-in for the SearchableDialog library (ir.mirrajabi.searchdialog), which no registry here serves: BaseSearchDialogCompat, with only what the app calls.
package ir.mirrajabi.searchdialog.core;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Stand-in for ir.mirrajabi:searchable-dialog's base dialog. onCreate inflates getLayoutResId(),
 * hands the view to getView(View) (which is expected to call setContentView), then puts the
 * adapter on the getRecyclerViewId() RecyclerView and filters the items as the getSearchBoxId()
 * EditText changes. Without a filter from the constructor, a BaseFilter keeps the items whose
 * title contains the typed text, ignoring case; its results go to the FilterResultListener.
 */
public abstract class BaseSearchDialogCompat<T extends Searchable> extends AppCompatDialog {
    private final ArrayList<T> items;
    private Filter filter;
    private RecyclerView.Adapter<?> adapter;
    private FilterResultListener<T> filterResultListener;
    private RecyclerView recyclerView;

    public BaseSearchDialogCompat(Context context, ArrayList<T> items, Filter filter,
                                  RecyclerView.Adapter<?> adapter, FilterResultListener<T> filterResultListener) {
        super(context);
        this.items = items != null ? items : new ArrayList<T>();
        this.filter = filter != null ? filter : new TitleFilter();
        this.adapter = adapter;
        this.filterResultListener = filterResultListener;
    }

    protected abstract void getView(View view);

    protected abstract int getLayoutResId();

    protected abstract int getRecyclerViewId();

    protected abstract int getSearchBoxId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(getLayoutResId(), null);
        getView(view);
        recyclerView = view.findViewById(getRecyclerViewId());
        if (recyclerView != null) {
            if (recyclerView.getLayoutManager() == null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }
            recyclerView.setAdapter(adapter);
        }
        EditText searchBox = view.findViewById(getSearchBoxId());
        if (searchBox != null) {
            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (filter != null) filter.filter(s.toString());
                }
            });
        }
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
        if (recyclerView != null) recyclerView.setAdapter(adapter);
    }

    public FilterResultListener<T> getFilterResultListener() {
        return filterResultListener;
    }

    public void setFilterResultListener(FilterResultListener<T> filterResultListener) {
        this.filterResultListener = filterResultListener;
    }

    /** Keeps the items whose title contains the text, ignoring case; empty text keeps them all. */
    private class TitleFilter extends BaseFilter<T> {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            doBeforeFiltering();
            String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
            ArrayList<T> found = new ArrayList<>();
            for (T item : new ArrayList<>(items)) {
                String title = item == null ? null : item.getTitle();
                if (query.isEmpty() || (title != null && title.toLowerCase(Locale.ROOT).contains(query))) {
                    found.add(item);
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<T> found = results != null && results.values != null
                    ? (ArrayList<T>) results.values : new ArrayList<T>();
            if (filterResultListener != null) filterResultListener.onFilter(found);
            doAfterFiltering();
        }
    }
}
