/*
 * Array adapter for a chooser list that takes each row's text from one AppEntry array and draws
 * that row's icon from a second array at the same position, scaled by screen density.
 */
package midetix.com.blureditor.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class AppListAdapter extends ArrayAdapter<AppEntry>{

	/**
	 * Holds the icon context, not necessarily the adapter's own, and is read only for display
	 * density.
	 */
	final Context context;
	final AppEntry[] items;
	
	/**
	 * objects supplies the row text. iconItems supplies icons by the same position.
	 */
	AppListAdapter(Context context, int resource, int textViewResourceId, AppEntry[] objects, Context iconContext, AppEntry[] iconItems) {
		super(context, resource, textViewResourceId, objects);
		this.context = iconContext;
		this.items = iconItems;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent); //android.R.layout.select_dialog_item will do fine...
        TextView textView = (TextView) view.findViewById(android.R.id.text1);

        int intrinsicIconSize = 50;

        float density = context.getResources().getDisplayMetrics().density;
        // Half of 50 dp: at density 2.0 this is 50 * 2.0 * 0.5 = 50 px, and the padding below
        // works out the same way to 5 px.
        int iconSize = (int) (intrinsicIconSize * density * 0.5f);

        // items needs a non-null entry at every shown position, and bounds must be set because
        // setCompoundDrawables draws with the bounds as given.
        items[position].icon.setBounds(0, 0, iconSize, iconSize);

        textView.setCompoundDrawables(items[position].icon, null, null, null);
        int paddingPx = (int) (5 * context.getResources().getDisplayMetrics().density * 0.5f);
        textView.setCompoundDrawablePadding(paddingPx);

        return view;
    }
}
