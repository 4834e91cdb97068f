/*
 * A popup shows one map item of seven kinds, chosen by an int deviceType, and an upward swipe on
 * it opens a detail screen for that item. setdata must run before the popup is used. It stores the
 * kind, the item and the token that the touch listener reads later, and it fills the label and
 * value TextViews. For kind 6 it also starts an asynchronous request, and the request's callback
 * later overwrites two of those values. The touch listener keeps the ACTION_DOWN y. On ACTION_UP
 * it dismisses when the release lands above pop_layout's top or the finger moved up more than 50
 * pixels, and only the swipe starts an activity.
 */
package com.belrevan.sw;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevan.sw.model.Architecture;
import com.belrevan.sw.model.Danger;
import com.belrevan.sw.model.DangerInfo;
import com.belrevan.sw.model.EventInfo;
import com.belrevan.sw.model.Gates;
import com.belrevan.sw.model.JSONMsg;
import com.belrevan.sw.model.Manhole;
import com.belrevan.sw.model.Pipe;
import com.belrevan.sw.model.Sense;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Pop_Architecture extends PopupWindow{
	
		private Context mContext;
		private View view;
		private TextView title;//标题
		private TextView bigname;//大类
		private TextView type;//小类字段
		private TextView typecontent;//小类
		private TextView namecontent;//名称
		private TextView name;//名称字段
		private TextView geuige;//规格字段
		private TextView geuigecontent;//规格
		private TextView shoumingcontent;//寿命
		private TextView shouming;//寿命字段	
		/**
		 * Kind code from 1 to 7, set by setdata. It decides both how obj is cast and which screen
		 * a swipe opens. Any other value fills no view and starts nothing.
		 */
		int deviceType;
		/**
		 * The item being shown, of the class that matches deviceType. It is cast again on each
		 * swipe, so it must stay of that class.
		 */
		Object obj;
		String token;
		/**
		 * Filled by the callback of selectDangerInfoDetail. It stays null until a successful reply
		 * arrives and is only set for kind 6.
		 */
		List<DangerInfo> listDangerInfo;
		
		
		/**
		 * Builds the content view once and wires its touch handling. The popup is full width and
		 * wraps its height, is focusable, closes on outside touches and has a translucent black
		 * background. It shows nothing until setdata has filled the views and the caller displays
		 * it.
		 */
		@SuppressWarnings("deprecation")
		public Pop_Architecture(Context context)
		{
			super();
			mContext=context;
			view = LayoutInflater.from(context).inflate(R.layout.device_detail_pop,
					null);
			title = view.findViewById(R.id.title);
			bigname = view.findViewById(R.id.bigname);
			type = view.findViewById(R.id.type);
			typecontent = view.findViewById(R.id.typecontent);
			namecontent = view.findViewById(R.id.namecontent);
			
			name = view.findViewById(R.id.name);
			geuige = view.findViewById(R.id.geuige);
			geuigecontent = view.findViewById(R.id.geuigecontent);
			shoumingcontent = view.findViewById(R.id.shoumingcontent);
			shouming = view.findViewById(R.id.shouming);
			
			//透明区域可以点击关闭弹窗
			setOutsideTouchable(true);
			view.setOnTouchListener(new View.OnTouchListener(){
				// Where the swipe started: kept from ACTION_DOWN until ACTION_UP.
				float y1 = 0;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The release y is compared with pop_layout's top. A release above the panel
					// (a smaller y) dismisses the popup without opening anything.
					int height = view.findViewById(R.id.pop_layout).getTop();
					int y=(int) event.getY();
					if(event.getAction()==MotionEvent.ACTION_UP){
						if(y<height){
							dismiss();
						}
						float y2=event.getY();
						// y1 holds the press position, so y1 - y2 is how far the finger moved up.
						// For example, pressed at 400 and released at 330 gives 70, which
						// dismisses and opens the detail screen. Released at 370 gives 30, which
						// does nothing here.
						if(y1-y2>50)
						{
							dismiss();//上滑关闭
							// One Bundle per swipe. Kinds 1 to 5 send deviceType and the item
							// under its own key to DetailListActivity. Kinds 6 and 7 send the item
							// plus fromMap to their own activity and send no deviceType.
							Bundle bundle=new Bundle();
							if(deviceType==1){
								Intent intent = new Intent(mContext,DetailListActivity.class);
								Architecture archi = (Architecture) obj;
								bundle.putInt("deviceType", deviceType);
								bundle.putSerializable("archi", archi);
								bundle.putSerializable("isBottom", true);
								intent.putExtras(bundle);
								// overridePendingTransition right after startActivity applies the
								// open animation to this launch. The cast requires mContext to be
								// a MainActivity.
								mContext.startActivity(intent);
								((MainActivity) mContext).overridePendingTransition(R.anim.activity_open, 0);
							}
							else if(deviceType==2){
								Intent intent = new Intent(mContext,DetailListActivity.class);
								Sense sen = (Sense) obj;
								bundle.putInt("deviceType", deviceType);
								bundle.putSerializable("sen", sen);
								bundle.putSerializable("isBottom", true);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
								((MainActivity) mContext).overridePendingTransition(R.anim.activity_open, 0);
							}
							else if(deviceType==3){
								Intent intent = new Intent(mContext,DetailListActivity.class);
								Manhole man = (Manhole) obj;
								bundle.putInt("deviceType", deviceType);
								bundle.putSerializable("isBottom", true);
								bundle.putSerializable("man", man);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
								((MainActivity) mContext).overridePendingTransition(R.anim.activity_open, 0);
							}
							else if(deviceType==4){
								Intent intent = new Intent(mContext,DetailListActivity.class);
								Gates gate = (Gates) obj;
								bundle.putInt("deviceType", deviceType);
								bundle.putSerializable("isBottom", true);
								bundle.putSerializable("gate", gate);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
								((MainActivity) mContext).overridePendingTransition(R.anim.activity_open, 0);
							}
							else if(deviceType==5){
								Intent intent = new Intent(mContext,DetailListActivity.class);
								Pipe pipe = (Pipe) obj;
								bundle.putInt("deviceType", deviceType);
								bundle.putSerializable("isBottom", true);
								bundle.putSerializable("pipe", pipe);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
								((MainActivity) mContext).overridePendingTransition(R.anim.activity_open, 0);
							}
							else if(deviceType==6){
								Intent intent = new Intent(mContext,DangerDetailActivity.class);
								Danger danger = (Danger) obj;
								bundle.putSerializable("danger", danger);
								bundle.putSerializable("fromMap", true);//从地图页面来的 页面动画效果
								bundle.putSerializable("isBottom", true);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
								((MainActivity) mContext).overridePendingTransition(R.anim.activity_open, 0);
							}
							else if(deviceType==7){
								Intent intent = new Intent(mContext,EventDetailActivity.class);
								EventInfo eventInfo = (EventInfo) obj;
								bundle.putSerializable("eventInfo", eventInfo);
								bundle.putSerializable("fromMap", true);//从地图页面来的 页面动画效果
								bundle.putSerializable("isBottom", true);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
								((MainActivity) mContext).overridePendingTransition(R.anim.activity_open, 0);
							}
						}
					}
					// y1 is a field of this anonymous listener, so the press position survives
					// until the matching ACTION_UP event arrives.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						y1=event.getY();
					}

					
					// Returning true consumes ACTION_DOWN. Without that, the view would not
					// receive the later ACTION_UP that the swipe check depends on.
					return true;
				}
				
			});
			setContentView(view);
			// 设置弹出窗体的宽和高
			setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
			setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);

			// Focusable lets the popup take key events such as back while it is shown.
			setFocusable(true);
			// 实例化一个ColorDrawable颜色为半透明
		
			ColorDrawable dw = new ColorDrawable(0xb0000000);
		
			// 设置弹出窗体的背景
			setBackgroundDrawable(dw);
		
			// 设置弹出窗体显示时的动画
			setAnimationStyle(R.style.device_detail_anim);
			
		}
	
		
	/**
	 * Stores deviceType, obj and token for the swipe handler, then fills the views for that kind.
	 * Kinds 1 to 5 write the category into bigname with the icon drawableid on its left. Kinds 6
	 * and 7 hide bigname and show title with the icon instead. Kinds 2 and 3 put getQuality where
	 * the other kinds put getAge and change shouming's label to match. obj must be of the class
	 * that matches deviceType, or the cast throws.
	 */
	public void setdata(int drawableid,int deviceType,Object obj,String token){
		this.deviceType = deviceType;
		this.obj = obj;
		this.token = token;
		if(deviceType==1){
			Architecture archi = (Architecture) obj;
			bigname.setText("建筑");
			bigname.setCompoundDrawablePadding(10);
			// The drawable loaded here has no bounds. setCompoundDrawables draws with the bounds
			// already set, so setting them to the minimum size is what makes the icon visible.
			Drawable drawable = mContext.getResources().getDrawable(drawableid);
			drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			bigname.setCompoundDrawables(drawable,null, null, null);
			
			type.setText("类别：");
			typecontent.setText(archi.getType());
			name.setText("名称：");
			namecontent.setText(archi.getName());
			geuige.setText("规格：");
			geuigecontent.setText(archi.getSpec());
			shoumingcontent.setText(archi.getAge());
			shouming.setText("寿命：");
		}
		else if(deviceType==2){
			Sense sen = (Sense) obj;
			bigname.setText("传感");
			bigname.setCompoundDrawablePadding(10);
			Drawable drawable = mContext.getResources().getDrawable(drawableid);
			drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			bigname.setCompoundDrawables(drawable,null, null, null);
			
			type.setText("类别：");
			typecontent.setText(sen.getType());
			name.setText("名称：");
			namecontent.setText(sen.getName());
			geuige.setText("规格：");
			geuigecontent.setText(sen.getSpec());
			shoumingcontent.setText(sen.getQuality());
			shouming.setText("材质：");
		}
		else if(deviceType==3){
			Manhole man = (Manhole) obj;
			bigname.setText("井盖");
			bigname.setCompoundDrawablePadding(10);
			Drawable drawable = mContext.getResources().getDrawable(drawableid);
			drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			bigname.setCompoundDrawables(drawable,null, null, null);
			
			type.setText("类别：");
			typecontent.setText(man.getType());
			name.setText("名称：");
			namecontent.setText(man.getName());
			geuige.setText("规格：");
			geuigecontent.setText(man.getSpec());
			shoumingcontent.setText(man.getQuality());
			shouming.setText("材质：");
		}
		else if(deviceType==4){
			Gates gate = (Gates) obj;
			bigname.setText("涵闸");
			bigname.setCompoundDrawablePadding(10);
			Drawable drawable = mContext.getResources().getDrawable(drawableid);
			drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			bigname.setCompoundDrawables(drawable,null, null, null);
			
			type.setText("类别：");
			typecontent.setText(gate.getType());
			name.setText("名称：");
			namecontent.setText(gate.getName());
			geuige.setText("规格：");
			geuigecontent.setText(gate.getSpec());
			shoumingcontent.setText(gate.getAge());
			shouming.setText("寿命：");
		}
		else if(deviceType==5){
			Pipe pipe = (Pipe) obj;
			bigname.setText("管网");
			bigname.setCompoundDrawablePadding(10);
			Drawable drawable = mContext.getResources().getDrawable(drawableid);
			drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			bigname.setCompoundDrawables(drawable,null, null, null);
			
			type.setText("类别：");
			typecontent.setText(pipe.getType());
			name.setText("名称：");
			namecontent.setText(pipe.getName());
			geuige.setText("规格：");
			geuigecontent.setText(pipe.getSpec());
			shoumingcontent.setText(pipe.getAge());
			shouming.setText("寿命：");
		}
		else if(deviceType==6){
			Danger danger = (Danger) obj;
			// Kinds 6 and 7 swap the headline: bigname is hidden and title, visible, carries the
			// item's own title and the icon.
			bigname.setVisibility(TextView.GONE);
			title.setVisibility(TextView.VISIBLE);
			title.setText(danger.getTitle());
			
			title.setCompoundDrawablePadding(10);
			Drawable drawable = mContext.getResources().getDrawable(drawableid);
			drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			title.setCompoundDrawables(drawable,null, null, null);
			type.setText("地点：");
			typecontent.setText(danger.getAddress());
			shouming.setText("进度：");
			// For a Danger, the creation time goes under the 最近更新 label until
			// selectDangerInfoDetail puts the latest entry's time there and the 进度 value in
			// shoumingcontent.
			geuigecontent.setText(danger.getCreateTime());
			geuige.setText("最近更新：");
			
			// Runs with the token stored above. It returns at once, and the reply later overwrites
			// geuigecontent and shoumingcontent on the main thread through Retrofit's callback.
			selectDangerInfoDetail(token, danger.getId());
		}
		else if(deviceType==7){
			EventInfo eventInfo = (EventInfo) obj;
			bigname.setVisibility(TextView.GONE);
			title.setVisibility(TextView.VISIBLE);
			title.setText(eventInfo.getTitle());
			
			title.setCompoundDrawablePadding(10);
			Drawable drawable = mContext.getResources().getDrawable(drawableid);
			drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			title.setCompoundDrawables(drawable,null, null, null);
			type.setText("地点：");
			typecontent.setText(eventInfo.getAddress());
			shouming.setText("状态：");
			
			// getStatus must not be null. A code other than "0" or "1" leaves shoumingcontent with
			// its previous text.
			if(eventInfo.getStatus().equals("0")){
				shoumingcontent.setText("未处理");
			}
			else if(eventInfo.getStatus().equals("1")){
				shoumingcontent.setText("已完成");
			}
			geuige.setText("上报时间：");
			geuigecontent.setText(eventInfo.getCreateTime());
		}
	}
	
	/**
	 * Loads the progress entries for danger id. The result is kept in listDangerInfo and shown as
	 * the latest entry's time and a count.
	 */
	public void selectDangerInfoDetail(String token,int id){//查询进度	
		InfClient infClient = ServiceGenerator.createService(InfClient.class);
		// enqueue runs the request asynchronously, so this method returns before any view changes.
		// The views only change inside onResponse.
		Call<JSONMsg> call = infClient.selectDangerInfoList(token,id);
	    call.enqueue(new Callback<JSONMsg>() {
	        @Override
	        public void onResponse(Call<JSONMsg> call, Response<JSONMsg> response) {
	        	   // A refusal or a reply without a body is ignored like a failure.
	        	   if (response.body() == null || !response.body().isStatus()) {
	        		   return;
	        	   }
	        	   // The Gson round trip turns whatever getMsg() holds into DangerInfo objects.
	        	   listDangerInfo =new Gson().fromJson(new Gson().toJson(response.body().getMsg()), new TypeToken<List<DangerInfo>>() {}.getType());
	        	   // The latest entry comes first; its time goes under 最近更新 and the count under
	        	   // 进度: 3 entries give "3次巡检更新". With no entry the creation time stays.
	        	   if (listDangerInfo.size() > 0) {
	        		   geuigecontent.setText(listDangerInfo.get(0).getCreateTime());
	        	   }
	        	   shoumingcontent.setText(String.valueOf(listDangerInfo.size())+"次巡检更新");
	        }
	        // Failures are ignored, and both fields keep their previous text.
	        @Override
	        public void onFailure(Call<JSONMsg> call, Throwable t) {
	        	
	        }
	    });	
	}
	
	
}
