/*
 * Lets the user enter, view or resubmit an invoice for an order: deal amount, official reward,
 * gift value, car model and a photo of the invoice. initView reads the order, brand and mode from
 * the Intent. It then either loads the saved invoice (iswrite "1") or leaves the form blank for a
 * new entry. The photo goes from camera or gallery through the system crop into img. The model
 * list comes from the server and is shown on ChoiceKindsActivity. Submitting posts to ADD_INVOICE
 * for a new invoice or UPDATA_INVOICE for a rejected one, after which the form turns read-only and
 * shows the under-review state.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.Kinds.Citykinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.Utils.ImageUtil;
import com.peltatix.ttc.widgets.Constant;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 录信息界面
 */
public class WriteMsgActivity extends BaseActivity implements View.OnClickListener {
    /**
     * car_choice and values_choice are the tappable rows for model and gift value; content is
     * hidden while loadPage waits for the server.
     */
    private RelativeLayout car_choice, values_choice, content;
    private TextView title, change_img, mstate, loser_remarks;        //修改信息  修改状态 失败原因
    private Bitmap head;//头像Bitmap
    /**
     * Crop output target chosen by cropPhoto; addData and updataInvoice delete it after a
     * successful upload.
     */
    private File file;
    private File imageFileThumb;
    private ProgressBar progressBar;
    private EditText cj_money, gf_money, send_money, care_kind_text;//成交金额 官方奖励 送车价  车型
    /**
     * Models from the last FIND_MODLES reply, rebuilt on each load and handed to the picker.
     */
    private List<Citykinds> datalist;
    private ImageView addPhoto;

    /**
     * Holds NUM under the key "NUM" so the numbered crop files keep counting across launches.
     */
    private SharedPreferences sp;//存储相片页面个数
    private LinearLayout state_ly;

    /**
     * Both are static, so their values outlive this Activity and carry into the next instance.
     * temp counts presses of the submit button in modify mode: 0 means the next press unlocks the
     * form, anything else submits. temp1 is set to 0 or 1 in onClick.
     */
    private static int temp = 0, temp1 = 0;//temp是修改
    /**
     * Model text shown in care_kind_text; onResume copies it into the field each time the screen
     * returns, and finish resets it to "" so the next opening starts blank.
     */
    public static String care_kind = "";//车型
    /**
     * iswirte is compared with "1" in initView and with "0" in onClick; any value other than "0"
     * sends the submit button down the modify path.
     */
    private String iswirte = "", b_id, o_id = "";//是否是已经写过的，1为写过
    /**
     * Brand name from the b_name extra, prefixed to the model only when updating.
     */
    private String m_pp;//品牌
    /**
     * Invoice id, set only when loadPage finds a rejected invoice (is_state "2"); updataInvoice
     * sends it back.
     */
    private String i_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_msg);
        initView();
    }

    private void initView() {

        // b_id selects which models to list, o_id the order, iswrite the mode; iswrite is
        // dereferenced directly, so the caller must always supply it.
        b_id = getIntent().getStringExtra("b_id");
        iswirte = getIntent().getStringExtra("iswrite");
        o_id = getIntent().getStringExtra("o_id");
        m_pp = getIntent().getStringExtra("b_name");

        sp = mContext.getSharedPreferences(
                Constant.XIANGCE, Context.MODE_PRIVATE);
        // NUM is static and public, reloaded from preferences on each create so cropPhoto
        // continues the numbering.
        NUM = sp.getInt("NUM", 0);
        car_choice = (RelativeLayout) findViewById(R.id.choice_care_ly);
        values_choice = (RelativeLayout) findViewById(R.id.send_money_ly);
        findViewById(R.id.actionbar_finish).setOnClickListener(this);
        car_choice.setOnClickListener(this);
        values_choice.setOnClickListener(this);
        loser_remarks = (TextView) findViewById(R.id.loser_remarks);
        send_money = (EditText) findViewById(R.id.send_money);
        care_kind_text = (EditText) findViewById(R.id.choice_care);
        // These two fields are not focusable, so they are filled only through the gift dialog and
        // the model picker.
        send_money.setFocusable(false);
        care_kind_text.setFocusable(false);
        care_kind_text.setText(WriteMsgActivity.care_kind);

        addPhoto = (ImageView) findViewById(R.id.addphoto);
        addPhoto.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        content = (RelativeLayout) findViewById(R.id.content);
        title = (TextView) findViewById(R.id.mtitle);
        change_img = (TextView) findViewById(R.id.change_img);
        cj_money = (EditText) findViewById(R.id.cjmoney);
        gf_money = (EditText) findViewById(R.id.officermoney);
        tijiao = (Button) findViewById(R.id.tijiao);
        mstate = (TextView) findViewById(R.id.mstate);
        state_ly = (LinearLayout) findViewById(R.id.state);
        tijiao.setOnClickListener(this);
        change_img.setOnClickListener(this);
        datalist = new ArrayList<>();
        // Mode "1" shows the stored invoice; otherwise the photo link invites the user to fill in
        // the invoice.
        if (iswirte.equals("1")) {
            loadPage();
        } else {
            change_img.setVisibility(View.VISIBLE);
            change_img.setText("点击填写发票");
        }
    }

    @Override
    public void finish() {
        // Clearing the static model here keeps one order's model from appearing on the next screen
        // opened.
        care_kind = "";
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and after returning from the model picker, so the field always
        // mirrors the static care_kind.
        care_kind_text.setText(care_kind);
    }

    private void loadPage() {
        // The spinner replaces the form until the reply arrives; both callbacks restore the form.
        progressBar.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.put("o_id", o_id);
        Post(Url.FIND_INVOICE, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                showShortToast("请求失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressBar.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                JSONObject object = JSON.parseObject(responseString);
                // Only code "0" fills the form; any other code leaves the fields as initView set
                // them.
                if (object.getString("code").equals("0")) {
                    Log.e("WriteMsgActivity", object.getJSONObject("res").getString("is_state"));
                    // is_state "1" means under review: submit is hidden and the inputs and pickers
                    // are made unclickable.
                    if (object.getJSONObject("res").getString("is_state").equals("1")) {
                        tijiao.setVisibility(View.GONE);
                        title.setText("查看发票信息");
                        change_img.setVisibility(View.GONE);
                        cj_money.setClickable(false);
                        gf_money.setClickable(false);
                        values_choice.setClickable(false);
                        car_choice.setClickable(false);
                        addPhoto.setClickable(false);
                        //填充图片
                        Glide.with(mContext).load(Url.IMG_HOST + object.getJSONObject("res").getString("i_img")).into(addPhoto);
                        state_ly.setVisibility(View.VISIBLE);
                        loser_remarks.setVisibility(View.GONE);
                        mstate.setText("审核中");
                    } else if (object.getJSONObject("res").getString("is_state").equals("2")) {
                        tijiao.setVisibility(View.VISIBLE);
                        tijiao.setText("修改发票信息");
                        title.setText("查看发票信息");
                        change_img.setVisibility(View.GONE);
                        values_choice.setClickable(false);
                        car_choice.setClickable(false);
                        addPhoto.setClickable(false);
                        //失败原因 loser_remarks
                        loser_remarks.setVisibility(View.VISIBLE);
                        loser_remarks.setText("" + object.getJSONObject("res").getString("remarks"));
                        //填充图片
                        Glide.with(mContext).load(Url.IMG_HOST + object.getJSONObject("res").getString("i_img")).into(addPhoto);
                        state_ly.setVisibility(View.VISIBLE);
                        mstate.setText(" 审核失败 需重新提交");
                        care_kind = object.getJSONObject("res").getString("models");
                        i_id = object.getJSONObject("res").getString("i_id");//此处是修改的
                        temp = 0;
                    }
                    // These run for every is_state, including values other than "1" and "2", which
                    // get the data but no state banner.
                    cj_money.setText(object.getJSONObject("res").getString("money"));
                    gf_money.setText(object.getJSONObject("res").getString("offer"));
                    care_kind_text.setText(object.getJSONObject("res").getString("models"));
                    send_money.setText(object.getJSONObject("res").getString("gifts"));
                    // img stays "" here, so an update leaves the stored photo in place unless a
                    // new one is cropped.
                    Glide.with(mContext).load(Url.IMG_HOST + object.getJSONObject("res").getString("i_img")).into(addPhoto);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_finish:
                finish();
                break;
            case R.id.tijiao:
                // Add mode needs all four text fields and a cropped photo in img; a missing photo
                // alone blocks submission.
                if (iswirte.equals("0")) {//添加
                    if (!cj_money.getText().toString().isEmpty() && !gf_money.getText().toString().isEmpty()
                            && !care_kind_text.getText().toString().isEmpty() && !send_money.getText().toString().isEmpty() && !img.isEmpty())
                        addData();
                    else
                        showShortToast("请把上述信息填写完整！");
                } else {//修改
                    // Two-step modify: the first press while temp is 0 switches the form to edit
                    // mode, and later presses submit. Because temp is static, only loadPage's
                    // rejected branch sets it back to 0.
                    if (temp == 0) {//提交修改按钮
                        temp = temp + 1;
                        tijiao.setText("提交审核");
                        title.setText("修改发票信息");
                        change_img.setVisibility(View.VISIBLE);
                        change_img.setText("点击更换发票");
                        cj_money.setClickable(true);
                        gf_money.setClickable(true);
                        values_choice.setClickable(true);
                        car_choice.setClickable(true);
                        addPhoto.setClickable(true);
                        state_ly.setVisibility(View.GONE);
                    } else {
                        //提交审核更新发票信息
                        updataInvoice();
                    }
                }
                break;
            // Fetches the models for b_id and opens the picker once they arrive.
            case R.id.choice_care_ly://选车类型
                temp1 = 0;
                loadModle();
                break;
            case R.id.send_money_ly:
                showChoiceMoneyDialog();
                break;
            // Both the photo and its link open the same source chooser.
            case R.id.addphoto:
            case R.id.change_img:
                temp1 = 1;
                showdianlog();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the edited invoice for the id loaded in loadPage.
     */
    private void updataInvoice() {
        final ProgressDialog dialog = new ProgressDialog(WriteMsgActivity.this);
        dialog.setMessage("正在提交...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams params = new RequestParams();
        params.put("i_id", i_id);
        params.put("money", cj_money.getText().toString());
        params.put("offer", gf_money.getText().toString());
        // Update joins brand and model with a hyphen, e.g. m_pp "A" and care_kind "B" give "A-B";
        // addData sends care_kind alone.
        params.put("models", m_pp + "-" + care_kind);//品牌
        params.put("gifts", send_money.getText().toString());

        // img is still "" when the user kept the old photo, so the i_img part is left out and only
        // the text fields change.
        if (!img.isEmpty()) {//照片不为空  是修改的刚上来 ， 没有修改照片
            InputStream stream1 = ImageUtil.getUploadImageStream(img, 1000);
            params.put("i_img", stream1, "image.png", "image.png");
        }
        Post(Url.UPDATA_INVOICE, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                showShortToast("提交失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dialog.dismiss();
                Log.e("WriteMsgActivity", responseString);
                JSONObject object = JSON.parseObject(responseString);
                if (object.getString("code").equals("0")) {
                    // file is null if no crop ran in this instance, so it is checked before use.
                    if (file != null) {
                        if (file.exists())
                            file.delete();
                    }
                    showShortToast(object.getString("reason"));
                    tijiao.setVisibility(View.GONE);
                    title.setText("查看发票信息");
                    change_img.setVisibility(View.GONE);
                    // Locks the form again in the under-review state, matching is_state "1".
                    cj_money.setFocusable(false);
                    gf_money.setFocusable(false);
                    values_choice.setClickable(false);
                    car_choice.setClickable(false);
                    addPhoto.setClickable(false);
                    state_ly.setVisibility(View.VISIBLE);
                    mstate.setText("审核中");
                } else {
                    showShortToast(object.getString("reason"));
                }
            }
        });
    }

    /**
     * 选择车型
     */
    private void loadModle() {
        // The modal dialog blocks further taps while the list loads.
        final ProgressDialog pd = new ProgressDialog(WriteMsgActivity.this);
        pd.setMessage("请稍后...");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        RequestParams params = new RequestParams();
        params.put("b_id", b_id);
        Post(Url.FIND_MODLES, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pd.dismiss();
                showShortToast("加载失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                pd.dismiss();
                JSONObject object = JSON.parseObject(responseString);
                if (object.getString("code").equals("0")) {
                    JSONArray array = object.getJSONArray("res");
                    // Clearing first keeps repeated taps from stacking duplicate models.
                    datalist.clear();
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject object1 = array.getJSONObject(i);
                        Citykinds citykinds = new Citykinds();
                        // Citykinds is reused for models: m_id and m_name go into its city fields
                        // and the initial letter into sortLetters.
                        citykinds.setCity_id(object1.getString("m_id"));
                        citykinds.setCity_name(object1.getString("m_name"));
                        citykinds.setSortLetters(object1.getString("initial"));
                        datalist.add(citykinds);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "选择车型");
                    bundle.putString("who", "9");
                    // datalist is an ArrayList, which is Serializable, so the cast lets the whole
                    // list travel in the Bundle together with the title and who "9".
                    bundle.putSerializable("kinds_list", (Serializable) datalist);
                    moveToNextPage(ChoiceKindsActivity.class, bundle);
                }
            }
        });
    }

    /**
     * img holds the path of the last cropped photo and stays "" until a crop finishes; both submit
     * paths test it to decide whether a photo exists.
     */
    private String coverFile, img = "";

    private void addData() {
        final ProgressDialog dialog = new ProgressDialog(WriteMsgActivity.this);
        dialog.setMessage("正在提交...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams params = new RequestParams();
        params.put("o_id", o_id);
        params.put("money", cj_money.getText().toString());
        params.put("offer", gf_money.getText().toString());
        // New invoices send the model without the brand prefix.
        params.put("models", care_kind);
        params.put("gifts", send_money.getText().toString());
        // img is non-empty here because onClick checks it before calling addData.
        InputStream stream = ImageUtil.getUploadImageStream(img, 1000);
        params.put("i_img", stream, "image.png", "image.png");
        Post(Url.ADD_INVOICE, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                showShortToast("提交失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dialog.dismiss();
                JSONObject object = JSON.parseObject(responseString);
                if (object.getString("code").equals("0")) {
                    // file is non-null here because img, required before addData, is set only
                    // after cropPhoto assigned file; the local crop is removed once uploaded.
                    if (file.exists())
                        file.delete();
                    showShortToast(object.getString("reason"));
                    tijiao.setVisibility(View.GONE);
                    title.setText("查看发票信息");
                    change_img.setVisibility(View.GONE);
                    cj_money.setFocusable(false);
                    gf_money.setFocusable(false);
                    values_choice.setClickable(false);
                    car_choice.setClickable(false);
                    addPhoto.setClickable(false);
                    loser_remarks.setVisibility(View.GONE);
                    state_ly.setVisibility(View.VISIBLE);
                    mstate.setText("审核中");
                } else {
                    showShortToast(object.getString("reason"));
                }
            }
        });
    }

    /**
     * 选择赠送金额
     */
    private void showChoiceMoneyDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.choice_money_dialog, null);
        WindowManager manager = this.getContext().getWindowManager();
        int mScreenHeight = manager.getDefaultDisplay().getHeight();
        final Dialog dialog = new Dialog(WriteMsgActivity.this, R.style.selectPushKind);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view, lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        Window dialogwindow = dialog.getWindow();
        // BOTTOM together with LEFT and RIGHT pins the sheet to the bottom edge across the full
        // width.
        dialogwindow.setGravity(Gravity.BOTTOM | Gravity.RIGHT | Gravity.LEFT);
        WindowManager.LayoutParams lp1 = dialogwindow.getAttributes();
        dialogwindow.setAttributes(lp1);
        dialog.show();
        TextView one = (TextView) view.findViewById(R.id.nothing);
        TextView two = (TextView) view.findViewById(R.id.two_in);
        TextView three = (TextView) view.findViewById(R.id.five_in);
        TextView four = (TextView) view.findViewById(R.id.ten_in);
        TextView five = (TextView) view.findViewById(R.id.ten_out);
        // Each option copies its own label into send_money, so the value sent is whatever text the
        // layout shows.
        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                send_money.setText(one.getText().toString());
            }
        });
        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                send_money.setText(two.getText().toString());
            }
        });
        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                send_money.setText(three.getText().toString());
            }
        });
        four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                send_money.setText(four.getText().toString());
            }
        });
        five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                send_money.setText(five.getText().toString());
            }
        });
        // Cancel closes without touching send_money.
        view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 选择相片
     */
    private void showdianlog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.msg_photo_dialog, null);
        WindowManager manager = this.getContext().getWindowManager();
        int mScreenHeight = manager.getDefaultDisplay().getHeight();
        final Dialog dialog = new Dialog(WriteMsgActivity.this, R.style.selectPushKind);
        // The sheet height is a quarter of the screen, e.g. 480 px on a 1920 px display.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, mScreenHeight / 4);
        dialog.setContentView(view, lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window dialogwindow = dialog.getWindow();
        dialogwindow.setGravity(Gravity.BOTTOM | Gravity.RIGHT | Gravity.LEFT);
        WindowManager.LayoutParams lp1 = dialogwindow.getAttributes();
        dialogwindow.setAttributes(lp1);
        dialog.show();
        view.findViewById(R.id.takephoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The camera writes the full picture to head.jpg on external storage;
                // onActivityResult opens that same path for cropping.
                Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent2.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), "head.jpg")));
                startActivityForResult(intent2, PHOTO);
            }
        });
        view.findViewById(R.id.xiangce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // A gallery pick returns the chosen image's Uri in the result data.
                Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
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
     * Counter suffix for crop files, persisted in preferences.
     */
    public static int NUM = 0;
    /**
     * Request codes for camera and gallery; the crop result uses 1, so all three stay distinct.
     */
    private final int PHOTO = 20001;
    public final int PICK_PHOTO = 20002;
    private Button tijiao; //提交

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving img and the shown photo as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO:
                    if (resultCode == RESULT_OK) {
                        // This local File named temp shadows the static counter temp, which is not
                        // changed here.
                        File temp = new File(Environment.getExternalStorageDirectory()
                                + "/" + "head" + ".jpg");
                        this.cropPhoto(Uri.fromFile(temp));
                    }
                    break;
                case PICK_PHOTO:
                    if (resultCode == RESULT_OK) {
                        this.cropPhoto(data.getData());
                    }
                    break;
                // The crop has finished: file, chosen in cropPhoto, now holds the picture; it
                // becomes img and is shown.
                case 1:
                    coverFile = file.getAbsolutePath();
                    Glide.with(mContext).load(coverFile).centerCrop().into(addPhoto);
                    img = coverFile;
                    // Deletes the crop two numbers back. Example: with NUM 3, cropPhoto writes
                    // image13 and raises NUM to 4, so this removes image12, the crop before it.
                    File temp = new File(Environment.getExternalStorageDirectory()
                            + "/" + "image1" + (NUM - 2) + "");
                    if (temp.exists()) {
                        temp.delete();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void cropPhoto(Uri uri) {
        // Uses the system crop action with scale on and return-data false, so the cropped picture
        // is written to EXTRA_OUTPUT instead of being returned in the Intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // The first crop goes to image1; once that exists, each further crop gets a numbered name
        // image1 plus NUM, and NUM is raised and committed so the next crop and later launches
        // pick a new name.
        String path = Environment.getExternalStorageDirectory() + File.separator + "image1";
        file = new File(path) ;
        if (file.exists()) {
            file = new File(Environment.getExternalStorageDirectory() + File.separator + "image1" + NUM);
            NUM++;
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("NUM", NUM);
            editor.commit();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            // Request code 1 routes the crop result to the matching case in onActivityResult.
            startActivityForResult(intent, 1);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, 1);
        }
    }

}
