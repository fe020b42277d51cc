/*
 * Lets the user choose an ID card photo by camera or gallery, crop it with the system crop screen,
 * preview it and upload it with the registration token. A tap on the card image opens a bottom
 * chooser; the camera or gallery result goes to cropPhoto, and the crop result (request code 1)
 * shows the image and stores its path in img. The next button uploads img only once it is set. The
 * fields file, NUM and img carry state between these steps, and NUM is kept in shared preferences
 * so crop file names keep counting up across launches.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.R;
import com.peltatix.ttc.Utils.ImageUtil;
import com.peltatix.ttc.widgets.Constant;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.InputStream;

import org.apache.http.Header;

public class RegisterFinishActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Suffix counter for crop output files. It is loaded from preferences in initView, incremented
     * and saved in cropPhoto, and used again in onActivityResult to find the previous crop file.
     */
    public static int NUM = 0;
    private ImageView idcard;
    public final int TAKE_PHOTO = 20001;
    public final int PICK_PHOTO = 20002;
    private static int isshowwho = 0;
    /**
     * Target file of the current crop. It is saved and restored through the instance state so that
     * request code 1 in onActivityResult can still read it if the activity was recreated while the
     * camera or crop screen was open.
     */
    private File file = null;
    private String coverFile;
    private Bitmap head;
    private File imageFileThumb;
    /**
     * Path of the cropped image. It stays empty until a crop result arrives, and the next button
     * refuses to submit while it is empty.
     */
    private String img = "";
    /**
     * Registration token passed in by the caller and sent with the upload.
     */
    private String token = "";
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_finish);
        // Restores the crop target that onSaveInstanceState stored under the key "file".
        if (savedInstanceState != null) {
            file = (File) savedInstanceState.getSerializable("file");
        }
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file", file);
    }

    private void initView() {
        token = getIntent().getStringExtra("token");
        sp = mContext.getSharedPreferences(Constant.XIANGCE, MODE_PRIVATE);
        // Resumes the file-name counter where the last run stopped; it starts at 0 on first use.
        NUM = sp.getInt("NUM", 0);
        findViewById(R.id.actionbar_finish).setOnClickListener(this);
        findViewById(R.id.nextway).setOnClickListener(this);
        idcard = (ImageView) findViewById(R.id.my_idcard);
        idcard.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_finish:
                finish();
                break;
            case R.id.nextway:
                // Blocks submission until request code 1 in onActivityResult has set img.
                if (img.isEmpty()) {
                    showShortToast("请上传您的身份证照片！");
                } else {
                    loaddata();
                }

                break;
            case R.id.my_idcard:
                isshowwho = 2;
                loadHeadpicture();
                break;
        }
    }

    /**
     * 加载头像选择器
     */
    private void loadHeadpicture() {
        // The chooser dialog is a quarter of the screen height; for example, a 1920 px screen
        // gives a 480 px dialog, filling the width and anchored at the bottom.
        View view = LayoutInflater.from(mContext).inflate(R.layout.change_img, null);
        WindowManager manager = getContext().getWindowManager();
        int height = manager.getDefaultDisplay().getHeight();
        final Dialog dialog = new Dialog(this, R.style.selectPushKind);
        dialog.setContentView(view, new ViewGroup.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, height / 4));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window dialogwindow = dialog.getWindow();
        dialogwindow.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogwindow.getAttributes();
        dialogwindow.setAttributes(lp);
        dialog.show();

        view.findViewById(R.id.takephoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The camera writes its full image to head.jpg in the external storage root, which
                // is the same path the TAKE_PHOTO branch of onActivityResult reads back and passes
                // to cropPhoto.
                Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 指定调用相机拍照后照片的储存路径
                intent2.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), "head.jpg")));
                startActivityForResult(intent2, TAKE_PHOTO);
            }
        });
        view.findViewById(R.id.xiangce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The gallery pick returns a content URI in the result intent, and
                // onActivityResult hands that URI straight to cropPhoto.
                Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                intent1.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent1, PICK_PHOTO);

            }
        });
        view.findViewById(R.id.cancleimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 提交身份证资料照片
     */
    private void loaddata() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage("正在提交...");
        dialog.show();
        RequestParams params = new RequestParams();

        InputStream inputStream = ImageUtil.getUploadImageStream(img, 1000);
        // The stream from ImageUtil is sent under the field business_card, with the file name
        // image.png and the type image/jpeg, together with the token.
        params.put("business_card", inputStream, "image.png", "image/jpeg");
        params.put("token", token);

        Post(Url.ADD_IMG, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortToast("提交失败");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSON.parseObject(responseString);
                // A code of "0" means success. Only then is the local crop file deleted and the
                // user moved to CheckActivity with code "0", after which this screen closes. Any
                // other code just shows the server's reason and leaves the screen open for another
                // try.
                if (object.getString("code").equals("0")) {
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    showShortToast(object.getString("reason"));
                    Bundle bundle = new Bundle();
                    bundle.putString("code", "0");
                    moveToNextPage(CheckActivity.class, bundle);
                    finish();
                    dialog.dismiss();
                } else {
                    showShortToast(object.getString("reason"));
                    dialog.dismiss();
                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled camera, gallery or crop, fall through
        // and leave file, img and the preview unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode ){
                case TAKE_PHOTO:
                    // This repeats the outer RESULT_OK test, so it holds whenever the outer test passed.
                    if (resultCode == RESULT_OK) {
                        File temp = new File(Environment.getExternalStorageDirectory()
                                + "/head.jpg");
                        cropPhoto(Uri.fromFile(temp));// 裁剪图片
                    }

                    break;
                case PICK_PHOTO:
                    if (resultCode == RESULT_OK) {
                        cropPhoto(data.getData());
                    }
                    break;
                // Request code 1 is the crop result started by cropPhoto, and file already names
                // the cropped output.
                case 1:
                    // 显示到 ImageView 上
                    coverFile = file.getAbsolutePath();
                    Glide.with(mContext).load(coverFile).centerCrop().into(idcard);
                    img = coverFile;

                    // Deletes the crop file from two counter values back. For example, if
                    // cropPhoto ran with NUM at 3, it wrote image13 and raised NUM to 4, so this
                    // removes image12. When the plain image1 name was used, NUM did not change, so
                    // the name built here, such as image1-2 when NUM is 0, usually does not exist.
                    File filedel = new File(Environment.getExternalStorageDirectory() + File.separator + "image1" + (NUM - 2));
                    if (filedel.exists()) {
                        filedel.delete();
                    }

                    break;

            }
        }

    }

    /**
     * 裁剪图片
     */
    private void cropPhoto(Uri uri) {
        // With return-data set to false, the crop screen writes its result to the EXTRA_OUTPUT URI
        // instead of returning a bitmap in the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);

        //剪切得到一张新图片放入这个路径
        String path = Environment.getExternalStorageDirectory() + File.separator + "image1";


        // The first crop goes to image1. If that file already exists, the output is image1
        // followed by the current NUM, and NUM is then incremented and committed; for example,
        // with NUM at 0 the output is image10 and NUM becomes 1.
        file = new File(path);
        if (file.exists()) {

            file = new File(Environment.getExternalStorageDirectory() + File.separator + "image1" + NUM);
            NUM++;
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("NUM", NUM);
            editor.commit();

            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(file));
            startActivityForResult(intent, 1);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(file));

            startActivityForResult(intent, 1);
        }
    }
}
