/*
 * Shows the user's invite code, a message and a server-supplied image, and shares an invite link
 * through the Umeng share library. initView binds the three click targets, decodes the app icon
 * once as the share thumbnail, and calls loadpage. loadpage uses the stored token to fetch the
 * share URL, code, message and image path. The share button opens a bottom dialog; each option
 * dismisses it and starts one ShareAction that reads the url field at that moment, so a share made
 * before loadpage succeeds carries an empty link. onActivityResult forwards results to UMShareAPI
 * so the library can complete flows that return through an activity result.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.R;
import com.peltatix.ttc.Utils.QRUtils;
import com.peltatix.ttc.widgets.Constant;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.apache.http.Header;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    private ImageView shareImg;
    private TextView invite_num;
    private SharedPreferences sp;
    /**
     * Stays "" until the invite request succeeds; every share method reads it when the user taps,
     * not when the dialog opens.
     */
    private String url = "";//进去分享
    private TextView msg;
    /**
     * Decoded from the app icon in initView and reused as the media for the QQ, WEIXIN and
     * WEIXIN_CIRCLE shares; the SMS share sends text only.
     */
    UMImage image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initView();
    }

    private void initView() {
        sp = mContext.getSharedPreferences(Constant.LOGIN, MODE_PRIVATE);
        findViewById(R.id.actionbar_finish).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.copy_num).setOnClickListener(this);
        invite_num = (TextView) findViewById(R.id.invite_num);
        shareImg = (ImageView) findViewById(R.id.share_img);
        msg = (TextView) findViewById(R.id.msg);
        // Built before loadpage so the thumbnail exists regardless of whether the network request
        // succeeds.
        image = new UMImage(this, BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_icon));
        loadpage();
    }

    private void loadpage() {
        RequestParams params = new RequestParams();
        params.put("token", sp.getString("token", ""));
        Post(Url.INVITE_CODE, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the code, message and image are left unset and url stays "", so later
                // shares go out without a link.
                showShortToast("获取邀请码失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSON.parseObject(responseString);
                Log.e("share", responseString);
                // A success response supplies shareUrl, invite_code, msg and microcode; any other
                // code only toasts "reason" and, unlike the search screen, keeps this activity
                // open.
                if (object.getString("code").equals("0")) {
                    url = object.getString("shareUrl");
                    invite_num.setText(object.getString("invite_code"));
                    msg.setText(object.getString("msg"));
                    // microcode is a path appended to Url.IMG_HOST; Glide loads it asynchronously
                    // and center-crops it into the share image view.
                    Glide.with(mContext).load(Url.IMG_HOST + object.getString("microcode")).centerCrop().into(shareImg);
                } else {
                    showShortToast(object.getString("reason"));
                }
            }
        });
    }

    private void createQr() {
        try {
            Bitmap bitmap = QRUtils.encodeToQRWidth("http://www.baidu.com/", 320);
            shareImg.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "生成二维码失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_finish:
                finish();
                break;
            case R.id.share:
                showSharedialog();
                break;
            case R.id.copy_num:
                // Copies whatever text the code view currently holds, so a tap before the invite
                // request succeeds copies that view's existing content rather than a server code.
                ClipboardManager manager = (ClipboardManager) (this.mContext.getSystemService(mContext.CLIPBOARD_SERVICE));
                manager.setText(invite_num.getText().toString());
                showShortToast("复制邀请码成功");
                break;
        }
    }

    //分享的dialog
    private void showSharedialog() {
        // Inflated with no parent because the dialog supplies the window; the content view gets
        // full width and wraps its height.
        View view = LayoutInflater.from(mContext).inflate(R.layout.share_dialog, null);
        WindowManager manager = getContext().getWindowManager();
        int height = manager.getDefaultDisplay().getHeight();
        final Dialog dialog = new Dialog(this, R.style.selectPushKind);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Touching outside the dialog does not close it, but the back key does because it is
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        Window dialogwindow = dialog.getWindow();
        // Gravity pins the dialog window to the bottom of the screen and stretches it
        // horizontally, giving a bottom-sheet look.
        dialogwindow.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        WindowManager.LayoutParams lp = dialogwindow.getAttributes();
        dialogwindow.setAttributes(lp);
        dialog.show();
        // The listeners are attached after show(); this works because clicks can only arrive once
        // the dialog is on screen. Every option dismisses the dialog before starting its share.
        view.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareQQ();
            }
        });
        view.findViewById(R.id.share_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareWx();
            }
        });
        view.findViewById(R.id.share_pyq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareFrendCircl();
            }
        });
        view.findViewById(R.id.share_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareSms();
            }
        });
        view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * All three callbacks are empty, so success, error and cancel of a share produce no feedback
     * on this screen.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    private void shareSms() {
        // The SMS body is a fixed phrase with the url concatenated directly after it; no title or
        // image is attached.
        new ShareAction(this).setPlatform(SHARE_MEDIA.SMS)
                .setCallback(umShareListener)
                .withText("团团车，你值得拥有" + url)
                .share();
    }

    private void shareFrendCircl() {
        // The WEIXIN_CIRCLE share sends a title, text, the icon image and url as the target link;
        // the QQ and WEIXIN methods below build the same content for their own platforms.
        new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(umShareListener)
                .withText("你值得拥有")
                .withTitle("团团车")
                .withMedia(image)
                .withTargetUrl(url)
                .share();
    }

    private void shareWx() {
        new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(umShareListener)
                .withText("你值得拥有")
                .withTitle("团团车")
                .withMedia(image)
                .withTargetUrl(url)
                .share();
    }

    private void shareQQ() {
        new ShareAction(this).setPlatform(SHARE_MEDIA.QQ)
                .setCallback(umShareListener)
                .withText("你值得拥有")
                .withTitle("团团车")
                .withMedia(image)
                .withTargetUrl(url)
                .share();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share library needs this forwarded result to finish shares that return through
        // onActivityResult; the super call runs first.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
