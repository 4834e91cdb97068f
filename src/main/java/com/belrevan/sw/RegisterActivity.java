/*
 * A registration screen sends the trimmed login name, password and activation code in one request
 * and opens the login screen when the reply's status is true. The server's message is toasted
 * whether registration succeeds or not. A reply without a body toasts a network-error text, and a
 * failed call toasts the exception message. The eye icon switches the password field between
 * hidden and visible through isShow, and the delete icon clears the login name.
 */
package com.belrevan.sw;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrevan.sw.model.JSONMsg;
import com.belrevan.sw.ui.TitleActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends TitleActivity{
	EditText loginNameEdit,pwdEdit,activeCodeEdit;
	Button sureButton;
	ImageView showpwd;//显示密码
	ImageView edit_delete;
	/**
	 * Tracks the password mode. It starts false, so the first showpwd click switches the field to
	 * visible text.
	 */
	Boolean isShow = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
				setTitle("用户注册");
				showBackwardView(R.string.text_back, true);
				showForwardView(R.string.text_forward, false);
		
		loginNameEdit = findViewById(R.id.loginName);
		pwdEdit = findViewById(R.id.pwd);
		activeCodeEdit = findViewById(R.id.activeCode);
		sureButton = findViewById(R.id.sure);
		sureButton.setOnClickListener(new SureButtonClick());
		
		showpwd = findViewById(R.id.showpwd);
		edit_delete = findViewById(R.id.edit_delete);
		
		showpwd.setOnClickListener(this);
		edit_delete.setOnClickListener(this);
	}
		/**
		 * Calls super first so that TitleActivity's own click handling still runs. Ids not listed
		 * here do nothing more.
		 */
		@Override
		public void onClick(View v) {
			super.onClick(v);
			switch (v.getId()) {
			case R.id.edit_delete:
				loginNameEdit.setText("");
				break;
			case R.id.showpwd:
				if(isShow){
					isShow = false;
					// Both modes combine TYPE_CLASS_TEXT with a password variation.
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				else{
					isShow = true;
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				break;

			}
		}
		
		
	@Override
	protected void onBackward(View backwardView) {
		super.onBackward(backwardView);
		onBackPressed();
	}
	private class SureButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// All three values are trimmed, so surrounding spaces never reach the server. No field
			// is checked locally before the request.
			final String loginName = loginNameEdit.getText().toString().trim();
			final String pwd = pwdEdit.getText().toString().trim();
			final String activeCode = activeCodeEdit.getText().toString().trim();
			
			UserClient userClient = ServiceGenerator.createService(UserClient.class);
			Call<JSONMsg> call = userClient.register(loginName,pwd,activeCode);
		    call.enqueue(new Callback<JSONMsg>() {
		        @Override
		        public void onResponse(Call<JSONMsg> call, Response<JSONMsg> response) {
		        	if (response.body() == null) {
		        		Toast.makeText(RegisterActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
		        		return;
		        	}
		        	// getMsg goes through String.valueOf, so a null message shows as the text
		        	// "null". The toast appears before the status is checked.
		        	Toast.makeText(RegisterActivity.this,String.valueOf(response.body().getMsg()),Toast.LENGTH_SHORT).show();
					if(response.body().isStatus()){
						// Calling run() directly executes the Runnable on the thread delivering
						// this callback, and no new thread starts.
						new Thread(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
								startActivity(intent);
							}
						}).run();
					}
					
		        }
		        @Override
		        public void onFailure(Call<JSONMsg> call, Throwable t) {
		        	Toast.makeText(RegisterActivity.this,t.getMessage(),Toast.LENGTH_SHORT).show();
		        }
		    });
			
		
		}
		
	}

}
