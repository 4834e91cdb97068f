/*
 * Shows one event passed in as "eventInfo": its title, address, coordinates and status. From here
 * the user can open the content editor, the photo list or a status menu. The chosen status is kept
 * in statusUpdata. The forward button asks for confirmation and then sends the title, content,
 * status and event id through InfClient.updateEventInfo, with the token held by the application.
 * Going back starts MainActivity, which selects page 2 unless the "fromMap" extra was true.
 */
package com.belrevan.sw;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevan.sw.model.EventInfo;
import com.belrevan.sw.model.JSONMsg;
import com.belrevan.sw.ui.TitleActivity;

import java.io.File;
import java.io.FileNotFoundException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventDetailActivity extends TitleActivity {
    LinearLayout content, photoTake, status;
    TextView statustext,addrBig,addrSmall,gpsBig,gpsSmall;
    private File mFile;
    private BottomMenu menuWindow;
    private BottomStatusMenu statusMenuWindow;
    /**
     * Request codes matched in onActivityResult to tell a gallery pick from a camera shot.
     */
    public static final int PICKED_PICTURE = 100;// 通过手机相册
    public static final int TAKE_PHOTO = 1;// 打开手机照相机
    private Uri imageUri;
    private String filename;
    EventInfo eventInfo;
    TextView titlecontent;
    String contenttitle,add_content;
    String token;
    ShuiwuApplication myApplication;
    /**
     * The event's pic string, passed unchanged to PhotoListActivity.
     */
    private String imgUrls = "";
    /**
     * 0 for untreated and 1 for completed; it is sent to the server as "0" or "1".
     */
    int statusUpdata=0;
    boolean isBottom = false, fromMap = false;
    String mCurrentLon;
    String mCurrentLat;
    String address;
    String street;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_even_detail);
        setTitle("事件详情");
        myApplication = (ShuiwuApplication) getApplication();
        token = myApplication.getToken();
        // With no token, LoginActivity is started, but this activity still goes on and fills its
        // views with the empty token already read.
        if(myApplication.getToken() == null || myApplication.getToken().equals("")) {
            Intent intent = new Intent(EventDetailActivity.this, LoginActivity.class);
            startActivity(intent);
        }
        Bundle bundle = getIntent().getExtras();
        eventInfo = (EventInfo) bundle.getSerializable("eventInfo");
        isBottom = bundle.getBoolean("isBottom",false);
        fromMap = bundle.getBoolean("fromMap",false);
        mCurrentLat = eventInfo.getLat();
        mCurrentLon = eventInfo.getLng();
        address = eventInfo.getAddress();
        content = findViewById(R.id.content);
        photoTake = findViewById(R.id.photoTake);
        status = findViewById(R.id.status);
        statustext =findViewById(R.id.statustext);
        titlecontent = findViewById(R.id.titlecontent);
        // These strings, captured here, are what updateEvent later sends. Edits made in
        // EventContentActivity arrive through a new instance of this activity, not through these
        // fields.
        contenttitle = eventInfo.getTitle();
        add_content = eventInfo.getContent();
        eventInfo.setTitle(contenttitle);
        eventInfo.setContent(add_content);
        titlecontent.setText(contenttitle);
        content.setOnClickListener(this);
        photoTake.setOnClickListener(this);
        status.setOnClickListener(this);
        addrBig = findViewById(R.id.addrBig);
        addrSmall = findViewById(R.id.addrSmall);
        gpsBig = findViewById(R.id.gpsBig);
        gpsSmall = findViewById(R.id.gpsSmall);
        addrBig.setText(address);
        gpsBig.setText(mCurrentLat+","+mCurrentLon);
        // gpsBig shows latitude first and gpsSmall shows longitude first, so the two views list
        // the same pair in opposite orders.
        gpsSmall.setText("东经"+mCurrentLon+",北纬"+mCurrentLat);
        // "0" leaves statusUpdata at 0 and "1" sets it to 1; any other value leaves the status
        // text as the layout has it and statusUpdata at 0.
        if(eventInfo.getStatus().equals("0")){
            statustext.setText("未处理");
        }else if(eventInfo.getStatus().equals("1")){
            statustext.setText("已完成");
            statusUpdata = 1;
        }
        imgUrls = eventInfo.getPic();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a gallery pick, a null intent or a Uri that cannot be turned into a path returns
        // early; otherwise mFile points at the chosen file.
        if (requestCode == PICKED_PICTURE) {
            String filePath = getSelectImageFromGallery(data);
            if (filePath == null) {
                return;
            }
            BitmapFactory.decodeFile(filePath);
            mFile = new File(filePath);
        } else if (requestCode == TAKE_PHOTO) {
            // For a camera shot, the image is read from imageUri, and a missing file is only
            // printed to the log.
            try {
                BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // R.id.untreated and R.id.completed come from BottomStatusMenu, which gets this activity
        // as its listener. The choice is kept only in statusUpdata, which starts at the event's
        // own status.
        switch (v.getId()) {
            case R.id.status:
                // This activity is passed as the listener, so the menu's two choices come back to
                // onClick as R.id.untreated and R.id.completed.
                statusMenuWindow = new BottomStatusMenu(EventDetailActivity.this, this, "未处理", "已完成");
                statusMenuWindow.show();
                break;
            case R.id.photoTake:
                Intent intent1 = new Intent(EventDetailActivity.this, PhotoListActivity.class);
                intent1.putExtra("imgUrls", imgUrls);
                startActivity(intent1);
                break;
            case R.id.content:
                // The editor gets this same event. On save it starts a fresh EventDetailActivity,
                // which carries the edited title and content.
                Intent intent = new Intent(EventDetailActivity.this, EventContentActivity.class);
                Bundle bundle  = new Bundle();
                bundle.putSerializable("eventInfo",eventInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.untreated:
                statusUpdata = 0;
                statustext.setText("未处理");
                break;
            case R.id.completed:
                statusUpdata = 1;
                statustext.setText("已完成");
                break;
        }
    }
    private void selectFile() {
        // The chooser's result comes back to onActivityResult under PICKED_PICTURE.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "选择图片"), PICKED_PICTURE);
    }
    /**
     * Returns null when no intent came back; otherwise UriUtils.getPath turns the content Uri into
     * a file path.
     */
    public String getSelectImageFromGallery(final Intent data) {
        if (data == null) {
            return null;
        }
        Uri thisUri = data.getData();
        return UriUtils.getPath(this, thisUri);
    }
    @Override
    protected void onBackward(View backwardView) {
        // super is not called here; the back button goes straight to onBackPressed, so both routes
        // leave the same way.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // MainActivity is started before super.onBackPressed finishes this screen, so back always
        // lands on MainActivity, not on the previous screen.
        Intent intent = new Intent(EventDetailActivity.this, MainActivity.class);
        if(!fromMap) {
            intent.putExtra("currentItem",2);
        }
        startActivity(intent);
        // The close animation must be set after startActivity to override the transition it
        // starts.
        if(isBottom) {
            overridePendingTransition(R.anim.activity_close, 0);
        }
        super.onBackPressed();
    }
    @Override
    protected void onForward(View forwardView) {
        super.onForward(forwardView);
        // Only the positive button sends the update; cancelling just dismisses the dialog and
        // changes nothing.
        new AlertDialog.Builder(this).setTitle("更新确认").setMessage("请确认是否更新！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                updateEvent();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }
    private void updateEvent(){
        InfClient infClient= ServiceGenerator.createService(InfClient.class);
        // statusUpdata becomes "0" or "1", and the id is the event's own. The token is the one
        // read in onCreate, even if it was empty.
        Call<JSONMsg> call = infClient.updateEventInfo(token, contenttitle, add_content,String.valueOf(statusUpdata),eventInfo.getId());
        call.enqueue(new Callback<JSONMsg>() {
            @Override
            public void onResponse(Call<JSONMsg> call, Response<JSONMsg> response) {
                // Retrofit calls onResponse for any HTTP reply, error codes included: only an
                // accepted update opens MainActivity, a refusal shows the server's reason.
                if (response.body() == null) {
                    // A missing body, as with an HTTP error reply, gets the generic network-error
                    // toast.
                    Toast.makeText(EventDetailActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                } else if (!response.body().isStatus()) {
                    Toast.makeText(EventDetailActivity.this, String.valueOf(response.body().getMsg()), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(EventDetailActivity.this, MainActivity.class);
                    EventDetailActivity.this.startActivity(intent);
                }
            }
            @Override
            public void onFailure(Call<JSONMsg> call, Throwable t) {
                // Transport failures such as no connection or a timeout land here. They are logged
                // under the tag "Upload" and shown with the same toast as a missing body.
                Log.e("Upload", t.getMessage());
                Toast.makeText(EventDetailActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
