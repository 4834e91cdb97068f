/*
 * Login screen: prefills the name and password from the "userinfo" preferences, lets the user
 * toggle password visibility, clear the name or open registration, and sends the trimmed
 * credentials through UserClient.login. On a successful response it saves the credentials back to
 * preferences, stores the returned token and Sysuser on ShuiwuApplication, and starts
 * MainActivity. Every other outcome dismisses the loading dialog and shows a toast. One listener
 * class dispatches all clicks by view id.
 */
package com.belrevan.sw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevan.sw.model.JSONMsg;
import com.belrevan.sw.model.Sysuser;
import com.belrevan.sw.ui.LoadingDialog;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends Activity {

    EditText loginNameEdit,pwdEdit;
    TextView regester;
    Button login;
    ImageView showpwd,edit_delete;
    /**
     * Tracks whether the password is currently shown; it starts false, matching the masked
     * default.
     */
    Boolean isShow=false;
    SharedPreferences sp=null;
    LoadingDialog loadingDialog;
    ShuiwuApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Private "userinfo" preferences hold uname and upswd, written after a successful login;
        // with nothing stored, getString returns null and the fields show empty.
        sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        myApplication = (ShuiwuApplication) getApplication();
        loginNameEdit= findViewById(R.id.loginName);
        pwdEdit= findViewById(R.id.pwd);
        regester = findViewById(R.id.regester);
        login = findViewById(R.id.login);
        showpwd= findViewById(R.id.showpwd);
        edit_delete= findViewById(R.id.edit_delete);
        loginNameEdit.setText(sp.getString("uname",null));
        pwdEdit.setText(sp.getString("upswd",null));
        loadingDialog = new LoadingDialog(this);

        regester.setOnClickListener(new MyOnClickListener());
        login.setOnClickListener(new MyOnClickListener());
        showpwd.setOnClickListener(new MyOnClickListener());
        edit_delete.setOnClickListener(new MyOnClickListener());
    }
    /**
     * Sends the user to the home screen instead of back into the app, then lets super finish this
     * activity.
     */
    @Override
    public void onBackPressed() {
        //回到桌面
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
        super.onBackPressed();
    }

    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each of the four views gets its own listener instance, but all of them behave the
            // same and branch here on the clicked id.
            switch (v.getId()) {
                case R.id.regester:
                    Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
                    startActivity(intent);
                    break;
                case R.id.showpwd:
                    // Switching the input type toggles between masked and plain password text;
                    // both branches keep isShow in step with the field.
                    if(isShow){
                        isShow=false;
                        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }else{
                        isShow=true;
                        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                    break;
                case R.id.edit_delete:
                    loginNameEdit.setText("");
                    break;
                case R.id.login:
                    // The dialog stays up until one of the callback branches dismisses it.
                    loadingDialog.show("登录中...");
                    final String loginName = loginNameEdit.getText().toString().trim();
                    final String pwd = pwdEdit.getText().toString().trim();

                    UserClient userClient = ServiceGenerator.createService(UserClient.class);
                    Call<JSONMsg> call = userClient.login(loginName, pwd);

                    call.enqueue(new Callback<JSONMsg>() {
                        // Held as a field of the callback rather than a local, so the Runnable
                        // below can read it after it is assigned.
                        Map<String,Object> mapMsg;//登录返回数据
                        @Override
                        public void onResponse(Call<JSONMsg> call, Response<JSONMsg> response) {
                            // Retrofit leaves body() null for replies with an HTTP error status,
                            // and that case is reported as a network error.
                            if (response.body()==null){
                                loadingDialog.dismiss();
                                Toast.makeText(LoginActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                            }else{
                                if (response.body().isStatus()) {
                                    loadingDialog.dismiss();
                                    SharedPreferences.Editor editor = sp.edit();//获取编辑器
                                    editor.putString("uname", loginNameEdit.getText().toString().trim());
                                    editor.putString("upswd", pwdEdit.getText().toString().trim());
                                    editor.commit();//提交修改
                                    // The generic msg is re-serialized and read as a map; the code
                                    // expects the keys sysuser and token.
                                    mapMsg = new Gson().fromJson(new Gson().toJson(response.body().getMsg()),
                                            new TypeToken<Map<String, Object>>() {
                                            }.getType());
                                    // run() is called directly, so this body executes on the
                                    // thread delivering the callback, before onResponse returns.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Sysuser user = new Gson().fromJson(new Gson().toJson(mapMsg.get("sysuser")),
                                                    new TypeToken<Sysuser>() {
                                                    }.getType());
                                            // String.valueOf yields "null" if the map has no token
                                            // key.
                                            String token = String.valueOf(mapMsg.get("token"));
                                            myApplication.setToken(token);
                                            myApplication.setUser(user);

                                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                            startActivity(intent);
                                        }
                                    }).run();
                                } else {
                                    loadingDialog.dismiss();
                                    // A false status carries the server's message in msg, which is
                                    // shown as-is.
                                    Toast.makeText(LoginActivity.this, String.valueOf(response.body().getMsg()), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JSONMsg> call, Throwable t) {
                            // Transport failures get a different text from the null-body case
                            // above.
                            loadingDialog.dismiss();
                            Toast.makeText(LoginActivity.this, "登录错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
            }
        }
    }

}
