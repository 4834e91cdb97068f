/*
 * The progress entries of one danger item arrive in the intent as a serialized list and are shown
 * one row per entry. Each row has the author's avatar, text, time, status, department, name and a
 * grid of pictures. Tapping a picture opens SimpleImageActivity with the row's picture list and
 * the tapped index. The forward button opens AddScheduleActivity for the danger id taken from the
 * first entry. A missing or empty token starts the login screen, and the adapter is attached only
 * when the intent carries a list.
 */
package com.belrevan.sw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belrevan.sw.downImg.GridImgAdapter;
import com.belrevan.sw.model.DangerInfo;
import com.belrevan.sw.ui.MyGridView;
import com.belrevan.sw.ui.TitleActivity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ScheduleActivity extends TitleActivity{
	String token = "";
	private ShuiwuApplication myApplication;
	/**
	 * Read once from the intent. The adapter reads this field directly for its count and items.
	 */
	List<DangerInfo> listDangerInfo;
	private ListView listView;
	String userIcon;
	 ImageView headImg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);
		setTitle("进度");
		showBackwardView(R.string.text_back, true);
		showForwardView(R.string.text_add, true);
		myApplication = ((ShuiwuApplication)this.getApplication());
		token = myApplication.getToken();
		//判断tooken是否存在
		if(myApplication.getToken() == null || myApplication.getToken().equals("")){
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}
		
		
		// Unchecked cast: the extra must be a serialized List of DangerInfo. Without it, no
		// adapter is set and the list view stays empty.
		listDangerInfo = (List<DangerInfo>) getIntent().getSerializableExtra("listDangerInfo");
		if(listDangerInfo!=null){
			listView = findViewById(R.id.lv_main);
			listView.setAdapter(new MyAdapter(ScheduleActivity.this));
		}
		
		
		
	}
	@Override
	protected void onBackward(View backwardView) {
		super.onBackward(backwardView);
		onBackPressed();
	}
	
	 @Override
	protected void onForward(View forwardView) {
			super.onForward(forwardView);
			Intent intent = new Intent(this,AddScheduleActivity.class);
			// Requires a list from the intent with at least one entry, because the danger id is
			// read from entry 0.
			intent.putExtra("dangerID", listDangerInfo.get(0).getDangerID());//前一级页面的ID
			startActivity(intent);
		}
	 
	 //图片首次加载完成时淡入显示
		private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

			/**
			 * Static, so it is shared by every listener instance. A URI fades in over 500 ms the
			 * first time it loads in the process and appears without animation afterwards.
			 */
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
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private MyAdapter(Context context) {
			//根据context上下文加载布局，这里的是ScheduleActivity本身
			mInflater = LayoutInflater.from(context);
			// Sets a placeholder while loading, separate images for an empty URI and for failure,
			// memory and disk caching, and EXIF orientation. It crops to a circle with a white
			// border of stroke width 5.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_stub)
					.showImageForEmptyUri(R.mipmap.ic_empty).showImageOnFail(R.mipmap.ic_error).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).displayer(new CircleBitmapDisplayer(Color.WHITE, 5))
					.build();
		}
		@Override
		public int getCount() {
			//How many items are in the data set represented by this Adapter.在此适配器中所代表的数据集中的条目数
			return listDangerInfo.size();
		}
		@Override
		public DangerInfo getItem(int position) {
			//Get the data item associated with the specified position in the data set.获取数据集中与指定索引对应的数据项
			return  listDangerInfo.get(position);
		}
		@Override
		public long getItemId(int position) {
			//Get the row id associated with the specified position in the list.获取在列表中与指定索引对应的行id
			return position;
		}
		private DisplayImageOptions options;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		/**
		 * Shared by all rows, and each getView call overwrites it. That is why a row's own picture
		 * string is also kept in its grid's tag.
		 */
		String url;
		//Get a View that displays the data at the specified position in the data set.获取一个在数据集中指定索引的视图来显示数据
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			//如果缓存convertView为空，则需要创建View
			if(convertView == null) {
				// Only a newly inflated row looks up its child views. Recycled rows take the
				// holder back from the tag.
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.shedule_list_item,null);//resource:ID for an XML layout resource to load
				
				holder.gridView1 = convertView.findViewById(R.id.gridView1);
				holder.img = convertView.findViewById(R.id.headimg);
				holder.content = convertView.findViewById(R.id.contentText);
				holder.timeText = convertView.findViewById(R.id.timeText);
				holder.statusText = convertView.findViewById(R.id.statusText);
				holder.departmentText = convertView.findViewById(R.id.departmentText);
				holder.nameText = convertView.findViewById(R.id.nameText);
				//保存ViewHolder
				convertView.setTag(holder);
			}else {
				//取出ViewHolder
				holder = (ViewHolder) convertView.getTag();
			}

			// getPic must not be null, since it is split on commas: "a.jpg,b.jpg" gives a grid of
			// two cells.
			url=getItem(position).getPic();
			  // The tag keeps this row's picture string for the item listener, because url has
			  // changed by the time a tap happens.
			  holder.gridView1.setTag(url);
			  //GridView adapter
			  holder.gridView1.setAdapter(new GridImgAdapter(url.split(","),R.layout.schedulelist_grid_item, convertView.getContext(), holder.gridView1));
			
			holder.content.setText(getItem(position).getContent());
			
			holder.timeText.setText(getItem(position).getCreateTime());
			
			if(getItem(position).getStatus().equals("0")){//状态字段 0未处理 1已解决
				holder.statusText.setText("状态：未处理");
			}
			else if(getItem(position).getStatus().equals("1")){
				holder.statusText.setText("状态：已完成");
			}
			
			holder.departmentText.setText(getItem(position).getDepartment());
			holder.nameText.setText(getItem(position).getNickName());
			
			userIcon = getItem(position).getUserIcon();
			// The avatar address is the base URL followed by the stored icon name. The shared
			// listener fades each address in on its first load only.
			ImageLoader.getInstance().displayImage(ServiceGenerator.avatarBaseUrl+userIcon, holder.img, options, animateFirstListener);//头像通过ImageLoader加载
			
			 // A new listener is set on each bind. It reads the grid's tag, not url, so it always
			 // uses this row's pictures. Its position parameter is the tapped picture's index, not
			 // the row's.
			 holder.gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				 @Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					Intent intent = new Intent(ScheduleActivity.this, SimpleImageActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("imgs", ((String) holder.gridView1.getTag()).split(","));
					startActivity(intent);

				 }
			 });
			
			return convertView;
		}
		
	}
	/**
	 * Holds a row's child views so that recycled rows skip the lookups. gridView1 also carries the
	 * row's picture string in its tag.
	 */
	static class ViewHolder {
		public TextView content;
		public TextView timeText;
		public TextView statusText;
		public TextView departmentText;
		public TextView nameText;
		
		public MyGridView gridView1;
		public ImageView img;
	}
}
