/*
 * Shows and edits the signed-in user's profile. On creation it posts the stored login token to
 * fetch the avatar, name, age, sex and a state flag, and fills the form; on save it posts the
 * edited values back and finishes on success. A new avatar comes from the camera or the gallery
 * and goes through the system crop intent, and the cropped file's path is kept in img so the save
 * request attaches it. Fields mSex and state mirror the radio group and checkbox through
 * listeners. NUM, persisted in the XIANGCE preferences, numbers the crop output files across
 * launches.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class MysActivity extends BaseActivity implements View.OnClickListener {
    private SharedPreferences sp,sp1;
    private ImageView headpicture;
    private Button save_data;
    private File imageFileThumb;
    private Bitmap head;
    private static String path = Environment.getExternalStorageDirectory()+ "/myHead/";// sd路径
    /**
     * Static counter for numbered crop files. initView loads it from preferences, and cropPhoto
     * increments and saves it each time it finds the base crop file already present.
     */
    public static int NUM=0;
    private String coverFile;
    /**
     * Request codes for the camera and gallery intents. The crop intent uses the literal 1, which
     * onActivityResult matches as its own case.
     */
    public  final  int TAKE_PHOTO=20001;
    public  final  int PICK_PHOTO=20002;
    /**
     * Output target of the latest crop, set in cropPhoto before the crop intent starts. Case 1 of
     * onActivityResult reads it, and a successful save deletes it.
     */
    private  File file=null;
    /**
     * Path of the cropped avatar to upload. It stays empty until a crop has returned, and while
     * empty addData sends no image.
     */
    private  String img="";
    private EditText mYear;
    private  RadioGroup sex;
    private RadioButton man,woman;
    /**
     * Sex literal sent on save. It is empty until the server response or the radio group sets one.
     */
    private String mSex="";
    private TextView mName;
    /**
     * Sent as the state parameter: "0" while btn_data is checked, "1" otherwise.
     */
    private String state="0";
    private CheckBox btn_data;
    private ProgressBar progressBar;
    private LinearLayout content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mys);
        initView();
    }
    private void  initView(){
        // sp1 holds the login token and name; sp holds only the crop counter.
        sp1 = mContext.getSharedPreferences(Constant.LOGIN, Context.MODE_PRIVATE);
        sp=mContext.getSharedPreferences(Constant.XIANGCE,Context.MODE_PRIVATE);
        NUM = sp.getInt("NUM",0);
        findViewById(R.id.actionbar_finish).setOnClickListener(this);
        headpicture= (ImageView) findViewById(R.id.headpicture);
        headpicture.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        content = (LinearLayout) findViewById(R.id.content);
        save_data= (Button) findViewById(R.id.nextwayo);
        save_data.setOnClickListener(this);
        mName= (TextView) findViewById(R.id.myname);
        mYear= (EditText) findViewById(R.id.yyear);
        sex = (RadioGroup) findViewById(R.id.sex);
        man = (RadioButton)findViewById(R.id.male);
        woman = (RadioButton) findViewById(R.id.female);
        btn_data = (CheckBox)findViewById(R.id.btn_data);
        // The listeners are attached before loadPage runs, so the setChecked calls in its response
        // also update mSex and state.
        sex.setOnCheckedChangeListener(sexlistener);
        btn_data.setOnCheckedChangeListener(datalistener);
        loadPage();
    }
    private  void loadPage(){
        // The form and the save button stay hidden until the request ends, whichever way it ends,
        // so nothing can be saved before the fields are filled.
        progressBar.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        save_data.setVisibility(View.GONE);
        RequestParams params=new RequestParams();
        params.put("token",sp1.getString("token",""));
        Post(Url.MY_MSG, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                showShortToast("请求失败！");
                progressBar.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                save_data.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                progressBar.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                save_data.setVisibility(View.VISIBLE);
                JSONObject object=JSON.parseObject(s);
                Log.e("MysActivity",s);
                // Only code "0" fills the form. Any other code leaves the layout defaults visible
                // and shows no message.
                if(object.getString("code").equals("0")){
                    // An empty user_img means there is no avatar; otherwise the value is a path
                    // appended to Url.IMG_HOST.
                    if(object.getJSONObject("res").getString("user_img").equals("")){
                        headpicture.setImageResource(R.drawable.ease_default_avatar);
                    }else{
                        Glide.with(mContext).load(Url.IMG_HOST + object.getJSONObject("res").getString("user_img")).into(headpicture);
                    }
                    // A sex value other than the two literals leaves both radio buttons unchecked
                    // and mSex unchanged.
                    if(object.getJSONObject("res").getString("sex").equals("女")){
                        woman.setChecked(true);
                        mSex="女";
                    }else if(object.getJSONObject("res").getString("sex").equals("男")){
                        man.setChecked(true);
                        mSex="男";
                    }
                    mYear.setText(object.getJSONObject("res").getString("age"));
                    mName.setText(object.getJSONObject("res").getString("name"));
                    // Server state "0" maps to a checked box. Any other value unchecks it and is
                    // stored as "1".
                    if(object.getJSONObject("res").getString("state").equals("0")){
                        btn_data.setChecked(true);
                        state="0";
                    }else{
                        btn_data.setChecked(false);
                        state="1";
                    }
                }
            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_finish:
                finish();
                break;
            case R.id.headpicture:
                shouTakephoto();
                break;
            case R.id.nextwayo:
                // The checks run in order: a length over 10 is rejected first, and then the name
                // must equal the one stored at login, so only the unchanged name passes on to
                // addData.
                if(mName.getText().toString().length()>10){
                    showShortToast("姓名不能超过十个字符！");
                }else if(!mName.getText().toString().equals(sp1.getString("name",""))){
                    showShortToast("姓名不能修改！");
                }else{
                    addData();
                }
                break;
        }
    }
    private void addData(){
        // This dialog cannot be cancelled, so it blocks further input until the save request
        // answers.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在保存...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams params=new RequestParams();
        params.put("token",sp1.getString("token",""));
        // The image part is attached only after a crop has set img; otherwise the request carries
        // just the text fields.
        if (!img.isEmpty()) {
            InputStream inputStream=ImageUtil.getUploadImageStream(img,100);
            params.put("user_img",inputStream, "image.png", "image.png");
        }
        params.put("name",mName.getText().toString());
        params.put("state",state);
        params.put("age",mYear.getText().toString());
        params.put("sex",mSex);
        Post(Url.UPDATA_MYS, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                showShortToast("请求失败");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                dialog.dismiss();
                JSONObject object=JSON.parseObject(s);
                if(object.getString("code").equals("0")){
                    // Once the server has accepted the save, the local cropped file is removed,
                    // and finish() closes the screen without reloading.
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    showShortToast("修改成功！");
                    finish();
                }else{
                    // On any other code the server's reason text is shown and the screen stays
                    // open for another attempt.
                    showShortToast(object.getString("reason"));
                }
            }
        });
    }
    private void shouTakephoto(){
        View view  =LayoutInflater.from(mContext).inflate(R.layout.change_img,null);
        WindowManager wm = getContext().getWindowManager();
        // The dialog's height is a quarter of the display height, for example 480 px on a 1920 px
        // display, and the dialog is pinned to the bottom edge at full width.
        int height = wm.getDefaultDisplay().getHeight();
        final Dialog dialog =new Dialog(MysActivity.this,R.style.selectPushKind);
        dialog.setContentView(view,new ViewGroup.LayoutParams
                (WindowManager.LayoutParams.MATCH_PARENT,(height/4)));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window dialogwindow=dialog.getWindow();
        dialogwindow.setGravity(Gravity.BOTTOM| Gravity.FILL_HORIZONTAL);
        WindowManager.LayoutParams lp=dialogwindow.getAttributes();
        dialogwindow.setAttributes(lp);
        dialog.show();

        view.findViewById(R.id.takephoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to head.jpg at the external storage root, and the TAKE_PHOTO
                // branch of onActivityResult reopens that same path.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                        .getExternalStorageDirectory(), "head.jpg")));
                startActivityForResult(intent, TAKE_PHOTO);
            }
        });
        view.findViewById(R.id.xiangce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, PICK_PHOTO);
            }
        });
        view.findViewById(R.id.cancleimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result of any request code is ignored, which leaves img and the
        // shown avatar untouched.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case PICK_PHOTO:
                 if (resultCode == RESULT_OK) { // 如果不是RESULT_OK则选择失败，不做处理
                    cropPhoto(data.getData()); // 裁剪图片
                }
                break;
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) { // 如果不是RESULT_OK则拍照失败，不做处理
                    File temp = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
                    cropPhoto(Uri.fromFile(temp)); // 裁剪图片
                }
                break;
            // Request code 1 is the crop result. It relies on file having been set by cropPhoto
            // before that crop started.
            case 1:

                String coverFile = file.getAbsolutePath();
                Glide.with(mContext).load(coverFile).centerCrop().into(headpicture);
                img = coverFile;
                // Deletes the crop file two numbers back. If NUM was 5 when cropPhoto ran, the
                // output was image15 and NUM became 6, so this removes image14.
                File file1 = new File(Environment.getExternalStorageDirectory() + File.separator + "image1" + (NUM-2));
                if (file1.exists()) {
                    file1.delete();
                }
                break;
        }
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void cropPhoto(Uri uri) {
        // Starts the system crop intent on uri with return-data set to false, so the result is
        // read from the file given as EXTRA_OUTPUT rather than from the returned intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        //设置裁剪
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        intent.putExtra("scale", true);

        //是否将数据保留在Bitmap中返回
        intent.putExtra("return-data", false);

        //设置裁剪图片存储路径
        String path = Environment.getExternalStorageDirectory() + File.separator + "image1";
        file=new File(path);
        // The first crop writes to image1. While that file exists, each later crop gets a numbered
        // name, image1 followed by NUM, and NUM is saved with commit() before the intent starts so
        // the counter survives a restart.
        if(file.exists()){

            file=new File(Environment.getExternalStorageDirectory() + File.separator + "image1" + NUM);
            NUM++;
            SharedPreferences.Editor editor=sp.edit();
            editor.putInt("NUM",NUM);
            editor.commit();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, 1);
        }else{

            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, 1);
        }


    }

    public  boolean isChinese(String name) {
        String chinese = "[\u4e00-\u9fa5] | [0-9]* | [a-zA-Z]";
        Pattern pa = Pattern.compile(chinese);
        Matcher ma = pa.matcher(name);
        // Returns true only when the entire name matches the pattern, because matches() anchors at
        // both ends.
        return ma.matches();
    }

    private RadioGroup.OnCheckedChangeListener  sexlistener=new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The checked id is compared against the two buttons' ids, so any other id keeps the
            // previous mSex.
            if (man.getId() == checkedId) {
                mSex="男";
            } else if (woman.getId() == checkedId) {
                mSex="女";
            }
        }
    };
    private CompoundButton.OnCheckedChangeListener datalistener=new
            CompoundButton.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked maps to "0", the same mapping loadPage applies when it reads the
                    // server state.
                    if (isChecked) {
                        state="0";
                    } else
                    {
                        state="1";
                    }
                }
            };
}
