/*
 * Grid adapter that shows a food item's thumbnail and name in each cell and opens
 * DetailRoomOrFoodActivity with the item's fields when the cell is tapped. Like
 * FoodDetailListAdater, it reads items by position from a list held by reference. It sizes the
 * image from Constants.SCREEN_WIDTH once per inflated cell and reuses cells through a ViewHolder
 * stored as the view tag.
 */
package com.ralleno.whhotel.ui;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralleno.whhotel.Constants;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.model.FoodItemData;
import com.ralleno.whhotel.utils.ImageUtils;
import com.ralleno.whhotel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FoodGridAdater extends BaseAdapter {
	private final String TAG = FoodGridAdater.class.getSimpleName();
	/**
	 * The constructor overwrites this initial empty list, so the list passed in must be non-null
	 * for getCount to work.
	 */
	List<FoodItemData> listData = new ArrayList<FoodItemData>();
	Context context;

	public FoodGridAdater(List<FoodItemData> listData, Context context) {
		this.context = context;
		this.listData = listData;
	}

	/**
	 * Replaces the list without notifying, so call notifyDataSetChanged afterwards.
	 */
	public void initData(List<FoodItemData> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// 10dp in pixels for the current density, subtracted from the screen width below.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.food_gridview_item, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.food_gridview_image);
			viewHolder.name = (TextView) convertView.findViewById(R.id.food_gridview_name);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The cell image is half the screen width less the padding, at a 3:2 width-to-height
			// ratio. With SCREEN_WIDTH 1080 and padding 30, it is 525 wide and 525 * 2 / 3 = 350
			// high.
			params.width = (Constants.SCREEN_WIDTH - padding) / 2;
			params.height = (params.width * 2) / 3;
			viewHolder.image.setLayoutParams(params);
			// The name's width is capped at the image width so a long name does not widen the
			// cell.
			viewHolder.name.setMaxWidth(params.width);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (!StringUtils.isBlank(listData.get(position).getThumbnail())) {
			ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(listData.get(position).getThumbnail()), viewHolder.image);
		} else {
			// ImageLoader is still called with null, so the image view is reassigned for an item
			// without a thumbnail too.
			ImageLoader.getInstance().displayImage(null, viewHolder.image);
		}
		viewHolder.name.setText(listData.get(position).getName());
		// The listener is reattached on each bind so it reads the current position, not the one
		// the cell was inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends the same extras as the food list adapter, including type 1.
				context.startActivity(new Intent(context, DetailRoomOrFoodActivity.class).putExtra("type", 1)
						.putExtra("price", listData.get(position).getPrice())
						.putExtra("id", listData.get(position).getId())
						.putExtra("images", listData.get(position).getImages())
						.putExtra("content", listData.get(position).getContent())
						.putExtra("name", listData.get(position).getName())
						.putExtra("iscollect", listData.get(position).getIscollect()));
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
	}
}
