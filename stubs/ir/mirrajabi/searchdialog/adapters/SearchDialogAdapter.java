// Stand-in for the SearchableDialog library (ir.mirrajabi.searchdialog), which no registry here serves: SearchDialogAdapter, with only what the app calls.
package ir.mirrajabi.searchdialog.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;

/**
 * Lists each item's title in the given row layout (in its android.R.id.text1 TextView, or the
 * row itself when that is a TextView). A tap reports the dialog, the item and its position in the
 * list as shown to the SearchResultListener. The adapter keeps its own copy of the items.
 */
public class SearchDialogAdapter<T extends Searchable> extends RecyclerView.Adapter<SearchDialogAdapter.ViewHolder> {
    private final Context context;
    private final int layoutRes;
    private List<T> items;
    private String searchTag;
    private SearchResultListener<T> searchResultListener;
    private BaseSearchDialogCompat searchDialog;

    public SearchDialogAdapter(Context context, int layoutRes, List<T> items) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<T>();
    }

    public List<T> getItems() {
        return items;
    }

    /** Replaces the items shown (copied) and refreshes the list; returns this adapter. */
    public SearchDialogAdapter setItems(List<T> items) {
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<T>();
        notifyDataSetChanged();
        return this;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public String getSearchTag() {
        return searchTag;
    }

    /** Remembers the text being searched; returns this adapter (raw, so any list can follow). */
    public SearchDialogAdapter setSearchTag(String searchTag) {
        this.searchTag = searchTag;
        return this;
    }

    public SearchDialogAdapter setSearchResultListener(SearchResultListener<T> listener) {
        this.searchResultListener = listener;
        return this;
    }

    public SearchDialogAdapter setSearchDialog(BaseSearchDialogCompat dialog) {
        this.searchDialog = dialog;
        return this;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        T item = items.get(position);
        if (holder.text != null) holder.text.setText(item == null ? "" : item.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION || pos >= items.size()) return;
                if (searchResultListener != null) {
                    searchResultListener.onSelected(searchDialog, items.get(pos), pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View row) {
            super(row);
            View t = row.findViewById(android.R.id.text1);
            text = t instanceof TextView ? (TextView) t : row instanceof TextView ? (TextView) row : null;
        }
    }
}
