/*
 * Registration screen that collects a name, a sex, an opt-in checkbox, a brand, a city, a district
 * and a business circle, plus an optional cropped head picture, and posts them with the token
 * taken from the launching intent. Each picker button posts a request, turns the "res" array of
 * the JSON reply into Citykinds items, and opens ChoiceKindsActivity with a "who" code, a title
 * and that list. initView copies the static name fields into the text boxes on every resume, and
 * registerdata sends the static id fields. The pickers run in order: the district lookup needs
 * city_id, and the business circle lookup needs compaly_id and pingpai_id. The head picture comes
 * from the camera or the gallery, goes through the system crop into a file on external storage,
 * and that file's path becomes img for upload.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.Kinds.Citykinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.Utils.ImageUtil;
import com.peltatix.ttc.widgets.Constant;
import com.peltatix.ttc.widgets.RoundImageView;
import com.peltatix.ttc.widgets.SQliteHelper;
import com.peltatix.ttc.widgets.SQliteHelpertwo;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class RegisterActivity extends BaseActivity implements
        View.OnClickListener {
    private EditText mName, putpinpai, putCity, putCompaly, putShopCircle;
    private RadioGroup sex;
    private RadioButton male, famale;
    private SQliteHelper helper;
    private SQliteHelpertwo helpertwo;
    /**
     * sp (XIANGCE) holds the crop-file counter under "NUM", and sp2 (CITYID) receives city_id once
     * registration succeeds.
     */
    private SharedPreferences sp, sp1, sp2;
    /**
     * dianlist is shared by the district and business-circle loaders; each one clears it before
     * refilling it.
     */
    private List<Citykinds> citylist, pinlist, dianlist;
    private RoundImageView headimg;
    /**
     * 拍照
     */
    public final int TAKE_PHOTO = 20001;
    /**
     * 从相册中选取
     */
    public final int PICK_PHOTO = 20002;
    private Bitmap head;// 头像Bitmap
    private File imageFileThumb;
    /**
     * Output file of the current crop. It is saved in onSaveInstanceState so that the crop result
     * (request code 1) can still find it if the activity is recreated, and it is deleted after a
     * successful registration.
     */
    private File file = null;

    /**
     * Suffix counter for numbered crop output names. It is static, persisted in sp, and reloaded
     * from sp on every initView.
     */
    public static int NUM = 0;
    private CheckBox btn_msg;
    /**
     * Shown in the form by initView. The *_id values are what the lookups and the registration
     * request send, so an empty string is sent when nothing has been chosen.
     */
    public static String pingpai = "", city = "", compaly = "", sq = "",
            pingpai_id = "", city_id = "", compaly_id = "", sq_id = "";
    /**
     * mSex starts as "男", so the sex check in registerdata never fails from the shown code. state
     * is "1" by default and becomes "0" while btn_msg is checked.
     */
    private String mSex = "男", state = "1";
    /**
     * Keeps mSex in step with the radio group. Any other checked id leaves mSex unchanged.
     */
    RadioGroup.OnCheckedChangeListener checkedlistener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            //获取变更后的选中项的ID
            if (male.getId() == checkedId) {
                mSex = "男";
            } else if (famale.getId() == checkedId) {
                mSex = "女";
            }
        }
    };
    CompoundButton.OnCheckedChangeListener msglistener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                state = "0";
            } else {
                state = "1";
            }
        }
    };
    private String coverFile;
    /**
     * img is the path of the cropped head picture, and an empty value means no image part is
     * uploaded. token comes from the "token" intent extra.
     */
    private String img = "", token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The crop file must survive recreation because onActivityResult for request code 1
        // dereferences it.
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

    @Override
    protected void onResume() {
        super.onResume();
        // initView also runs from onCreate, so on first start it runs twice. Re-running it after
        // returning from ChoiceKindsActivity refreshes the text boxes from the static fields. It
        // also recreates the three lists and both helpers.
        initView();
    }

    private void initView() {
        sp2 = mContext.getSharedPreferences(Constant.CITYID, MODE_PRIVATE);
        sp1 = mContext.getSharedPreferences(Constant.KINDS, MODE_PRIVATE);
        sp = mContext.getSharedPreferences(Constant.XIANGCE, MODE_PRIVATE);
        // Reloads the crop counter so that numbered crop files keep unique names across launches.
        NUM = sp.getInt("NUM", 0);
        Log.e("RegisterActivity", NUM + "");
        token = getIntent().getStringExtra("token");
        helper = new SQliteHelper(mContext);
        helpertwo = new SQliteHelpertwo(mContext);
        findViewById(R.id.actionbar_finish).setOnClickListener(this);
        findViewById(R.id.choicepinpai).setOnClickListener(this);
        findViewById(R.id.choicecity).setOnClickListener(this);
        findViewById(R.id.choicecompaly).setOnClickListener(this);
        findViewById(R.id.nextway).setOnClickListener(this);
        findViewById(R.id.choice_sq).setOnClickListener(this);
        putShopCircle = (EditText) findViewById(R.id.c_sq);
        mName = (EditText) findViewById(R.id.myname);
        headimg = (RoundImageView) findViewById(R.id.headpicture);
        headimg.setOnClickListener(this);
        sex = (RadioGroup) findViewById(R.id.sex);
        male = (RadioButton) findViewById(R.id.male);
        famale = (RadioButton) findViewById(R.id.female);
        citylist = new ArrayList<Citykinds>();
        pinlist = new ArrayList<Citykinds>();
        dianlist = new ArrayList<Citykinds>();
        putpinpai = (EditText) findViewById(R.id.pingpai);
        putCity = (EditText) findViewById(R.id.city);
        putCompaly = (EditText) findViewById(R.id.compoly);
        putpinpai.setText(pingpai);
        putCompaly.setText(compaly);
        putCity.setText(city);
        putShopCircle.setText(sq);
        // The listener is attached before the radio button that matches mSex is checked, so that
        // check re-fires it with the same value. This keeps the visible choice and mSex in
        // agreement after each run.
        sex.setOnCheckedChangeListener(checkedlistener);
        btn_msg = (CheckBox) findViewById(R.id.btn_msg);
        btn_msg.setOnCheckedChangeListener(msglistener);
        (mSex.equals("女") ? famale : male).setChecked(true);
    }

    /**
     * Fetches the districts of city_id. It maps county_id, county_name and initial into dianlist
     * and opens the picker with who "3". The non-cancelable dialog is dismissed on failure and on
     * both success branches; a code other than "0" closes it without a message.
     */
    private void loadCompany() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("正在加载...");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        RequestParams params = new RequestParams();
        params.put("city_id", city_id);
        Post(Url.FIND_COMPANY, params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        pd.dismiss();
                        showShortToast("加载失败！");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String str) {
                        Log.e("RegisterActivity", str);
                        JSONObject response = JSON.parseObject(str);
                        String code = response.getString("code");
                        if (code.equals("0")) {
                            pd.dismiss();
                            JSONArray array = response.getJSONArray("res");
                            dianlist.clear();
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                Citykinds k = new Citykinds();
                                k.setCity_id(jsonObject.getString("county_id"));
                                k.setCity_name(jsonObject
                                        .getString("county_name"));
                                k.setSortLetters(jsonObject
                                        .getString("initial"));
                                dianlist.add(k);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("who", "3");
                            bundle.putString("title", "选择区域");
                            bundle.putSerializable("kinds_list",
                                    (Serializable) dianlist);
                            moveToNextPage(ChoiceKindsActivity.class, bundle);

                        } else {
                            pd.dismiss();
                        }
                    }
                });
    }

    /**
     * Fetches business circles for the chosen district (county_id) and brand (b_id). It maps
     * bc_id, bc_name and initial, and opens the picker with who "101".
     */
    private void loadSq() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("正在加载...");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        RequestParams params = new RequestParams();
        params.put("county_id", compaly_id);
        params.put("b_id", pingpai_id);
        Post(Url.FIND_SQ, params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        pd.dismiss();
                        showShortToast("加载失败！");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String str) {
                        Log.e("RegisterActivity", str);
                        JSONObject response = JSON.parseObject(str);
                        String code = response.getString("code");
                        if (code.equals("0")) {
                            pd.dismiss();
                            JSONArray array = response.getJSONArray("res");
                            dianlist.clear();
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                Citykinds k = new Citykinds();
                                k.setCity_id(jsonObject.getString("bc_id"));
                                k.setCity_name(jsonObject.getString("bc_name"));
                                k.setSortLetters(jsonObject
                                        .getString("initial"));
                                dianlist.add(k);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("who", "101");
                            bundle.putString("title", "选择商圈");
                            bundle.putSerializable("kinds_list",
                                    (Serializable) dianlist);
                            moveToNextPage(ChoiceKindsActivity.class, bundle);

                        } else {
                            pd.dismiss();
                        }
                    }
                });
    }

    /**
     * Fetches all brands with no parameters. It maps b_id, b_name and initial into pinlist and
     * opens the picker with who "1".
     */
    private void loadPin() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("正在加载...");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        Post(Url.FIND_PINPAI,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        pd.dismiss();
                        showShortToast("加载失败！");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String str) {
                        JSONObject response = JSON.parseObject(str);
                        String code = response.getString("code");
                        if (code.equals("0")) {
                            pd.dismiss();
                            JSONArray array = response.getJSONArray("res");
                            pinlist.clear();
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                Citykinds k = new Citykinds();
                                k.setCity_id(jsonObject.getString("b_id"));
                                k.setCity_name(jsonObject.getString("b_name"));
                                k.setSortLetters(jsonObject
                                        .getString("initial"));
                                pinlist.add(k);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("who", "1");
                            bundle.putString("title", "熟悉品牌");
                            bundle.putSerializable("kinds_list",
                                    (Serializable) pinlist);
                            moveToNextPage(ChoiceKindsActivity.class, bundle);
                        } else {
                            pd.dismiss();
                        }
                    }
                });
    }

    /**
     * Fetches all cities. It maps city_id, city_name and initial into citylist and opens the
     * picker with who "2".
     */
    private void loadCity() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("请稍后...");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        Post(Url.FIND_CITY,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        pd.dismiss();
                        showShortToast("加载失败！");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String str) {
                        JSONObject response = JSON.parseObject(str);
                        String code = response.getString("code");
                        if (code.equals("0")) {
                            pd.dismiss();
                            JSONArray array = response.getJSONArray("res");
                            citylist.clear();
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                Citykinds k = new Citykinds();
                                k.setCity_id(jsonObject.getString("city_id"));
                                k.setCity_name(jsonObject
                                        .getString("city_name"));
                                k.setSortLetters(jsonObject
                                        .getString("initial"));
                                citylist.add(k);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("who", "2");
                            bundle.putString("title", "选择城市");
                            bundle.putSerializable("kinds_list",
                                    (Serializable) citylist);
                            moveToNextPage(ChoiceKindsActivity.class, bundle);

                        } else {
                            pd.dismiss();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.actionbar_finish:
                finish();
                break;
            case R.id.nextway:
                registerdata();
                break;
            case R.id.headpicture:
                loadHeadpicture();
                break;
            case R.id.choicepinpai:// 加载品牌
                loadPin();
                break;
            case R.id.choicecity:// 加载城市
                loadCity();
                break;
            case R.id.choicecompaly:// 选区域
                // The district lookup is keyed by city_id, so it is blocked until the city box has
                // text.
                if (putCity.getText().toString().isEmpty()) {
                    showShortToast("请先选择城市！");
                } else {
                    loadCompany();
                }
                break;
            case R.id.choice_sq://商圈

                // This guard checks only the district box, so loadSq sends whatever pingpai_id
                // currently holds, including an empty string.
                if (putCompaly.getText().toString().isEmpty()) {
                    showShortToast("请先选择城市和区县！");
                } else {
                    loadSq();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the city list from the local table read by SQliteHelpertwo, using the MyId and MyName
     * columns. No sort letters are set, and it uses the same "who" code "2" as the network city
     * lookup.
     */
    private void loadLocationgCity() {// 从本地数据库加载城市
        citylist.clear();
        Cursor cursor = helpertwo.select();
        while (cursor.moveToNext()) {
            Citykinds k = new Citykinds();
            k.setCity_id(cursor.getString(cursor.getColumnIndex("MyId")));
            k.setCity_name(cursor.getString(cursor.getColumnIndex("MyName")));
            citylist.add(k);
        }
        Bundle bundle = new Bundle();
        bundle.putString("who", "2");
        bundle.putString("title", "选择区域");
        bundle.putSerializable("kinds_list", (Serializable) citylist);
        moveToNextPage(ChoiceKindsActivity.class, bundle);

    }

    /**
     * Same as the local city loader, but it reads brands through SQliteHelper and uses "who" "1".
     */
    private void loadlocationP() {// 从本地数据库加载品牌

        pinlist.clear();
        Cursor cursor = helper.select();
        while (cursor.moveToNext()) {
            Citykinds k = new Citykinds();
            k.setCity_id(cursor.getString(cursor.getColumnIndex("MyId")));
            k.setCity_name(cursor.getString(cursor.getColumnIndex("MyName")));
            pinlist.add(k);
        }
        Bundle bundle = new Bundle();
        bundle.putString("who", "1");
        bundle.putString("title", "选择品牌");
        bundle.putSerializable("kinds_list", (Serializable) pinlist);
        moveToNextPage(ChoiceKindsActivity.class, bundle);
    }

    /**
     * Validation runs in order: any empty field first, then name length. String.length counts
     * UTF-16 units, so an 11-character name is rejected and a 10-character one passes. Only when
     * both checks pass is the dialog shown and the request sent.
     */
    private void registerdata() {
        if (mSex.isEmpty() || mName.getText().toString().isEmpty()
                || putpinpai.getText().toString().isEmpty()
                || putCity.getText().toString().isEmpty()
                || putCompaly.getText().toString().isEmpty()
                || putShopCircle.getText().toString().isEmpty()) {
            showShortToast("请把上述信息填写完整！");
        } else if (mName.getText().toString().length() > 10) {
            showShortToast("你的名字不能大于十个字符，为确保审核通过，请您输入真实姓名！");
        } else {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage("正在提交...");
            dialog.show();
            RequestParams params = new RequestParams();

            params.put("sex", mSex);
            params.put("name", mName.getText().toString());
            params.put("brand", pingpai_id);
            params.put("city", city_id);
            params.put("county", compaly_id);
            params.put("bc_id", sq_id);
            params.put("state", state);
            // The picture goes as the "img_post" part, from the stream that ImageUtil builds for
            // the img path. The file name and the declared type are fixed as written.
            if (!img.isEmpty()) {
                InputStream imgStream = ImageUtil.getUploadImageStream(
                        img, 100);
                params.put("img_post", imgStream, "image.png", "image/jpeg");
            }
            params.put("token", token);
            Post(Url.PERSONAL_DATA, params,
                    new TextHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            showShortToast("提交失败");
                            dialog.dismiss();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String response) {
                            JSONObject object = JSON.parseObject(response);
                            Log.e("msg", response);
                            if (object.getString("code").equals("0")) {
                                // The crop output is no longer needed once the server accepts the
                                // data. img still holds its path, but the activity finishes right
                                // after.
                                if (file != null) {
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }

                                Bundle bundle = new Bundle();
                                bundle.putString("token", token);
                                // The city is stored in sp2 only after a successful reply, so a
                                // failed submit leaves the saved city unchanged. finish() removes
                                // this screen from the back stack.
                                moveToNextPage(RegisterFinishActivity.class, bundle);
                                SharedPreferences.Editor ed = sp2.edit();// 存储城市
                                ed.putString("city_id", city_id);
                                ed.commit();
                                dialog.dismiss();
                                finish();
                            } else {
                                // On a non-"0" code the server's "reason" string is shown and the
                                // form stays open for another try.
                                showShortToast(object.getString("reason"));
                                dialog.dismiss();
                            }
                        }
                    });// 注册
        }

    }

    /**
     * Shows a bottom-anchored, full-width chooser whose height is a quarter of the display height,
     * for example 480 px on a 1920 px tall screen. Tapping outside or pressing back dismisses it.
     */
    @SuppressWarnings("deprecation")
    private void loadHeadpicture() {// 选择头像
        View view = LayoutInflater.from(mContext).inflate(R.layout.change_img,
                null);
        WindowManager m = getContext().getWindowManager();
        int height = m.getDefaultDisplay().getHeight();
        final Dialog dialog = new Dialog(RegisterActivity.this,
                R.style.selectPushKind);
        // 加载对话框的布局文件
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, height / 4));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);// 可以让用户点击手机返回键取消对话框显示

        Window dialogwindow = dialog.getWindow();
        dialogwindow.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        WindowManager.LayoutParams lp = dialogwindow.getAttributes();
        dialogwindow.setAttributes(lp);
        dialog.show();// 显示对话框

        // The camera is told to write to head.jpg in the root of external storage.
        // onActivityResult rebuilds that same path, so the two must stay identical.
        view.findViewById(R.id.takephoto).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent2 = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        intent2.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(Environment
                                        .getExternalStorageDirectory(),
                                        "head.jpg")));
                        startActivityForResult(intent2, TAKE_PHOTO);// 采用ForResult打开
                    }
                });
        // Opens the gallery picker for images. The picked content Uri comes back in the result
        // intent.
        view.findViewById(R.id.xiangce).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                        intent1.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(intent1, PICK_PHOTO);

                    }
                });
        view.findViewById(R.id.cancleimg).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }
    /**
     * Request codes TAKE_PHOTO and PICK_PHOTO both lead to cropPhoto. Code 1 is the crop result,
     * which is read from the file chosen in cropPhoto rather than from the intent. Cancelled
     * results (not RESULT_OK) are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {

                    File temp = new File(
                            Environment.getExternalStorageDirectory()
                                    + "/head.jpg");
                    cropPhoto(Uri.fromFile(temp));// 裁剪图片
                }
                break;
            case PICK_PHOTO:
                if (resultCode == RESULT_OK) {
                    // For a gallery pick the image location is the data Uri of the returned
                    // intent.
                    cropPhoto(data.getData());// 裁剪图片
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    String filePath = null;
                    // Code 1 relies on cropPhoto, or the restored instance state, having set file
                    // before the crop was started.
                    Log.e("filepath", file.getAbsolutePath() + "             is_null");

                    filePath = file.getAbsolutePath();
                    Glide.with(mContext).load(filePath).centerCrop().into(headimg);
                    img = file.getAbsolutePath();
                    // cropPhoto names a numbered file with the old NUM and then increments it, so
                    // the current crop is image1(NUM-1) and image1(NUM-2) is the previous one. For
                    // example, with NUM 3 the crop goes to "image13", NUM becomes 4, and "image12"
                    // is deleted. If no such file exists, nothing is removed.
                    final File oldFile = new File(Environment.getExternalStorageDirectory() + File.separator + "image1" + (NUM - 2));
                    if (oldFile.exists()) {
                        oldFile.delete();
                    }


                }
                break;
            default:
                break;
        }

    }

    /**
     * 调用系统裁剪
     */
    public void cropPhoto(Uri uri) {
        // Asks the system crop activity to write its result to EXTRA_OUTPUT. "return-data" false
        // keeps the bitmap out of the result intent, which is why request code 1 reads the file
        // instead.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);

        // The first crop goes to plain "image1". Once that exists, each crop gets "image1" plus
        // NUM, for example "image10" when NUM is 0. NUM is then incremented and committed to sp so
        // that the next crop gets a new name.
        String path = Environment.getExternalStorageDirectory()
                + File.separator + "image1";
        file = new File(path);
        if (file.exists()) {
            file = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "image1" + NUM);
            NUM = NUM + 1;
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("NUM", NUM);
            editor.commit();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, 1);

        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, 1);
        }
    }

}
