/*
 * Lists packs by name, each with a logo read from the app's assets; values holds the names and
 * logos holds the asset paths at the same index. getView decodes the logo bitmap from assets on
 * every bind.
 */
package com.elneno.elneno.Adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneno.elneno.R;

import java.io.InputStream;

public class PackListAdapter extends BaseAdapter {
	Context context;
	AssetManager assetManager;
	LayoutInflater inflater;
	String values[], logos[];

	/**
	 * logos must have at least as many entries as values, since getCount uses values.length and
	 * getView reads logos at the same index.
	 */
	public PackListAdapter( Context context, String[] values, String[] logos ) {
		this.context = context;
		inflater = (LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.values = values;
		this.logos = logos;
		assetManager = context.getAssets();	
	}
	
	@Override
	public int getCount() {
		return values.length;
	}

	@Override
	public Object getItem(int position) {
		return values[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi=convertView;

		if(convertView==null)
			vi = inflater.inflate(R.layout.pack_row, parent, false);

		TextView tv_text = (TextView) vi.findViewById(R.id.pack_name);
		ImageView iv_image = (ImageView) vi.findViewById(R.id.pack_logo);
		
		// A missing or undecodable asset is logged and the image view is left as it was, while the
		// name is still set.
		try {
			InputStream ims = assetManager.open( logos[position] );
			Bitmap bmp = BitmapFactory.decodeStream(ims);
			ims.close();
			iv_image.setImageBitmap(bmp);
			
		} catch (Exception e) {
			Log.e( "Error loading pack image", e.toString() );
		}
		tv_text.setText( values[position] );

		return vi;
	}
}
