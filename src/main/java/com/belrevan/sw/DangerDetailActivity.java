/*
 * Shows one hazard record, passed in as the Serializable "danger" extra, and loads its inspection
 * history from the server with the stored token. The first entry of the returned list supplies the
 * last-update time and picture string, and the content that the content screen later receives. The
 * list size gives the inspection count, and the whole list goes to the schedule screen. A gallery
 * pick shows the chosen image in the photo view. Back always opens MainActivity.
 */
package com.belrevan.sw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevan.sw.model.Danger;
import com.belrevan.sw.model.DangerInfo;
import com.belrevan.sw.model.JSONMsg;
import com.belrevan.sw.ui.TitleActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DangerDetailActivity extends TitleActivity {
    LinearLayout content, photoTake, status;
    DangerInfo lastDangerInfo;
    List<DangerInfo> listDangerInfo;
    Danger danger;
    ShuiwuApplication myApplication;
    private Uri imageUri;
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery pick.
     */
    public static final int TAKE_PHOTO = 1;
    public static final int PICKED_PICTURE = 100;
    String address;
    String street;
    String mCurrentLat;
    String mCurrentLon;
    TextView addrBig, addrSmall, gpsBig, gpsSmall;
    /**
     * Both flags come from the launching intent and only affect where back goes and which
     * animation it plays.
     */
    boolean isBottom = false;
    boolean fromMap = false;
    private BottomMenu menuWindow;
    private File mFile;
    /**
     * Stays "" until the history returns a picture string. The value is passed as it is to
     * PhotoListActivity.
     */
    private String imgUrls="";
    private ImageView mImageView;
    private String filename;
    TextView titlecontent, freshcount, freshtime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danger_detail);
        setTitle("危险详情");
        showBackwardView(R.string.text_back, true);
        showForwardView(R.string.text_save, false);


        myApplication = (ShuiwuApplication) getApplication();
        Bundle bundle = getIntent().getExtras();
        // The extras must contain "danger". Its id selects the history to load, and its
        // coordinates and address fill the labels.
        danger = (Danger) bundle.getSerializable("danger");
        int id = danger.getId();

        isBottom = bundle.getBoolean("isBottom", false);
        fromMap = bundle.getBoolean("fromMap", false);
        mCurrentLat = danger.getLat();
        mCurrentLon = danger.getLng();
        address = danger.getAddress();

        content = findViewById(R.id.content);
        photoTake = findViewById(R.id.photoTake);
        status = findViewById(R.id.status);
        content.setOnClickListener(this);
        photoTake.setOnClickListener(this);
        status.setOnClickListener(this);

        mImageView = findViewById(R.id.photo);

        titlecontent = findViewById(R.id.titlecontent);
        addrBig = findViewById(R.id.addrBig);
        addrSmall = findViewById(R.id.addrSmall);
        gpsBig = findViewById(R.id.gpsBig);
        gpsSmall = findViewById(R.id.gpsSmall);
        freshcount = findViewById(R.id.freshcount);
        freshtime = findViewById(R.id.freshtime);

        titlecontent.setText(danger.getTitle());
        addrBig.setText(address);
        addrSmall.setText(street);
        // The first label shows latitude then longitude. The second label shows longitude (east)
        // before latitude (north).
        gpsBig.setText(mCurrentLat + "," + mCurrentLon);
        gpsSmall.setText("东经" + mCurrentLon + ",北纬" + mCurrentLat);


        // Without a token the login screen is opened and no request is sent.
        if (myApplication.getToken() == null || myApplication.getToken().equals("")) {
            Intent intent = new Intent(DangerDetailActivity.this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        // The request is asynchronous, so the count, time, content and picture string stay empty
        // until onResponse fills them.
        selectDangerInfoDetail(myApplication.token,id);
    }

    public void selectDangerInfoDetail(String token,int id){

        // On Android, Retrofit runs enqueue callbacks on the main thread, so the views can be
        // updated directly.
        InfClient service = ServiceGenerator.createService(InfClient.class);
        Call<JSONMsg> call = service.selectDangerInfoList(token,id);
        call.enqueue(new Callback<JSONMsg>() {
            @Override
            public void onResponse(Call<JSONMsg> call, Response<JSONMsg> response) {
                // A refusal or a reply without a body leaves the screen as it is, with the reason.
                if (response.body() == null || !response.body().isStatus()) {
                    Toast.makeText(DangerDetailActivity.this, response.body() == null ? "网络错误"
                            : String.valueOf(response.body().getMsg()), Toast.LENGTH_SHORT).show();
                    return;
                }
                // getMsg is untyped. Serializing it back to JSON with Gson and parsing that again
                // turns it into a List<DangerInfo>.
                listDangerInfo = new Gson().fromJson(new Gson().toJson(response.body().getMsg()), new TypeToken<List<DangerInfo>>() {
                }.getType());
                // An empty or missing list leaves the labels, lastDangerInfo and imgUrls unchanged.
                if (listDangerInfo != null && listDangerInfo.size()>0){
                    // Index 0 is treated as the newest inspection, both for the time shown and for
                    // lastDangerInfo.
                    freshtime.setText("最近更新："+listDangerInfo.get(0).getCreateTime());
                    freshcount.setText(String.valueOf(listDangerInfo.size())+"次巡检更新");
                    lastDangerInfo = listDangerInfo.get(0);
                    if (lastDangerInfo.getPic()!=null) {
                        imgUrls = lastDangerInfo.getPic();
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONMsg> call, Throwable t) {
                Toast.makeText(DangerDetailActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked. A cancelled picker usually returns no data, which leads
        // to a null path below.
        if (requestCode == PICKED_PICTURE) {
            // The path is null when the picker returns no data; then nothing changes.
            String path = getSelectImageFromGallery(data);
            if (path == null) {
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            mImageView.setImageBitmap(bitmap);
            // The chosen file is kept beside the preview.
            mFile = new File(path);
        } else if (requestCode == TAKE_PHOTO) {
            try {
                // A missing file is only logged, and the preview keeps its previous image.
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
                mImageView.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.content:
                Intent intent = new Intent(DangerDetailActivity.this, DangerContentActivity.class);
                intent.putExtra("title",danger.getTitle());
                // lastDangerInfo is only set after a non-empty list has arrived; until then no
                // content is passed.
                intent.putExtra("content",lastDangerInfo == null ? null : lastDangerInfo.getContent());
                startActivity(intent);
                break;
            case R.id.photoTake:
                Intent intentPhoto = new Intent(DangerDetailActivity.this, PhotoListActivity.class);
                intentPhoto.putExtra("imgUrls",imgUrls);
                startActivity(intentPhoto);
                break;
            case R.id.status:
                Intent intentStatus = new Intent(DangerDetailActivity.this, ScheduleActivity.class);
                Bundle extras1 = new Bundle();
                // The list is null until the history has loaded, and then null is sent.
                extras1.putSerializable("listDangerInfo", (Serializable) listDangerInfo);
                intentStatus.putExtras(extras1);
                startActivity(intentStatus);
                break;
            case R.id.btn_takephoto:
            // Both menu buttons open the gallery picker.
            case R.id.btn_fromphoto:
                selectFile();
                break;
            default:
                break;
        }
    }

    private void selectFile() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Wrapped in a chooser titled 选择图片, and the result comes back under PICKED_PICTURE.
        Intent wrapperIntent = Intent.createChooser(intent, "选择图片");
        startActivityForResult(wrapperIntent, PICKED_PICTURE);
    }

    public String getSelectImageFromGallery(Intent data) {
        String imagePath = null;
        if (data == null) {
            return imagePath;
        }
        Uri uri = data.getData();
        // UriUtils.getPath turns the content URI into a file path, which decodeFile and File need.
        imagePath = UriUtils.getPath(this, uri);
        return imagePath;
    }

    @Override
    protected void onBackward(View backwardView) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back always starts MainActivity. Unless the screen was opened from the map, it asks for
        // tab index 2 through the "currentItem" extra.
        Intent intent = new Intent(this, MainActivity.class);
        if (!fromMap) {
            intent.putExtra("currentItem", 2);
        }
        startActivity(intent);
        if (isBottom) {
            // The close animation applies only when the screen was opened with isBottom set.
            overridePendingTransition(R.anim.activity_close, 0);
        }
        super.onBackPressed();
    }

    @Override
    protected void onForward(View forwardView) {
        super.onForward(forwardView);
    }
}
