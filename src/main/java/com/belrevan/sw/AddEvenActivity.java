/*
 * Collects an event report (location, address, title, text and photos) and submits it to the
 * server. Location and text arrive as intent extras, either at launch or when
 * AddEventContentActivity starts this screen again. Location can also come back from
 * ChooseLLActivity as a result. Photos chosen in the Boxing picker go into MediaResultAdapter,
 * which also rebuilds listPath. Confirming the report uploads the paths one at a time: each
 * successful upload response starts the next upload and adds the returned id to imgUrls, and after
 * the last photo uploadEvent sends the event. The fields index, imgUrls and listPath carry this
 * chain's state between network callbacks.
 */
package com.belrevan.sw;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.BoxingMediaLoader;
import com.bilibili.boxing.loader.IBoxingMediaLoader;
import com.bilibili.boxing.model.BoxingManager;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing.utils.ImageCompressor;
import com.bilibili.boxing_impl.adapter.BoxingAlbumAdapter;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.bilibili.boxing_impl.ui.BoxingViewActivity;
import com.bilibili.boxing_impl.view.SpacesItemDecoration;
import com.google.gson.GsonBuilder;
import com.belrevan.sw.boxingImpl.BoxingPicassoLoader;
import com.belrevan.sw.model.JSONMsg;
import com.belrevan.sw.ui.LoadingDialog;
import com.belrevan.sw.ui.TitleActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddEvenActivity extends TitleActivity {
    LinearLayout content, photoTake;
    TextView addrBig, gpsBig, gpsSmall, eventTitletxt;
    LinearLayout gpsll, gpsadd;//定位坐标
    /**
     * The coordinates are held twice: as the Double values passed to other screens and as the
     * strings shown on screen and sent to the server.
     */
    String mCurrentLat = "";
    String mCurrentLon = "";
    String address = "";
    String street = "";
    String token = "";
    //拍照返回
    public static final int TAKE_PHOTO = 1;
    /**
     * Used as the request code when opening ChooseLLActivity, and also matched against the result
     * code in onActivityResult.
     */
    public static final int CHOOSE_LOCATION = 10001;
    private Uri imageUri;
    //照片回显
    private RecyclerView mRecyclerView;
    private MediaResultAdapter mAdapter;
    /**
     * Each request code selects a branch in onActivityResult: a full selection, a single
     * compressed image, or the edited list coming back from the previewer.
     */
    private static final int REQUEST_CODE = 1024;
    private static final int COMPRESS_REQUEST_CODE = 2048;
    private static final int IMAGE_PREVIEW_REQUEST_CODE = 9086;
    //照片上传
    private File mFile;
    private String filename;
    LoadingDialog loadingDialog;
    Double dCurrentLat;
    Double dCurrentLon;
    String eventTitle = "";
    String eventContent = "";
    String imgUrl = "";//上传返回id
    /**
     * The position in listPath of the photo being uploaded now; the upload callback reads it to
     * pick the next step.
     */
    int index = 0;
    //存放所有imgUrl 用,分割
    String imgUrls = "";
    /**
     * Holds the file paths of the displayed media in display order. Only
     * MediaResultAdapter.setList fills it, and the upload chain reads it.
     */
    List<String> listPath = new ArrayList<String>();
    private BottomMenu menuWindow;
    private ShuiwuApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_even);
        setTitle("事件上报");
        myApplication = (ShuiwuApplication) getApplication();
        token = myApplication.getToken();
        // With an empty or missing token, the login screen is opened; the setup below still runs.
        if (token == null || token.equals("")) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
        // Missing extras default to 0, so a launch without coordinates shows "0.0,0.0".
        // String.valueOf keeps the Double's own digits, unlike the six-decimal format used for
        // picker results.
        dCurrentLat = getIntent().getDoubleExtra("mCurrentLat", 0);
        mCurrentLat = String.valueOf(dCurrentLat);
        dCurrentLon = getIntent().getDoubleExtra("mCurrentLon", 0);
        mCurrentLon = String.valueOf(dCurrentLon);
        address = getIntent().getStringExtra("address");
        street = getIntent().getStringExtra("street");
        eventTitle = getIntent().getStringExtra("title");
        eventContent = getIntent().getStringExtra("content");

        content = findViewById(R.id.content);
        photoTake = findViewById(R.id.photoTake);
        content.setOnClickListener(this);
        photoTake.setOnClickListener(this);

        addrBig = findViewById(R.id.addrBig);
        gpsBig = findViewById(R.id.gpsBig);
        gpsSmall = findViewById(R.id.gpsSmall);
        eventTitletxt = findViewById(R.id.eventtitle);
        gpsll = findViewById(R.id.gpsll);
        gpsadd = findViewById(R.id.gpsadd);
        gpsll.setOnClickListener(this);
        gpsadd.setOnClickListener(this);
        //照片回显
        mRecyclerView = findViewById(R.id.media_recycle_view);
        mAdapter = new MediaResultAdapter();
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(8));
        mRecyclerView.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        eventTitletxt.setText(eventTitle);
        addrBig.setText(address);
        gpsBig.setText(mCurrentLat + "," + mCurrentLon);
        gpsSmall.setText("东经" + mCurrentLon + ",北纬" + mCurrentLat);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without a data intent is ignored entirely, whatever its codes.
        if (data != null) {
            if (resultCode == RESULT_OK) {
                if (mRecyclerView == null || mAdapter == null) {
                    return;
                }
                mRecyclerView.setVisibility(View.VISIBLE);
                ArrayList<BaseMedia> medias = Boxing.getResult(data);

                // A normal pick replaces the whole displayed list, and with it listPath, by the
                // new selection.
                if (requestCode == REQUEST_CODE) {
                    mAdapter.setList(medias);
                } else if (requestCode == COMPRESS_REQUEST_CODE) {
                    // Only the first returned medium is used. If compression fails, the current
                    // list is left unchanged.
                    List<BaseMedia> imageMedias = new ArrayList<>(1);
                    BaseMedia baseMedia = medias.get(0);
                    if (!(baseMedia instanceof ImageMedia)) {//video dose not support compress
                        return;
                    }
                    final ImageMedia imageMedia = (ImageMedia) baseMedia;
                    if (imageMedia.compress(new ImageCompressor(this))) {
                        imageMedia.removeExif();
                        imageMedias.add(imageMedia);
                        mAdapter.setList(imageMedias);
                    }
                }
            }
            // The previewer returns the possibly edited selection, which replaces the list.
            if (resultCode == RESULT_OK && requestCode == IMAGE_PREVIEW_REQUEST_CODE) {
                List<BaseMedia> selectedMedias = data.getParcelableArrayListExtra(Boxing.EXTRA_SELECTED_MEDIA);
                mAdapter.setList(selectedMedias);
                mAdapter.notifyDataSetChanged();
            }
            // ChooseLLActivity answers with CHOOSE_LOCATION as its result code rather than
            // RESULT_OK, so this branch runs independently of those above.
            if (resultCode == CHOOSE_LOCATION) {
                dCurrentLat = data.getDoubleExtra("mCurrentLat", 0);
                // Keeps at most six decimals and drops trailing zeros, so 120.1234567 becomes
                // "120.123457" and 30.5 stays "30.5", with a point in every locale.
                mCurrentLat = new DecimalFormat("##.######", DecimalFormatSymbols.getInstance(Locale.US)).format(dCurrentLat);
            dCurrentLon = data.getDoubleExtra("mCurrentLon", 0);
                mCurrentLon = new DecimalFormat("##.######", DecimalFormatSymbols.getInstance(Locale.US)).format(dCurrentLon);
                gpsBig.setText(mCurrentLat + "," + mCurrentLon);
                gpsSmall.setText("东经" + mCurrentLon + ",北纬" + mCurrentLat);
                address = data.getStringExtra("address");
                street = data.getStringExtra("street");
                Log.i("MESSAGE", "address = " + address);
                Log.i("MESSAGE", "street = " + street);
                addrBig.setText(address);
            }
        }
    }

    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.photoTake:
                // The Picasso loader is installed before each picker launch. The mode is MULTI_IMG,
                // with a camera entry and GIFs allowed.
                IBoxingMediaLoader loader=new BoxingPicassoLoader();
                BoxingMediaLoader.getInstance().init(loader);
                BoxingConfig config = new BoxingConfig(BoxingConfig.Mode.MULTI_IMG).needCamera(R.mipmap.ic_boxing_camera_white).needGif();
                Boxing.of(config).withIntent(AddEvenActivity.this, BoxingActivity.class).start(AddEvenActivity.this, REQUEST_CODE);
                break;
            // The text editor receives the location, address and current text, but not the photos.
            // It returns by starting this activity again, not by sending a result.
            case R.id.content:
                intent = new Intent(this, AddEventContentActivity.class);
                intent.putExtra("mCurrentLat", dCurrentLat);
                intent.putExtra("mCurrentLon", dCurrentLon);
                intent.putExtra("address", address);
                intent.putExtra("street", street);
                intent.putExtra("title", eventTitle);
                intent.putExtra("content", eventContent);
                startActivity(intent);
                break;
            // Both location views open the same picker.
            case R.id.gpsadd:
                Intent intent2 = new Intent(this, ChooseLLActivity.class);
                startActivityForResult(intent2, CHOOSE_LOCATION);
                break;
            case R.id.gpsll:
                Intent intent1 = new Intent(this, ChooseLLActivity.class);
                startActivityForResult(intent1, CHOOSE_LOCATION);
                break;
            default:
                break;
        }
    }

    private void selectFile() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
    }

    /**
     * Returns null when there is no intent; otherwise UriUtils resolves the intent's Uri to a file
     * path.
     */
    public String getSelectImageFromGallery(Intent data) {
        String imagePath;
        if (data == null) {
            imagePath = null;
        } else { // 得到图片的全路径
            Uri thisUri = data.getData();
            imagePath = UriUtils.getPath(this, thisUri);
        }
        return imagePath;
    }

    /**
     * The title bar's back button takes the same route as the system back key.
     */
    protected void onBackward(View backwardView) {
        onBackPressed();
    }

    /**
     * Back always starts MainActivity, and this activity is finished.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Submission happens only after the dialog is confirmed.
     */
    protected void onForward(View forwardView) {
        super.onForward(forwardView);
        new AlertDialog.Builder(this)
                .setTitle("上报确认")
                .setMessage("请确认是否上报！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       // With no collected paths, confirming does nothing. Each try starts with no
                       // ids.
                       if(listPath.size()>0) {
                       imgUrls = "";
                       uploadImg(listPath.get(0), 0);
                   }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//点击取消时的事件处理
                        dialog.dismiss();

                    }
                })
                .show();

    }

    //上传文件到服务器
    public void uploadImg(String path,int i) {
        // The index is stored in a field because the async callback needs it. The dialog counts
        // from one, so index 0 shows "正在上传1张照片".
        index = i;
        loadingDialog.show("正在上传" + String.valueOf(index + 1) + "张照片");
        mFile = new File(path);
        if(mFile==null) {
            uploadEvent();
        }else {
            FileUploadService service = ServiceGenerator.createService(FileUploadService.class);
            String descriptionString = "hello, this is description speaking";
            RequestBody description =
                    RequestBody.create(
                            MediaType.parse("multipart/form-data"), descriptionString);
            // The whole file is sent as the request body, with the multipart/form-data media type.
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), mFile);

            if (token == null || token.equals("")) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
            // The token travels with every photo upload.
            Call<JSONMsg> call = service.upload(token, requestBody, description);
            call.enqueue(new Callback<JSONMsg>() {
                public void onResponse(Call<JSONMsg> call, Response<JSONMsg> response) {
                    Log.v("Upload", "success");
                    // A null body or a false status ends the chain, so neither the next photo nor
                    // the event is sent; the dialog closes and the reason shows.
                    if (response.body() == null) {
                        loadingDialog.dismiss();
                        Toast.makeText(AddEvenActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    } else {
                        if (response.body().isStatus()) {
                            // Gson serializes msg, without HTML escapes, and the outer characters are
                            // stripped. A string msg abc serializes as "abc" in quotes and becomes abc.
                            imgUrl = new GsonBuilder().disableHtmlEscaping().create().toJson(response.body().getMsg());
                            imgUrl=imgUrl.substring(1,imgUrl.length()-1);

                            // Each id is added with a leading comma. After ids a and b, imgUrls is
                            // ",a,b"; uploadEvent removes the first comma.
                            imgUrls = imgUrls + "," + imgUrl;

                            // The next upload starts only from this callback, so one photo is in
                            // flight at a time. At index listPath.size()-1 the chain moves on to
                            // the event itself.
                            if (index == listPath.size() - 1) {
                                uploadEvent();
                            } else {
                                uploadImg(listPath.get(index + 1), index+1);
                            }
                        } else {
                            loadingDialog.dismiss();
                            Toast.makeText(AddEvenActivity.this, String.valueOf(response.body().getMsg()), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                public void onFailure(Call<JSONMsg> call, Throwable t) {
                    loadingDialog.dismiss();
                    Toast.makeText(AddEvenActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                }

            });
        }
    }

    //上报接口
    private void uploadEvent() {
        // Drops the leading comma, turning ",a,b" into "a,b".
        imgUrls = imgUrls.substring(1,imgUrls.length());
        if (token == null || token.equals("")) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
        InfClient infClient = ServiceGenerator.createService(InfClient.class);
        // The server call takes longitude before latitude. Both are the display strings, formatted
        // either in onCreate or by the location branch.
        Call<JSONMsg> call = infClient.insertEventInfo(token, eventTitle, mCurrentLon, mCurrentLat, address, eventContent, imgUrls);
        call.enqueue(new Callback<JSONMsg>() {
            @Override
            public void onResponse(Call<JSONMsg> call, Response<JSONMsg> response) {
                loadingDialog.dismiss();
                // Only an accepted event counts as success; a refusal shows the server's reason.
                if (response.body() == null) {
                    Toast.makeText(AddEvenActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                } else if (!response.body().isStatus()) {
                    Toast.makeText(AddEvenActivity.this, String.valueOf(response.body().getMsg()), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AddEvenActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    // On success MainActivity is started on top of this screen, which is not
                    // finished here.
                    Intent intent = new Intent(AddEvenActivity.this, MainActivity.class);
                    startActivity(intent);

                }
            }

            @Override
            public void onFailure(Call<JSONMsg> call, Throwable t) {
                loadingDialog.dismiss();
                Toast.makeText(AddEvenActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Holds the single image view of an item in the photo grid.
     */
    private class MediaViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;


        MediaViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.media_item);


        }
    }

    /**
     * Shows the chosen media in a three-column grid. setList keeps listPath in step with the shown
     * items.
     */
    private class MediaResultAdapter extends RecyclerView.Adapter {
        private ArrayList<BaseMedia> mList = new ArrayList<>();

        void setList(final List<BaseMedia> list) {
            if (list == null) {
                return;
            }
            mList.clear();
            mList.addAll(list);
            // The paths read by uploadImg: each medium's own file, once, in the list's order.
            listPath.clear();
            for (BaseMedia media : list) {
                listPath.add(media.getPath());
            }
            notifyDataSetChanged();
        }

        /**
         * Returns the list only when it is non-empty and its first item is an image; otherwise
         * returns null.
         */
        @Nullable
        List<BaseMedia> getMedias() {
            if (mList != null && mList.size() > 0 && mList.get(0) instanceof ImageMedia) {
                return mList;
            }
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_boxing_simple_media_item, parent, false);
            int height = parent.getMeasuredHeight() / 4;
            view.setMinimumHeight(height);
            return new MediaViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof MediaViewHolder) {
                MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
                // The placeholder is set first, so a reused cell does not show its old picture
                // while the thumbnail loads.
                mediaViewHolder.mImageView.setImageResource(BoxingManager.getInstance().getBoxingConfig().getMediaPlaceHolderRes());
                BaseMedia media = mList.get(position);
                String path;
                if (media instanceof ImageMedia) {
                    path = ((ImageMedia) media).getThumbnailPath();
                } else {
                    path = media.getPath();
                }
                // Images show their thumbnail path and other media their plain path.
                BoxingMediaLoader.getInstance().displayThumbnail(mediaViewHolder.mImageView, path, 150, 300);

                mediaViewHolder.itemView.setTag(position);

                mediaViewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(@NonNull View v) {
                        // Tapping a photo opens the Boxing viewer in PRE_EDIT mode on the whole
                        // list, starting at the tapped position. Its answer returns under
                        // IMAGE_PREVIEW_REQUEST_CODE.
                        @Nullable ArrayList<BaseMedia> medias = (ArrayList<BaseMedia>) mAdapter.getMedias();
                        Log.i("MESSAGE", "medias.size() = " + medias.size());
                        BoxingAlbumAdapter mAlbumWindowAdapter = new BoxingAlbumAdapter(AddEvenActivity.this);
                        AlbumEntity albumMedia = mAlbumWindowAdapter.getCurrentAlbum();
                        // An empty album id is sent when the album adapter has no current album.
                        String id = albumMedia != null ? albumMedia.mBucketId : "";
                        // This changes the viewer mode on the shared Boxing configuration
                        // singleton, not on a copy.
                        BoxingManager.getInstance().getBoxingConfig().withViewer(BoxingConfig.ViewMode.PRE_EDIT);
                        Intent mIntent = new Intent(AddEvenActivity.this, BoxingViewActivity.class);
                        mIntent.putExtra(Boxing.EXTRA_SELECTED_MEDIA, medias);
                        mIntent.putExtra("com.bilibili.boxing.Boxing.album_id", id);
                        mIntent.putExtra(Boxing.EXTRA_START_POS, position);
                        startActivityForResult(mIntent, IMAGE_PREVIEW_REQUEST_CODE);

                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }
    }
}
