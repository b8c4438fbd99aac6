/*
 * Shows a list of route pictures, sizing each row to the picture's aspect ratio at full screen
 * width. A height of 0 on an XingChengPic means its size is not known yet, and such rows get a
 * fixed-size placeholder. When Fresco's main disk cache already holds the URL, the picture's
 * bounds are read from the cached file and stored back into the list item, so later binds skip
 * decoding. Otherwise a controller loads the image and, once it is set and found in the cache,
 * calls notifyDataSetChanged so getView runs again and takes the cached branch.
 */
package com.obverel.cointrade.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.obverel.cointrade.R;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.XingChengPic;
import com.obverel.cointrade.util.DensityUtils;
import com.obverel.cointrade.util.LogUtils;

import java.util.List;

public class XingChengPicAdapter extends BaseAdapter {
	private List<XingChengPic> pics;
	private Context context;
	/**
	 * Fresco's main disk cache, looked up by a SimpleCacheKey built from the URL string.
	 */
	private FileCache fileCache;

	public XingChengPicAdapter(List<XingChengPic> pics, Context context) {
		this.pics = pics;
		this.context = context;
		//graphic cache
		fileCache = Fresco.getImagePipelineFactory().getMainFileCache();
	}

	@Override
	public int getCount() {
		return pics.size();
	}

	@Override
	public Object getItem(int position) {
		return pics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context)
					.inflate(R.layout.itemview_xianludetails_xingchengpic, null);
			holder.image = (SimpleDraweeView) view.findViewById(R.id.iv_pic);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		//placeholder picture while the image size is unknown
		if (pics.get(position).getHeight() == 0) {
			// The placeholder is a bundled drawable, sized to the screen width less 30dp and 180dp
			// tall.
			RelativeLayout.LayoutParams layoutParamsTemp = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
			layoutParamsTemp.width = AppApplication.screenWidth - DensityUtils.dp2px(30.0F);
			layoutParamsTemp.height = DensityUtils.dp2px(180.0F);
			holder.image.setLayoutParams(layoutParamsTemp);
			holder.image.setImageURI(Uri.parse("res://"+context.getPackageName()+"/" + R.drawable.icon_xianludetails_xingchengpic_default));
		}
		if (!TextUtils.isEmpty(pics.get(position).getUrl())) {
			final String url = pics.get(position).getUrl();
			// Null means the URL is not in the disk cache yet, which selects the loading branch
			// below.
			final FileBinaryResource cache = (FileBinaryResource) fileCache.getResource(new SimpleCacheKey(url));
			//show picture with cache
			if (cache != null) {
				if (pics.get(position).getHeight() == 0) {
					String path = cache.getFile().getPath();
					BitmapFactory.Options options = new BitmapFactory.Options();
					// With inJustDecodeBounds set, decodeFile reads only the header and fills
					// outWidth and outHeight without allocating pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					// The size is written into the shared list item, so the next bind of this
					// position finds a nonzero height and reuses it.
					pics.get(position).setWidth(options.outWidth);
					pics.get(position).setHeight(options.outHeight);
				}
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
				//set with full screen
				layoutParams.width = AppApplication.screenWidth;
				// Multiplying before dividing keeps integer precision. On a 1080px screen, an
				// image 800 wide and 600 high gives 1080 * 600 / 800 = 810.
				layoutParams.height = layoutParams.width * pics.get(position).getHeight() / pics.get(position).getWidth();
				holder.image.setLayoutParams(layoutParams);
				holder.image.setImageURI(Uri.parse(pics.get(position).getUrl()));
			}else {
				LogUtils.logEmpty("test", " holder.iv_pic="+pics.get(position).getUrl());
				//load the image and refresh the list once it is in the cache
				DraweeController controller = Fresco.newDraweeControllerBuilder()
						.setUri(Uri.parse(url))
						.setControllerListener(new BaseControllerListener<ImageInfo>() {
							@Override
							public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
								// Refreshing only when the URL is now in the disk cache means the
								// rebind takes the cached branch instead of starting another load.
								FileBinaryResource cache = (FileBinaryResource) fileCache.getResource(new SimpleCacheKey(url));
								if (cache != null) {
									refresh();
								}
							}
						}).build();
				holder.image.setController(controller);
			}
		}
		return view;
	}

	private void refresh() {
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private SimpleDraweeView image;
	}
}
