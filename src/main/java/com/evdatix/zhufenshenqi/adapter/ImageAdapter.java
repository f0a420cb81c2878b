package com.evdatix.zhufenshenqi.adapter;

import android.content.Context;

import com.evdatix.zhufenshenqi.R;

import java.util.List;

/**
 * @ClassName: ImageAdapter
 * @Description: 产品图片列表。One full-width image per url; a null list gives no rows.
 */
public class ImageAdapter extends ItemImageAdapter {

	public ImageAdapter(Context context, List<String> list) {
		super(context, list, R.layout.item_product_image);
	}
}
