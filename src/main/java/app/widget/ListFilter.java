/*
 * Filters a StripedListAdapter's rows by a case-insensitive substring of each item's toString. The
 * first run copies the adapter's current visibleItems into originalItems, and every later run
 * filters from that copy, so the list can both narrow and widen again. The adapter's lock guards
 * those copies. performFiltering builds the result off the UI thread, and publishResults swaps it
 * into visibleItems.
 */
package app.widget;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public final class ListFilter extends Filter {
	public final StripedListAdapter owner;
	public ListFilter(StripedListAdapter owner) {
		super();
		this.owner  = owner;
	}

	@SuppressWarnings("unchecked")
    @Override
    public
    void publishResults(CharSequence constraint, FilterResults results) {
		owner.visibleItems = (List)results.values;
        if (results.count > 0) {
        	owner.notifyDataSetChanged();
        } else {
        	// With no matches the adapter is told its data is invalid rather than changed.
        	owner.notifyDataSetInvalidated();
        }
    }

	
	@SuppressWarnings("unchecked")
    @Override
    public
    FilterResults performFiltering(CharSequence prefix) {
        FilterResults results = new FilterResults();

        if (owner.originalItems == null) {
			synchronized (owner.lock) {
				owner.originalItems = new ArrayList<Object>(owner.visibleItems);
			}
        }

        // A null or empty prefix returns a copy of every original item, restoring the full list.
        if (prefix == null || prefix.length() == 0) {
            ArrayList<Object> list;
            synchronized (owner.lock) {
                list = new ArrayList<Object>(owner.originalItems);
            }
            results.values = list;
            results.count = list.size();
        } else {
            // Items are compared lowercased, so the prefix "ber" keeps an item whose text is
            // "Europe/Berlin".
            String prefixString = prefix.toString().toLowerCase();

            ArrayList<Object> values;
            synchronized (owner.lock) {
                values = new ArrayList<Object>(owner.originalItems);
            }

            final int count = values.size();
            final ArrayList<Object> newValues = new ArrayList<Object>();

            for (int i = 0; i < count; i++) {
                final Object value = values.get(i);
                final String valueText = value.toString().toLowerCase();

                // First match against the whole, non-splitted value
                if (valueText.contains(prefixString) ) {
                    newValues.add(value);
                } else {
                    final String[] words = valueText.split(" ");
                    final int wordCount = words.length;

                    // Start at index 0, in case valueText starts with space(s)
                    for (int k = 0; k < wordCount; k++) {
                        if (words[k].contains(prefixString)) {
                            newValues.add(value);
                            break;
                        }
                    }
                }
            }

            results.values = newValues;
            results.count = newValues.size();
        }

        return results;
    }
}
