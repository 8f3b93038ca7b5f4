/*
 * Shows a list of strings as menu rows, with a configurable text size in sp, and reports taps by
 * position to an OnMyItemClickListener. The row background depends on type and on an optional list
 * of per-position selected flags.
 */
package com.fenlazo.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenlazo.imp.OnMyItemClickListener;
import com.fenlazo.ui.R;

import java.util.ArrayList;

public class TextAdapter extends ArrayAdapter<String> {
	private LayoutInflater layoutInflater;
	private OnMyItemClickListener clickListener;//事件监听
	private ArrayList<String> mArrayData;
	/**
	 * When set, holds one flag per data entry. Each entry must be non-null and the list at least
	 * as long as the data, or binding throws.
	 */
	private ArrayList<Boolean> selected = null;
	private float textSize;
	private int type = 0;//0使用父级菜单背景
	
	/**
	 * Leaves selected null, so only type picks the background.
	 */
	public TextAdapter(Context context, ArrayList<String> aData,float size, int type,OnMyItemClickListener listener) {
		super(context, R.string.no_data, aData);
		this.mArrayData = aData;
		this.textSize = size;
		this.clickListener = listener;
		
		this.type = type;
		
		layoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Keeps type at 0, so the selected list always decides between the highlighted and plain
	 * parent backgrounds.
	 */
	public TextAdapter(Context context, ArrayList<String> aData,float size, ArrayList<Boolean> selecte,OnMyItemClickListener listener) {
		super(context, R.string.no_data, aData);
		this.mArrayData = aData;
		this.textSize = size;
		selected = selecte;
		this.clickListener = listener;
		layoutInflater = LayoutInflater.from(context);
	}

	static class TxtHolder
	{
		TextView nameTxt;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.choose_menu_item, parent, false);
			TxtHolder holder = new TxtHolder();
			holder.nameTxt = (TextView) convertView.findViewById(R.id.choose_menu_item_txt);
			convertView.setTag(holder);
		}

		TxtHolder holder = (TxtHolder) convertView.getTag();
		holder.nameTxt.setText(mArrayData.get(position));
		// The size is read as sp, so it follows the user's font scale.
		holder.nameTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		
		if(type == 0)
		{
			// Sets the parent background by default, then the selected flags override it when
			// present: a true flag gives choose_item_selected.
			convertView.setBackgroundResource(R.drawable.choose_menu_parent_item);
			if(selected != null){
				if(selected.get(position)){
					convertView.setBackgroundResource(R.drawable.choose_item_selected);
				}else{
					convertView.setBackgroundResource(R.drawable.choose_menu_parent_item);
				}
			}
			
		}else{
			convertView.setBackgroundResource(R.drawable.choose_menu_child_item);	
		}
		
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only the position is reported. The listener is reset on each bind, so a recycled
				// row reports its current index.
				clickListener.onMyItemClick(position);
			}
			
		});

		return convertView;
	}
}
