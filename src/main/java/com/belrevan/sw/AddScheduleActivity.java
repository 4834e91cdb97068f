/*
 * Lets the user describe progress on one danger, pick its status and photos, and save it as a new
 * entry on the server. The id of the danger comes from the "dangerID" extra, and the token comes
 * from the application. Save starts a chain in which each photo upload's callback starts the next
 * upload. After the last photo, insertDangerInfo sends the text, the status and the returned photo
 * names. A failure at any step stops the chain and shows a toast. The list of names is cleared on
 * every save, so saving again repeats the whole upload.
 */
package com.belrevan.sw;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.BoxingMediaLoader;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.belrevan.sw.boxingImpl.BoxingPicassoLoader;
import com.belrevan.sw.model.JSONMsg;
import com.belrevan.sw.ui.LoadingDialog;
import com.belrevan.sw.ui.TitleActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds a progress entry to the danger "dangerID": content, status and photos. The photos are
 * uploaded one by one, then the entry is sent with their names joined by commas.
 */
public class AddScheduleActivity extends TitleActivity {
    /**
     * Matches the picker's answer in onActivityResult; results that carry any other request code
     * are ignored there.
     */
    private static final int REQUEST_CODE = 1024;
    EditText add_content;
    TextView statustext, photocount;
    String token;
    int dangerID;
    /**
     * Holds 0 for 未处理 and 1 for 已完成, and is sent to the server as the string "0" or "1". It stays
     * 0 unless the user picks a status.
     */
    int status = 0;
    /**
     * Holds the local paths of the latest pick. Each pick replaces the previous paths and does not
     * add to them.
     */
    List<String> listPath = new ArrayList<>();
    /**
     * Holds the file names the server returned, in upload order, and is filled by uploadImg.
     */
    List<String> pics = new ArrayList<>();
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_schedule);
        setTitle("添加进度");
        showBackwardView(R.string.text_back, true);
        showForwardView(R.string.text_save, true);
        token = ((ShuiwuApplication) getApplication()).getToken();
        // Falls back to 0 when the extra is missing.
        dangerID = getIntent().getIntExtra("dangerID", 0);
        add_content = findViewById(R.id.add_content);
        statustext = findViewById(R.id.statustext);
        photocount = findViewById(R.id.photocount);
        findViewById(R.id.status).setOnClickListener(this);
        findViewById(R.id.photoTake).setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.status:
                // The menu gets this activity as its listener, so a tap on R.id.untreated or
                // R.id.completed closes the menu and then comes back into this same switch.
                new BottomStatusMenu(this, this, "未处理", "已完成").show();
                break;
            case R.id.untreated:
                status = 0;
                statustext.setText("未处理");
                break;
            case R.id.completed:
                status = 1;
                statustext.setText("已完成");
                break;
            case R.id.photoTake:
                // The loader is set before every launch, so the picker's thumbnails go through
                // Picasso.
                BoxingMediaLoader.getInstance().init(new BoxingPicassoLoader());
                BoxingConfig config = new BoxingConfig(BoxingConfig.Mode.MULTI_IMG).needCamera(R.mipmap.ic_boxing_camera_white).needGif();
                Boxing.of(config).withIntent(this, BoxingActivity.class).start(this, REQUEST_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<BaseMedia> medias = Boxing.getResult(data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && medias != null) {
            // Clearing the list first makes a new pick replace the earlier photos.
            listPath.clear();
            for (BaseMedia media : medias) {
                listPath.add(media.getPath());
            }
            photocount.setText(String.valueOf(listPath.size()));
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
        // A save after a failed upload starts again from photo 0. Without this clear, the names
        // from the earlier attempt would be sent twice.
        pics.clear();
        uploadImg(0);
    }

    /** Uploads photo i, then the next; after the last one the entry is sent. */
    private void uploadImg(final int i) {
        // The photo count ends the chain. With 3 paths, calls 0, 1 and 2 upload and call 3 sends
        // the entry. With no photos, call 0 sends the entry at once and pics joins to "".
        if (i == listPath.size()) {
            insertDangerInfo();
            return;
        }
        // The counter is 1-based, so the second photo shows 正在上传2张照片.
        loadingDialog.show("正在上传" + (i + 1) + "张照片");
        RequestBody file = RequestBody.create(MediaType.parse("multipart/form-data"), new File(listPath.get(i)));
        RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"), "schedule");
        ServiceGenerator.createService(FileUploadService.class).upload(token, file, description).enqueue(new Callback<JSONMsg>() {
            @Override
            public void onResponse(Call<JSONMsg> call, Response<JSONMsg> response) {
                if (response.body() != null && response.body().isStatus()) {
                    // The next upload starts only from this callback, so the names stay in the
                    // same order as listPath.
                    pics.add(String.valueOf(response.body().getMsg()));
                    uploadImg(i + 1);
                } else {
                    // A missing body or a false status is handled like a network failure: the
                    // dialog closes, the rest of the photos are not sent and no entry is inserted.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<JSONMsg> call, Throwable t) {
                loadingDialog.dismiss();
                Toast.makeText(AddScheduleActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void insertDangerInfo() {
        String content = add_content.getText().toString().trim();
        InfClient infClient = ServiceGenerator.createService(InfClient.class);
        Call<JSONMsg> call = infClient.insertDangerInfo(token, content, String.valueOf(status),
                TextUtils.join(",", pics), String.valueOf(dangerID));
        call.enqueue(new Callback<JSONMsg>() {
            @Override
            public void onResponse(Call<JSONMsg> call, Response<JSONMsg> response) {
                loadingDialog.dismiss();
                if (response.body() == null) {
                    Toast.makeText(AddScheduleActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                } else if (!response.body().isStatus()) {
                    Toast.makeText(AddScheduleActivity.this, String.valueOf(response.body().getMsg()), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AddScheduleActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    // MainActivity opens without a "currentItem" extra, so its first tab is
                    // selected.
                    startActivity(new Intent(AddScheduleActivity.this, MainActivity.class));
                }
            }

            @Override
            public void onFailure(Call<JSONMsg> call, Throwable t) {
                loadingDialog.dismiss();
                Toast.makeText(AddScheduleActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
