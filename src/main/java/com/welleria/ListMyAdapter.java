/*
 * Feeds a ListView two parallel string arrays, showing each header above the value at the same
 * index in the platform's two-line list row. The row count comes from headers, so values must be
 * at least as long. getItem hands back the value, not the header, and each item id is just its
 * position.
 */
package com.welleria;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ListMyAdapter extends BaseAdapter
{
	private Context context;
	String[] headers;
	String[] values;

	/**
	 * One row per header, with the value at the same index under it.
	 */
	public ListMyAdapter(Context context, String[] headers, String[] values) {
		this.context = context;
		this.headers = headers;
		this.values = values;
	}

	@Override
	public int getCount()
	{
		return headers.length;
	}

	@Override
	public Object getItem(int position)
	{
		return values[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View customView = convertView;

		// A recycled row already holds both text views, so a row is inflated only when the list
		// has none to reuse.
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);

			customView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}

		TextView headerText = (TextView) customView.findViewById(android.R.id.text1);
		headerText.setText(headers[position]);

		TextView valueText = (TextView) customView.findViewById(android.R.id.text2);
		valueText.setText(values[position]);

		return customView;
	}
}
