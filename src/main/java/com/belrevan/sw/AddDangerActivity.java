/*
 * Collects a hazard report (location, title, text and photos) and sends it in two stages. Location
 * and text arrive as intent extras, either from the launcher or from AddDangerContentActivity, and
 * ChooseLLActivity can replace the location through onActivityResult. Photos picked in the Boxing
 * picker or viewer go through MediaResultAdapter.setList, which also fills listPath. Confirming
 * the forward action starts uploadImg, which sends listPath one file at a time, each response
 * starting the next call and adding the returned URL to imgUrls; after the last one, uploadDanger
 * posts the report with the joined URLs.
 */
package com.belrevan.sw;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing.utils.ImageCompressor;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.bilibili.boxing_impl.ui.BoxingViewActivity;
import com.bilibili.boxing_impl.view.SpacesItemDecoration;
import com.google.gson.GsonBuilder;
import com.belrevan.sw.boxingImpl.BoxingPicassoLoader;
import com.belrevan.sw.model.JSONMsg;
import com.belrevan.sw.ui.LoadingDialog;
import com.belrevan.sw.ui.TitleActivity;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddDangerActivity extends TitleActivity {
    /**
     * Compared with the result code, not the request code, in onActivityResult; ChooseLLActivity
     * is also started with it as the request code.
     */
    private static final int CHOOSE_LOCATION = 10001;
    /**
     * Request code of the multi-image Boxing picker; its result replaces the whole photo list.
     */
    private static final int REQUEST_CODE = 1024;

    LinearLayout gpsll,gpsadd;

    /**
     * Text forms of the coordinates that are sent with the report; onCreate fills them with
     * String.valueOf, and a location picked later gets at most six decimals.
     */
    String mCurrentLat = "";
    String mCurrentLon = "";
    String address = "";
    String street = "";
    String imgUrl = "";
    /**
     * Session token from ShuiwuApplication, passed to both the photo upload and the report call.
     */
    String token = "";
    String eventTitle = "";
    String eventContent = "";
    /**
     * Raw coordinates; these, not the strings, are forwarded to AddDangerContentActivity.
     */
    Double dCurrentLat,dCurrentLon;
    LoadingDialog loadingDialog;

    LinearLayout content,photoTake;
    TextView dangerTitletxt,addrBig,gpsBig,gpsSmall;

    private RecyclerView mRecyclerView;
    private MediaResultAdapter mAdapter;

    /**
     * Position in listPath of the photo being uploaded; each response reads it to choose between
     * the next upload and the report.
     */
    int index = 0;
    /**
     * Each uploaded photo appends ",url", so a non-empty value starts with a comma that
     * uploadDanger removes.
     */
    String imgUrls = "";
    /**
     * Paths of the chosen photos in display order, rebuilt by MediaResultAdapter.setList and read
     * by the upload chain.
     */
    List<String> listPath = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danger);
        setTitle("危险上报");

        //获取token
        myApplication = (ShuiwuApplication) getApplication();
        token = myApplication.getToken();
        // An empty token opens LoginActivity, but this screen is not finished and the setup below
        // still runs.
        if (token == null || token.equals("")){
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
        }

        // Missing coordinate extras default to 0, so the screen shows 0.0,0.0 until a location is
        // picked.
        dCurrentLat = getIntent().getDoubleExtra("mCurrentLat",0);
        mCurrentLat = String.valueOf(dCurrentLat);
        dCurrentLon = getIntent().getDoubleExtra("mCurrentLon",0);
        mCurrentLon = String.valueOf(dCurrentLon);
        address = getIntent().getStringExtra("address");
        street = getIntent().getStringExtra("street");
        eventTitle = getIntent().getStringExtra("title");
        eventContent = getIntent().getStringExtra("content");

        //图片展示
        mRecyclerView = findViewById(R.id.media_recycle_view);
        mAdapter = new MediaResultAdapter();
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,3));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(8));
        mRecyclerView.setOnClickListener(this);

        //定位跳转
        gpsll = findViewById(R.id.gpsll);
        gpsadd = findViewById(R.id.gpsadd);
        gpsll.setOnClickListener(this);
        gpsadd.setOnClickListener(this);

        loadingDialog = new LoadingDialog(this);

        content = findViewById(R.id.content);
        photoTake = findViewById(R.id.photoTake);
        content.setOnClickListener(this);
        photoTake.setOnClickListener(this);
        mImageView = findViewById(R.id.photo);

        dangerTitletxt = findViewById(R.id.dangertitle);
        addrBig = findViewById(R.id.addrBig);
        gpsBig = findViewById(R.id.gpsBig);
        gpsSmall = findViewById(R.id.gpsSmall);

        dangerTitletxt.setText(eventTitle);
        addrBig.setText(address);
        gpsBig.setText(mCurrentLat+","+mCurrentLon);
        // gpsSmall puts longitude (东经) first, while gpsBig puts latitude first.
        gpsSmall.setText("东经"+mCurrentLon+",北纬"+mCurrentLat);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that carry no intent are ignored entirely.
        if (data != null) {

            if (resultCode == Activity.RESULT_OK) {
                if (mRecyclerView == null || mAdapter == null) return;
                mRecyclerView.setVisibility(View.VISIBLE);

                // Read for every successful result, including the viewer's, though only the two
                // request codes below use it.
                ArrayList<BaseMedia> medias = Boxing.getResult(data);

                if (requestCode == REQUEST_CODE) {
                    mAdapter.setList(medias);
                } else if (requestCode == COMPRESS_REQUEST_CODE) {
                    List<BaseMedia> imageMedias = new ArrayList<>(1);
                    // The compress path keeps only the first medium; if it is not an image or
                    // compression fails, the current list is left as it is.
                    BaseMedia baseMedia = medias.get(0);
                    if (!(baseMedia instanceof ImageMedia)) return;
                    ImageMedia imageMedia = (ImageMedia) baseMedia;
                    if (imageMedia.compress(new ImageCompressor(this))) {
                        imageMedia.removeExif();
                        imageMedias.add(imageMedia);
                        mAdapter.setList(imageMedias);

                    }
                }

            }

            // The viewer returns its possibly edited selection as an extra; setList replaces both
            // the thumbnails and listPath with it.
            if (resultCode == Activity.RESULT_OK && requestCode == IMAGE_PREVIEW_REQUEST_CODE) {
                List<BaseMedia> selectedMedias = data.getParcelableArrayListExtra(Boxing.EXTRA_SELECTED_MEDIA);

                mAdapter.setList(selectedMedias);
                mAdapter.notifyDataSetChanged();

            }

            // Location results: the extras replace the coordinates, address and street that are
            // shown and later sent.
            if (resultCode == CHOOSE_LOCATION){
                dCurrentLat = data.getDoubleExtra("mCurrentLat", 0);
                // Keeps up to six decimals and drops trailing zeros, e.g. 30.1234567 becomes
                // "30.123457" and 30.5 becomes "30.5", with a point in every locale.
                mCurrentLat = new DecimalFormat("##.######", DecimalFormatSymbols.getInstance(Locale.US)).format(dCurrentLat);//保留六位小数
                dCurrentLon = data.getDoubleExtra("mCurrentLon", 0);
                mCurrentLon = new DecimalFormat("##.######", DecimalFormatSymbols.getInstance(Locale.US)).format(dCurrentLon);//保留六位小数
                gpsBig.setText(mCurrentLat+","+mCurrentLon);
                gpsSmall.setText("东经"+mCurrentLon+",北纬"+mCurrentLat);
                address = data.getStringExtra("address");
                street = data.getStringExtra("street");
                Log.i("MESSAGE", "address = " + address);
                Log.i("MESSAGE","street = "+street);
                addrBig.setText(address);

            }

        }
    }
    @Override
    public void onClick(View v) {
        // TitleActivity's click handling runs first, then the views registered in onCreate are
        // dispatched by id.
        super.onClick(v);
        switch (v.getId()){
            case R.id.photoTake:
                // The Picasso-backed loader is installed on each press before the picker opens;
                // the adapter's thumbnails also load through it.
                IBoxingMediaLoader loader = new BoxingPicassoLoader();
                BoxingMediaLoader.getInstance().init(loader);

                // Multi-image mode with a camera entry and GIFs allowed; the picked media come
                // back under REQUEST_CODE.
                BoxingConfig config = new BoxingConfig(BoxingConfig.Mode.MULTI_IMG).needCamera(R.mipmap.ic_boxing_camera_white).needGif();
                Boxing.of(config).withIntent(this, BoxingActivity.class).start(this, REQUEST_CODE);

                break;
            case R.id.content:
                // Passes the current state along; AddDangerContentActivity answers by starting a
                // fresh AddDangerActivity with the edited title and content, not by returning a
                // result.
                Intent intent = new Intent(this,AddDangerContentActivity.class);
                intent.putExtra("mCurrentLat",dCurrentLat);
                intent.putExtra("mCurrentLon",dCurrentLon);
                intent.putExtra("address",address);
                intent.putExtra("street",street);
                intent.putExtra("title",eventTitle);
                intent.putExtra("content",eventContent);

                startActivity(intent);
                break;
            // Both location rows open the same picker under the same code.
            case R.id.gpsadd:
                Intent intent3 = new Intent(this,ChooseLLActivity.class);
                startActivityForResult(intent3,CHOOSE_LOCATION);
                break;
            case R.id.gpsll:
                Intent intent2 = new Intent(this,ChooseLLActivity.class);
                startActivityForResult(intent2,CHOOSE_LOCATION);
                break;
            case R.id.btn_takephoto:
                // the photo is written to a timestamped file in DCIM
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = new Date(System.currentTimeMillis());
                filename = format.format(date);
                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                mFile = new File(path, filename + ".jpg");
                try {
                    if (mFile.exists()) {
                        mFile.delete();
                    }
                    mFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The file URI is passed as the camera's output extra, and the capture is started
                // under TAKE_PHOTO.
                imageUri = Uri.fromFile(mFile);
                Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
                intent1.putExtra("output", imageUri);
                startActivityForResult(intent1, TAKE_PHOTO);
                break;
            case R.id.btn_fromphoto:
                // Opens the gallery chooser; its pick returns under PICKED_PICTURE.
                selectFile();
                break;
            default:
                break;
        }
    }

    /**
     * Request codes of the Boxing viewer and of the single-image compress path handled in
     * onActivityResult.
     */
    private static final int IMAGE_PREVIEW_REQUEST_CODE = 9086;
    private static final int COMPRESS_REQUEST_CODE = 2048;

    @Override
    protected void onBackward(View backwardView) {
        // Skips TitleActivity's back handling and goes straight to onBackPressed below.
        onBackPressed();
    }

    /**
     * Back always starts MainActivity, and this screen is finished.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this,MainActivity.class);

        startActivity(intent);
        finish();
    }

    @Override
    protected void onForward(View forwardView) {
        super.onForward(forwardView);

        // Asks for confirmation before anything is sent; "确定" starts the photo chain and "取消" only
        // closes the dialog.
        new AlertDialog.Builder(this).setTitle("上报确认")
                .setMessage("请确认是否上报！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no photo chosen, confirming sends nothing, since uploadDanger is
                        // reached only through uploadImg.
                        if (listPath.size() > 0){
                            // Each try starts with no URLs.
                            imgUrls = "";
                            uploadImg(listPath.get(0),0);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();



    }
    /**
     * Uploads one file, and its callback starts either the next path or the report, so the calls
     * form a chain ordered by index. The loading text counts from one; for example, i = 0 shows
     * photo 1. The file goes as a multipart body together with a fixed description part.
     */
    public void uploadImg(String path, final int i) {
        index = i;
        loadingDialog.show("正在上传"+String.valueOf(index+1)+"张照片");

        mFile = new File(path);

        if (mFile == null) {
            uploadDanger();
        } else {

            FileUploadService service =
                    ServiceGenerator.createService(FileUploadService.class);

            // create RequestBody instance from file
            String descriptionString = "hello, this is description speaking";
            RequestBody description =
                    RequestBody.create(
                            MediaType.parse("multipart/form-data"), descriptionString);

            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"),mFile);

            // As in onCreate, an empty token opens LoginActivity, and the call below is still made
            // with that token.
            if (token == null || token.equals("")){
                Intent intent = new Intent(this,LoginActivity.class);
                startActivity(intent);
            }

            // enqueue runs the request off the main thread, and Retrofit on Android delivers the
            // callbacks on the main thread, so the dialog and toasts can be used in them.
            Call<JSONMsg> call = service.upload(token,requestBody,description);
            call.enqueue(new Callback<JSONMsg>() {
                @Override
                public void onResponse(Call<JSONMsg> call, Response<JSONMsg> response) {
                    Log.v("Upload", "success");
                    if(response.body()==null){
                        loadingDialog.dismiss();
                        Toast.makeText(AddDangerActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
                    }else if (response.body().isStatus()){
                        // When msg is a string, Gson wraps it in quotes, and escapes no HTML.
                        // Dropping the first and last character leaves the bare URL.
                        imgUrl = new GsonBuilder().disableHtmlEscaping().create().toJson(response.body().getMsg());
                        imgUrl = imgUrl.substring(1,imgUrl.length()-1);
                        // For example, two photos returning a and b leave imgUrls as ",a,b".
                        imgUrls += ","+imgUrl;
                        // The last path triggers the report. On a failure or a false status the
                        // chain stops, the dialog closes, and the report is not sent.
                        if (index == listPath.size()-1){
                            uploadDanger();
                        }else {
                            // The next upload is started from this callback, so one request is in
                            // flight at a time.
                            uploadImg(listPath.get(index+1),index+1);
                        }
                    }else {
                        loadingDialog.dismiss();
                        // A false status shows the server's msg as the toast text.
                        Toast.makeText(AddDangerActivity.this,String.valueOf(response.body().getMsg()),Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<JSONMsg> call, Throwable t) {
                    loadingDialog.dismiss();
                    Toast.makeText(AddDangerActivity.this,"上传失败",Toast.LENGTH_SHORT).show();
                }
            });
        }

    }
    private ImageView mImageView;
    /**
     * Reused by the camera button for the new capture file and by uploadImg for the file being
     * sent.
     */
    private File mFile;
    private String filename;
    public static final int TAKE_PHOTO = 1;
    public static final int PICKED_PICTURE = 100;
    private BottomMenu menuWindow;
    private Uri imageUri;
    private ShuiwuApplication myApplication;

    /**
     * Holds the thumbnail view of one grid cell.
     */
    private class MediaViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImageView;

        MediaViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.media_item);
        }
    }
    private class MediaResultAdapter extends RecyclerView.Adapter {

        /**
         * Media shown in the grid; setList keeps it in step with listPath.
         */
        private ArrayList<BaseMedia> mList = new ArrayList<>();

        MediaResultAdapter() {
        }

        /**
         * A null list is ignored and keeps the old selection; otherwise both lists are replaced.
         * For example, picking three images after two leaves three thumbnails and three paths.
         */
        void setList(List<BaseMedia> list) {
            if (list != null) {
                mList.clear();
                mList.addAll(list);
                // The upload list: each medium's own file, once, in the list's order.
                listPath.clear();
                for (BaseMedia media : list) {
                    listPath.add(media.getPath());
                }
                notifyDataSetChanged();
            }
        }

        /**
         * The viewer gets the list only when its first item is an image; otherwise null is passed
         * as the extra.
         */
        List<BaseMedia> getMedias() {
            if (mList != null && mList.size() > 0 && mList.get(0) instanceof ImageMedia) {
                return mList;
            } else {
                return null;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_boxing_simple_media_item, parent, false);
            // Each cell is at least a quarter of the grid's measured height, which is 0 before the
            // grid has been measured.
            int height = parent.getMeasuredHeight() / 4;
            view.setMinimumHeight(height);
            return new MediaViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MediaViewHolder) {
                final MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
                // The placeholder from the current Boxing config is set first, so a recycled cell
                // does not keep showing its previous photo while the thumbnail loads.
                mediaViewHolder.mImageView.setImageResource(BoxingManager.getInstance().getBoxingConfig().getMediaPlaceHolderRes());
                final BaseMedia media = mList.get(position);
                String path;
                // Images use their thumbnail path; other media use their own file path.
                if (media instanceof ImageMedia) {
                    path = ((ImageMedia) media).getThumbnailPath();
                } else {
                    path = media.getPath();
                }
                BoxingMediaLoader.getInstance().displayThumbnail(mediaViewHolder.mImageView, path, 150, 300);

                mediaViewHolder.itemView.setTag(position);
                mediaViewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on any thumbnail opens the viewer on the whole list in PRE_EDIT
                        // mode; the selection it returns is handled under
                        // IMAGE_PREVIEW_REQUEST_CODE.
                        ArrayList<BaseMedia> medias = (ArrayList<BaseMedia>) mAdapter.getMedias();

                        BoxingManager.getInstance().getBoxingConfig().withViewer(BoxingConfig.ViewMode.PRE_EDIT);
                        final Intent mIntent = new Intent(AddDangerActivity.this, BoxingViewActivity.class);
                        mIntent.putExtra(Boxing.EXTRA_SELECTED_MEDIA, medias);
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
    /**
     * Opens a chooser limited to image types.
     */
    private void selectFile(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "选择图片"), PICKED_PICTURE);
    }
    /**
     * Turns a picked image's URI into a file path through UriUtils, or returns null when there is
     * no data.
     */
    public String getSelectImageFromGallery(Intent data){
        String selectImage = null;
        if(data == null){
            return null;
        }else{
            Uri selectedImage = data.getData();
            //返回文件的全路径
            selectImage = UriUtils.getPath(this, selectedImage);
        }
        return selectImage;
    }

    /**
     * Sends the report after the photos. substring(1) drops the leading comma, so ",a,b" becomes
     * "a,b"; imgUrls must start with a comma here, which holds when it is called from a successful
     * upload's callback.
     */
    private void uploadDanger(){
        imgUrls = imgUrls.substring(1,imgUrls.length());
        if (token == null || token.equals("")){
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
        }
        InfClient infClient = ServiceGenerator.createService(InfClient.class);
        // Longitude comes before latitude in insertDanger's arguments.
        Call<JSONMsg> call = infClient.insertDanger(token,eventTitle,mCurrentLon,mCurrentLat,address,imgUrls,eventContent);
        call.enqueue(new Callback<JSONMsg>() {
            @Override
            public void onResponse(Call<JSONMsg> call, Response<JSONMsg> response) {
                // The dialog shown by uploadImg is dismissed on any answer or failure; only an
                // accepted report counts as success.
                loadingDialog.dismiss();
                if(response.body()==null){
                    Toast.makeText(AddDangerActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
                }else if (!response.body().isStatus()){
                    Toast.makeText(AddDangerActivity.this,String.valueOf(response.body().getMsg()),Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(AddDangerActivity.this,"上传成功",Toast.LENGTH_SHORT).show();

                    // On success MainActivity is started, but this screen is not finished.
                    Intent intent = new Intent(AddDangerActivity.this,MainActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<JSONMsg> call, Throwable t) {
                loadingDialog.dismiss();
                Toast.makeText(AddDangerActivity.this,"上传失败",Toast.LENGTH_SHORT).show();
            }
        });

    }
}
