/*
 * Binds a list of EventInfo records to rows of inf_list_item for a list view. getView recycles row
 * views through the Zujian holder, fills in the title, content and a code label, and marks unread
 * items. It then hands the image URL to the shared ImageLoader with the options built in the
 * constructor. AnimateFirstDisplayListener, shared by every adapter instance through its static
 * list, fades each image in only the first time its URI finishes loading.
 */
package com.belrevan.sw.downImg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belrevan.sw.R;
import com.belrevan.sw.ServiceGenerator;
import com.belrevan.sw.model.EventInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SelectAllImgAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference, so getCount, getItem and getView always read its
	 * current contents.
	 */
	private List<EventInfo> datas;
	private LayoutInflater layoutInflater;
	private Context mContext;

	private DisplayImageOptions options;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ViewGroup mViewGroup;

	public SelectAllImgAdapter(List<EventInfo> datas, Context context, ViewGroup view) {
		this.datas = datas;
		this.mContext = context;
		this.mViewGroup = view;
		this.layoutInflater = LayoutInflater.from(context);
		// Shows ic_stub while loading, ic_empty for an empty URI and ic_error on failure, caches
		// in memory and on disk, and honours EXIF rotation. The displayer sets the bitmap without
		// animation, which leaves the fade to animateFirstListener.
		options = new DisplayImageOptions.Builder().showImageOnLoading(
				R.mipmap.ic_stub).showImageForEmptyUri(R.mipmap.ic_empty)
				.showImageOnFail(R.mipmap.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String imgurl = ((EventInfo)getItem(position)).getPic();
		// Only the last comma-separated entry is shown: a pic of "a.jpg,b.jpg" becomes imgBaseUrl
		// + "b.jpg", and a pic without commas is used whole.
		String[] imgs=imgurl.split(",");
		imgurl=ServiceGenerator.imgBaseUrl+imgs[imgs.length - 1];//取最后一张图片
		Zujian zujian;
		// A new row is inflated and its child views are stored once in a Zujian tag; recycled rows
		// reuse that holder, so findViewById is skipped for them.
		if (convertView == null) {
			zujian = new Zujian();
			convertView = layoutInflater.inflate(R.layout.inf_list_item, null);
			zujian.listimg = convertView.findViewById(R.id.listimg);
			zujian.inftitle = convertView.findViewById(R.id.inftitle);
			zujian.infaddr = convertView.findViewById(R.id.infaddr);
			zujian.eventcode = convertView.findViewById(R.id.eventcode);
			convertView.setTag(zujian);
		} else {
			zujian = (Zujian) convertView.getTag();
			zujian.listimg.setTag(imgurl);
		}
		zujian.inftitle.setText(this.datas.get(position).getTitle());
		if(datas.get(position).getStatus().equals("0")){//未读取
			// A 15x15 unread marker goes to the right of the title; the else branch removes it
			// because a recycled row may still show it.
			Drawable drawable = mContext.getResources().getDrawable(R.mipmap.noread);
			drawable.setBounds(0,0,15,15);
			zujian.inftitle.setCompoundDrawables(null,null,drawable,null);
			zujian.inftitle.setCompoundDrawablePadding(10);
		} else {
			zujian.inftitle.setCompoundDrawables(null,null,null,null);
		}
		zujian.infaddr.setText(this.datas.get(position).getContent());
		// A code other than "0" and "1" shows no label, because a reused row may still carry one.
		zujian.eventcode.setText("");
		zujian.eventcode.setCompoundDrawables(null,null,null,null);
		if(datas.get(position).getCode()!=null){
			if(datas.get(position).getCode().equals("0")){//事件
				zujian.eventcode.setText("事件");
				// Both labels use a 30x30 icon on the left with 10 px padding.
				Drawable drawable = mContext.getResources().getDrawable(R.mipmap.map_event);
				drawable.setBounds(0,0,30,30);
				zujian.eventcode.setCompoundDrawables(drawable,null,null,null);
				zujian.eventcode.setCompoundDrawablePadding(10);
			}else if(datas.get(position).getCode()!=null&&datas.get(position).getCode().equals("1")){
				zujian.eventcode.setText("危险");
				Drawable drawable = mContext.getResources().getDrawable(R.mipmap.map_danger);
				drawable.setBounds(0,0,30,30);
				zujian.eventcode.setCompoundDrawables(drawable,null,null,null);
				zujian.eventcode.setCompoundDrawablePadding(10);
			}
		}
		// Loading is asynchronous, so the stub stays in the row until the image arrives and the
		// listener's callback runs.
		ImageLoader.getInstance().displayImage(imgurl,zujian.listimg, options,animateFirstListener);
		return convertView;
	}

	/**
	 * View holder kept in each row's tag so that recycled rows skip the view lookups.
	 */
	public class Zujian {
		public ImageView listimg;
		public TextView inftitle;
		public TextView infaddr;
		public TextView eventcode;
	}

	/**
	 * displayedImages is static and synchronized, so all adapters and loader callbacks share it.
	 * Entries are only ever added, so a URI that has faded in once never fades again, for example
	 * when a row scrolls back and its image comes from the memory cache.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
