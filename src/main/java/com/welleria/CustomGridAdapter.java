/*
 * Feeds a grid from three parallel arrays of image resource ids, titles and info texts, inflating
 * one item layout per cell and filling it from the entry at the cell's position.
 */
package com.welleria;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomGridAdapter extends BaseAdapter
{
	private Context context;
	String[] info;
	String[] title;
	int[] idImage;
	
	
	
	public CustomGridAdapter(Context context, String[] title, String[] info, int[] imageView) {
		this.context = context;
		this.title = title;
		this.info = info;
		this.idImage = imageView;
	
	
	}

	@Override
	public int getCount()
	{
		// The count is fixed, so each of the three arrays needs at least six entries, because
		// getView indexes them directly with positions 0 to 5.
		return 6;
	}

	@Override
	public Object getItem(int position)
	{
		// No item objects or stable ids are exposed: callers get null here and 0 from getItemId
		// for any position.
		return null;
	}

	@Override
	public long getItemId(int idTitle)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View customView = convertView;
		
		// A null convertView means no recycled cell is offered, so the item layout is inflated
		// fresh; otherwise the offered view is reused.
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			
			customView = inflater.inflate(R.layout.item, null);
		}
			
		// Bind the data on every call so recycled views show the right item
		ImageView imgWrap = (ImageView) customView.findViewById(R.id.item_image_view);
		imgWrap.setImageResource(idImage[position]);
			
			
			
		TextView titleText = (TextView) customView.findViewById(R.id.item_title);
		titleText.setText(title[position]);
			
		TextView textInfo = (TextView) customView.findViewById(R.id.textInfo);
		textInfo.setText(info[position]);

		return customView;
	}

	

}
