/*
 * An ArrayAdapter whose row count and items come from visibleItems, a list that ListFilter
 * replaces, with each row's background alternating between two colours.
 */
package app.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vm.worldclockanalogwidget.MyApplication;
import vm.worldclockanalogwidget.light.R;

/**
 * ArrayAdapter that colours its rows in alternating stripes.
 */
public final class StripedListAdapter<T> extends ArrayAdapter<T> {

	public final Object lock = new Object();
	public ArrayList<T> originalItems;
	public List<T> visibleItems;

	/**
	 * Read from MyApplication.appContext at construction, so that context must be set first; with
	 * two entries, rows 0, 2, 4 get the first colour and rows 1, 3, 5 the second.
	 */
	public int[] colors = new int[] { MyApplication.appContext.getResources().getColor(R.color.timezone_grill_1),MyApplication.appContext.getResources().getColor(R.color.timezone_grill_2)};

	@Override
	public final T getItem(int position) {
		return visibleItems.get(position);
	}

	@Override
	public final int getCount() {
		return visibleItems.size();
	}

	public StripedListAdapter(Context context, T[] elements) {
		super(context, android.R.layout.simple_list_item_1, elements);
		this.visibleItems = Arrays.asList(elements);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		View row = super.getView(position, convertView, parent);


		int colorPos = position % colors.length;
		row.setBackgroundColor(colors[colorPos]);

		return row;
	}


}
