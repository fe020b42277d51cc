/*
 * Shows the detail of one recommended sales opportunity, identified by the o_id intent extra, and
 * drives the follow-up actions on it. loadpage posts o_id and the stored token to the detail
 * endpoint, and loadData fills the views from the "opportunity", "recommended", "consultant" and
 * "state" parts of the reply. loadData also sets the fields mstate, iswrite, goWhere, iscall,
 * mO_id and chancestate, which onClick reads later to pick a screen or a request, so taps that use
 * them depend on a load having finished. confirmOrder and postCall are further requests that
 * change that state and refresh the page.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.Kinds.ChancestataKinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.receiver.MyReceiver;
import com.peltatix.ttc.widgets.Constant;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GetchancedetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * sp holds the login data and supplies the token sent with requests; sp1 and sp2 map a
	 * recommender's phone to their chat image and chat title, and are written just before the chat
	 * screen opens.
	 */
	private SharedPreferences sp, sp1, sp2;
	private RelativeLayout zt_detail, btm_ly;
	private Button tijao;
	private TextView contact_p;
	private LinearLayout isshow_salepeople, ishow_msg, ishow_jiangjie, btm_one, ishow_tkjifen, ishow_tkmoney;
	private ImageView grade, callphone;
	private TextView mName, mPhone, mState, thpeople, now_state, now_time, now_where, w_pp, w_car, w_cc, some_msg,
			tjpeople, sh_pp, xs_people_name, xs_sh_pp, jifem, xianjin, thank_money, thank_jifen, liuyan,otherMsg,tuijian_agin;
	private List<ChancestataKinds> datalist;
	private String o_id;
	/**
	 * When 1, tapping tuijianagin opens ThankpeopleActivity; any other value opens
	 * TuijianChanceActivity, but only once iscall is "0".
	 */
	private int goWhere = 0;
	/**
	 * Chooses what a tap on mState does: 0 confirms the order, 1 opens the invoice form and 2
	 * opens the deal confirmation screen.
	 */
	private int mstate = 0;
	private String mO_id;
	private ProgressBar progressBar;
	private ScrollView scrollView;
	/**
	 * Set to 1 when both reward amounts are "0" and is_valid is neither "3" nor "2"; the gratitude
	 * block in loadData then leaves the bottom buttons as the reward block set them.
	 */
	private int temp = 0;
	/**
	 * phone is the full customer number used for dialing and passed to other screens; phone1 is
	 * the masked copy shown on screen and in the call dialog.
	 */
	private String phone;
	private String phone1;
	/**
	 * 0 when the server reports no invoice yet (is_invoice "0") and 1 otherwise; it is passed to
	 * WriteMsgActivity as the "iswrite" extra.
	 */
	private int iswrite = 0;
	private String b_id = "";
	private String m_pp = "";
	private String name;
	private View fgx;
	private String user_phone = "";
	private String user_name = "";
	private String user_img = "";
	/**
	 * The string "0" is what unlocks confirming the order and re-recommending; it comes from the
	 * server's is_call and is also set to "0" locally after postCall succeeds.
	 */
	public String iscall = "";
	private String is_valid = "-1";
	/**
	 * Copy of the server's platform_complete; "2" switches the invalid-state text to the
	 * platform-completed message and makes the detail screen receive chance_state "1".
	 */
	private String chancestate ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getchancedetail);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads with the spinner each time the activity comes to the foreground, including on
		// return from the screens opened in onClick, so their changes show here.
		loadpage(0);
	}
	private void initView() {
		sp = mContext.getSharedPreferences(Constant.LOGIN, MODE_PRIVATE);
		sp1 = mContext.getSharedPreferences(Constant.CHAT_IMG, MODE_PRIVATE);
		sp2 = mContext.getSharedPreferences(Constant.CHAT_TITLE, MODE_PRIVATE);
		// o_id is only the request key; the values passed on to later actions come from mO_id,
		// which loadData takes from the response.
		o_id = getIntent().getStringExtra("o_id");
		zt_detail = (RelativeLayout) findViewById(R.id.detaizt);
		zt_detail.setOnClickListener(this);
		findViewById(R.id.actionbar_finish).setOnClickListener(this);
		callphone = (ImageView) findViewById(R.id.callphone);
		callphone.setOnClickListener(this);
		isshow_salepeople = (LinearLayout) findViewById(R.id.isshowxsgw);
		ishow_jiangjie = (LinearLayout) findViewById(R.id.jiangli);
		ishow_msg = (LinearLayout) findViewById(R.id.hdmsg);
		now_state = (TextView) findViewById(R.id.now_stata);
		now_time = (TextView) findViewById(R.id.now_time);
		grade = (ImageView) findViewById(R.id.my_grade_rank);
		mName = (TextView) findViewById(R.id.kehuname);
		mPhone = (TextView) findViewById(R.id.phoneNum);
		thpeople = (TextView) findViewById(R.id.tonghangname);
		now_where = (TextView) findViewById(R.id.changzhulocation);
		w_pp = (TextView) findViewById(R.id.yxpp);
		w_car = (TextView) findViewById(R.id.yxcx);
		w_cc = (TextView) findViewById(R.id.yxcc);
		some_msg = (TextView) findViewById(R.id.beizhu);
		tjpeople = (TextView) findViewById(R.id.tuijianren);
		sh_pp = (TextView) findViewById(R.id.suoshupinpai);
		xs_people_name = (TextView) findViewById(R.id.xsgw);
		xs_sh_pp = (TextView) findViewById(R.id.sspp);
		jifem = (TextView) findViewById(R.id.jifen);
		xianjin = (TextView) findViewById(R.id.xianjin);
		thank_money = (TextView) findViewById(R.id.gxf);
		thank_jifen = (TextView) findViewById(R.id.gxjifen);
		liuyan = (TextView) findViewById(R.id.liuyan);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		tijao = (Button) findViewById(R.id.btmtwo);
		ishow_tkjifen = (LinearLayout) findViewById(R.id.ishow_tkjifen);
		ishow_tkmoney = (LinearLayout) findViewById(R.id.isshow_tkmoney);
		mState = (TextView) findViewById(R.id.youstate);
		mState.setOnClickListener(this);
		fgx = findViewById(R.id.fgx);
		tuijian_agin = (TextView) findViewById(R.id.tuijianagin);
		tuijian_agin.setOnClickListener(this);
		contact_p = (TextView) findViewById(R.id.contactTJ);
		contact_p.setOnClickListener(this);
		btm_one = (LinearLayout) findViewById(R.id.btmone);
		btm_ly = (RelativeLayout) findViewById(R.id.btm_ly);
		tijao.setOnClickListener(this);
		otherMsg = (TextView) findViewById(R.id.othermsg);
		otherMsg.setOnClickListener(this);
		datalist = new ArrayList<>();
		// Creates datalist before this first load because loadData clears it and fills it again.
		loadpage(0);
	}

	/**
	 * code 0 hides the content behind the progress bar before the request; any other code, such as
	 * the 1 used after confirmOrder, refreshes while the old content stays visible. Both callbacks
	 * show the content again, even when the request fails.
	 */
	private void loadpage(final int code) {
		if (code == 0) {
			progressBar.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			zt_detail.setVisibility(View.GONE);
			fgx.setVisibility(View.GONE);
			mState.setVisibility(View.GONE);
			btm_ly.setVisibility(View.GONE);
		}
		RequestParams params = new RequestParams();
		params.put("o_id", o_id);
		params.put("token", sp.getString("token", ""));
		Post(Url.TUIJIAN_DETAIL, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						progressBar.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);
						btm_ly.setVisibility(View.VISIBLE);
						zt_detail.setVisibility(View.VISIBLE);
						fgx.setVisibility(View.VISIBLE);
						mState.setVisibility(View.VISIBLE);
						Log.e("GetchancedetailActivity", responseString);
						JSONObject object = JSON.parseObject(responseString);
						// Response code "0" is success; "1" shows the reason and closes the
						// activity; any other code shows the reason and keeps the current content.
						if (object.getString("code").equals("0")) {
							loadData(object);
						} else if (object.getString("code").equals("1")) {
							showShortToast(object.getString("reason"));
							finish();
						} else {
							showShortToast(object.getString("reason"));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						progressBar.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);
						btm_ly.setVisibility(View.VISIBLE);
						zt_detail.setVisibility(View.VISIBLE);
						fgx.setVisibility(View.VISIBLE);
						mState.setVisibility(View.VISIBLE);
						// On a network failure the views stay as they were, so the user sees the
						// previous data or empty views with a toast.
						showShortToast("请求失败！");
					}
				});

	}

	/**
	 * Fills the screen from a successful reply. It first sets mState and mstate from status, then
	 * decides the bottom bar in three passes: the reward block, then the gratitude block, then an
	 * is_valid "2" override. A later pass wins where they disagree.
	 */
	private void loadData(JSONObject object) {
		datalist.clear();
		// The "state" array becomes the status history, handed whole to ChanceStateActivity when
		// the status row is tapped.
		datalist.addAll(JSON.parseArray(object.getString("state"), ChancestataKinds.class));
		now_state.setText(object.getJSONObject("opportunity").getString("status"));
		mO_id = object.getJSONObject("opportunity").getString("o_id");
		b_id = object.getJSONObject("opportunity").getString("b_id");
		chancestate = object.getJSONObject("opportunity").getString("platform_complete");
		// Shows the date of the first history entry whose o_status equals the current status; if
		// none matches, now_time keeps its previous text.
		for (int i = 0; i < datalist.size(); i++) {
			if (datalist.get(i).getO_status().equals(object.getJSONObject("opportunity").getString("status"))) {
				now_time.setText(datalist.get(i).getS_date());
				break;
			}
		}
		// "提交完成" and "好友同意" both lead to mstate 0 (confirm order) unless is_valid is "2"; in that
		// case mstate keeps its earlier value and the text says the chance is void or
		// platform-completed. A status outside the four handled here leaves mState and mstate
		// unchanged.
		if (object.getJSONObject("opportunity").getString("status").equals("提交完成")) {
			if(object.getJSONObject("opportunity").getString("is_valid").equals("2")){
				mState.setText("该机会已失效");
			}else{
				mstate = 0;
				mState.setText("点击确认定车");
			}
		} else if (object.getJSONObject("opportunity").getString("status").equals("好友同意")) {
			if(object.getJSONObject("opportunity").getString("is_valid").equals("2")){
				if(chancestate.equals("2")){
					mState.setText("该机会已被平台完成");
				}else{
					mState.setText("该机会已失效");
				}
			}else{
				mstate = 0;
				mState.setText("点击确认订车");
			}
			
		} else if (object.getJSONObject("opportunity").getString("status").equals("好友订车")) {
			mstate = 1;
			// is_invoice "0" means no invoice yet, so the label invites filling it in and iswrite
			// 0 opens the form for writing; any other value opens it for viewing.
			if (object.getJSONObject("opportunity").getString("is_invoice").equals("0")) {
				mState.setText("填写发票信息");
				tijao.setVisibility(View.VISIBLE);
				btm_one.setVisibility(View.GONE);
				iswrite = 0;
			} else {
				iswrite = 1;
				tijao.setVisibility(View.VISIBLE);
				btm_one.setVisibility(View.GONE);
				mState.setText("查看发票信息");
			}
		} else if (object.getJSONObject("opportunity").getString("status").equals("好友成交")) {
			mstate = 2;
			mState.setText("查看成交信息");
		}
		w_cc.setText(object.getJSONObject("opportunity").getString("company"));
		iscall = object.getJSONObject("opportunity").getString("is_call");
		// Only grades H, A and B change the badge; any other grade keeps the image the layout or
		// an earlier load set.
		if (object.getJSONObject("opportunity").getString("grade").equals("H")) {
			grade.setImageResource(R.mipmap.icon_zt);
		} else if (object.getJSONObject("opportunity").getString("grade").equals("A")) {
			grade.setImageResource(R.mipmap.icon_a);
		} else if (object.getJSONObject("opportunity").getString("grade").equals("B")) {
			grade.setImageResource(R.mipmap.icon_b);
		}
		mName.setText(object.getJSONObject("opportunity").getString("customer_name"));
		name = object.getJSONObject("opportunity").getString("customer_name");
		mPhone.setText(object.getJSONObject("opportunity").getString("customer_phone"));
		phone = object.getJSONObject("opportunity").getString("customer_phone");
		// Masks the four characters at indexes 3 to 6. For example, 12345678901 becomes
		// 123****8901. The number needs at least 7 characters for all four to be masked.
		StringBuffer buffer = new StringBuffer(phone);
		buffer.replace(3, 4, "*");
		buffer.replace(4, 5, "*");
		buffer.replace(5, 6, "*");
		buffer.replace(6, 7, "*");
		phone1 = buffer.toString();
		mPhone.setText(buffer.toString());
		thpeople.setText(object.getJSONObject("opportunity").getString("peer_name"));
		now_where.setText(object.getJSONObject("opportunity").getString("county"));
		w_pp.setText(object.getJSONObject("opportunity").getString("b_name"));
		m_pp = object.getJSONObject("opportunity").getString("b_name");
		w_car.setText(object.getJSONObject("opportunity").getString("models"));
		some_msg.setText(object.getJSONObject("opportunity").getString("remarks"));
		// State "0" shows the recommender's real name; any other state shows a placeholder label.
		// The phone, name and image used for chat are stored in both cases.
		if (object.getJSONObject("recommended").getString("state").equals("0")) {
			user_phone = object.getJSONObject("recommended").getString("user_phone");
			user_name = object.getJSONObject("recommended").getString("name");
			user_img = object.getJSONObject("recommended").getString("user_img");
			tjpeople.setText(object.getJSONObject("recommended").getString("name"));
			sh_pp.setText(object.getJSONObject("recommended").getString("brand"));
		} else {
			user_phone = object.getJSONObject("recommended").getString("user_phone");
			user_name = object.getJSONObject("recommended").getString("name");
			user_img = object.getJSONObject("recommended").getString("user_img");
			tjpeople.setText("示例平台用户");
			sh_pp.setText(object.getJSONObject("recommended").getString("brand"));
		}
		// Only the first consultant entry is shown; an empty array hides the whole consultant
		// section.
		JSONArray array = object.getJSONArray("consultant");
		if (array.size()<1) {
			isshow_salepeople.setVisibility(View.GONE);
		} else {
			JSONObject jsonObject = array.getJSONObject(0);
			if (jsonObject.getString("state").equals("0")) {
				xs_people_name.setText(jsonObject.getString("name"));
				xs_sh_pp.setText(jsonObject.getString("brand"));
			} else {
				xs_people_name.setText("示例平台用户");
				xs_sh_pp.setText(jsonObject.getString("brand"));
			}
		}
		// Example: integral "0", balance "0", is_valid "1", status not "好友订车". This pass shows
		// btm_one, hides tijao, and sets goWhere 0 and temp 1. The gratitude pass then skips the
		// buttons because temp is 1, and no override runs, so tuijianagin leads to
		// TuijianChanceActivity.
		if (object.getJSONObject("opportunity").getString("integral").equals("0")
				&& object.getJSONObject("opportunity").getString("balance").equals("0")) {
			// is_valid "3" turns tuijianagin into the thank-the-recommender action by setting
			// goWhere to 1.
			if(object.getJSONObject("opportunity").getString("is_valid").equals("3")){
				btm_one.setVisibility(View.VISIBLE);
				tijao.setVisibility(View.GONE);
				tuijian_agin.setText("感谢推荐人");
				goWhere = 1;
			}else if(object.getJSONObject("opportunity").getString("is_valid").equals("2")){
				btm_one.setVisibility(View.GONE);
				tijao.setVisibility(View.VISIBLE);
			}else{
				if(object.getJSONObject("opportunity").getString("status").equals("好友订车")){
					ishow_jiangjie.setVisibility(View.GONE);
					btm_one.setVisibility(View.GONE);
					tijao.setVisibility(View.VISIBLE);
					goWhere = 0;
					temp = 1;
				}else{
					ishow_jiangjie.setVisibility(View.GONE);
					btm_one.setVisibility(View.VISIBLE);
					tijao.setVisibility(View.GONE);
					goWhere = 0;
					temp = 1;
				}
			}
		} else {
			// Any non-zero reward shows the reward section with both amounts prefixed by "+", for
			// example "+20" and "+0".
			ishow_jiangjie.setVisibility(View.VISIBLE);
			if(object.getJSONObject("opportunity").getString("is_valid").equals("3")){
				btm_one.setVisibility(View.VISIBLE);
				tijao.setVisibility(View.GONE);
				tuijian_agin.setText("感谢推荐人");
				goWhere = 1;
			}
			jifem.setText("+" + object.getJSONObject("opportunity").getString("integral"));
			xianjin.setText("+" + object.getJSONObject("opportunity").getString("balance"));
		}
		// With no gratitude given, the message section is hidden. If the reward block did not
		// already decide the buttons (temp not 1), a non-void chance offers the thank action.
		if (object.getJSONObject("opportunity").getString("gratitude_integral").equals("0")
				&& object.getJSONObject("opportunity").getString("gratitude_balance").equals("0")) {
			ishow_msg.setVisibility(View.GONE);
			if (temp != 1) {
				if(object.getJSONObject("opportunity").getString("is_valid").equals("2")){
					btm_one.setVisibility(View.GONE);
					tijao.setVisibility(View.VISIBLE);
				}else{
					btm_one.setVisibility(View.VISIBLE);
					tijao.setVisibility(View.GONE);
					tuijian_agin.setText("感谢推荐人");
					goWhere = 1;
				}
			}
		} else {
			// With any gratitude amount the message section is shown, the chat button replaces
			// btm_one, and a zero amount hides its own row. For example, gratitude_balance "0"
			// hides the money row and shows the points followed by the points suffix.
			ishow_msg.setVisibility(View.VISIBLE);
			btm_one.setVisibility(View.GONE);
			tijao.setVisibility(View.VISIBLE);
			if (object.getJSONObject("opportunity").getString("gratitude_integral").equals("0")) {
				ishow_tkjifen.setVisibility(View.GONE);
				thank_money.setText("¥" + object.getJSONObject("opportunity").getString("gratitude_balance"));
				liuyan.setText(object.getJSONObject("opportunity").getString("thanking"));
			} else if (object.getJSONObject("opportunity").getString("gratitude_balance").equals("0")) {
				ishow_tkmoney.setVisibility(View.GONE);
				thank_jifen.setText(object.getJSONObject("opportunity").getString("gratitude_integral") + "分");
				liuyan.setText(object.getJSONObject("opportunity").getString("thanking"));
			} else {
				thank_money.setText("¥" + object.getJSONObject("opportunity").getString("gratitude_balance"));
				thank_jifen.setText(object.getJSONObject("opportunity").getString("gratitude_integral") + "分");
				liuyan.setText(object.getJSONObject("opportunity").getString("thanking"));
			}
		}
		// A void chance (is_valid "2") always ends with only the chat button usable; mState and
		// the call icon stop responding to taps whatever the earlier branches set.
		if(object.getJSONObject("opportunity").getString("is_valid").equals("2")){
			btm_one.setVisibility(View.GONE);
			tijao.setVisibility(View.VISIBLE);
			tijao.setClickable(true);
			mState.setClickable(false);
			callphone.setClickable(false);
			if(chancestate.equals("2")){
				mState.setText("该机会已被平台完成");
			}else{
				mState.setText("该机会已失效");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_finish:
			finish();
			break;
		// The cast works because datalist is an ArrayList, which is Serializable; if the list is
		// empty, the next screen gets an empty history.
		case R.id.detaizt:
			Bundle bundle = new Bundle();
			bundle.putSerializable("datalist", (Serializable) datalist);
			if(chancestate.equals("2")){
				bundle.putString("chance_state","1");
			}else{
				bundle.putString("chance_state","0");
			}
			moveToNextPage(ChanceStateActivity.class, bundle);
			break;
		case R.id.callphone:
			callphonDialog();
			break;
		case R.id.othermsg:
			Bundle bundl4 = new Bundle();
			bundl4.putString("o_id", mO_id);
			bundl4.putString("phone", phone);
			moveToNextPage(OtherMsgActivity.class, bundl4);
			break;
		// The action depends on the mstate set by loadData or confirmOrder; mstate 0 needs iscall
		// "0", meaning the call to the customer has been recorded first.
		case R.id.youstate:
			if (mstate == 2) {
				Bundle bundle3 = new Bundle();
				bundle3.putString("o_id", mO_id);
				bundle3.putString("phone", phone);
				moveToNextPage(SalesconfirmationActivity.class, bundle3);
			} else if (mstate == 1) {
				Bundle bundle2 = new Bundle();
				bundle2.putString("o_id", mO_id);
				if (iswrite == 0) {
					bundle2.putString("iswrite", "0");
				} else {
					bundle2.putString("iswrite", "1");
				}
				bundle2.putString("b_id", b_id);
				bundle2.putString("b_name", m_pp);
				moveToNextPage(WriteMsgActivity.class, bundle2);
			} else if (mstate == 0) {
				if(iscall.equals("0")){
					confirmOrder();
				}else{
					showShortToast("请您先与好友取得联系");
				}
			}

			break;
		// Both the contact text and the bottom chat button open the chat with the recommender.
		// commit() writes the image and title under the recommender's phone before ChatActivity
		// starts, so that screen can read them.
		case R.id.contactTJ:
		case R.id.btmtwo:
			Intent intent = new Intent(GetchancedetailActivity.this, ChatActivity.class);
			Editor editor = sp1.edit();
			Editor editor1 = sp2.edit();
			intent.putExtra("userId", user_phone);
			intent.putExtra("title", user_name);
			editor.putString(user_phone, user_img);
			editor.commit();
			editor1.putString(user_phone, user_name);
			editor1.commit();
			startActivity(intent);
			break;
		// The re-recommend branch sends the o_id from the intent, while the thank branch sends the
		// mO_id from the server reply.
		case R.id.tuijianagin:
			if(goWhere == 1){
				Bundle bundle1 = new Bundle();
				bundle1.putString("o_id", mO_id);
				moveToNextPage(ThankpeopleActivity.class, bundle1);
			}else{
				if(iscall.equals("0")){
					Bundle bundle2 = new Bundle();
					bundle2.putString("temp", "1");
					bundle2.putString("name", name);
					bundle2.putString("phone", phone);
					bundle2.putString("o_id", o_id);
					moveToNextPage(TuijianChanceActivity.class, bundle2);
				}else{
					showShortToast("请您先与好友取得联系");
				}
				
			}
			break;
		}
	}

	/**
	 * Sends the order confirmation for mO_id with a dialog the user cannot dismiss. On success it
	 * moves the screen to the invoice step at once, reloads in the background with code 1, and
	 * shows the follow-up dialog; on failure or an error code, the state stays as it was.
	 */
	private void confirmOrder() {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在提交信息...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("o_id", mO_id);
		Post(Url.CONFIRM_ORDER, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						dialog.dismiss();
						JSONObject object = JSON.parseObject(responseString);
						if (object.getString("code").equals("0")) {
							mstate = 1;
							mState.setText("填写发票信息");
							tijao.setVisibility(View.VISIBLE);
							btm_one.setVisibility(View.GONE);
							loadpage(1);
							showquery();
						} else {
							showShortToast(object.getString("reason"));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						dialog.dismiss();
						showShortToast("提交失败！");
					}
				});
	}
 
	/**
	 * Shows a centred dialog from the qurey_car_dialog layout; only its cancel view closes it,
	 * apart from the back key, because outside touches are ignored.
	 */
	private void showquery() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.qurey_car_dialog, null);

		// 获取屏幕高度
		WindowManager manager = getContext().getWindowManager();
		manager.getDefaultDisplay().getHeight();

		final Dialog dialog = new Dialog(GetchancedetailActivity.this, R.style.selectPushKind);
		LayoutParams params = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(params);
		dialog.setContentView(view, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		Window dialogwindow = dialog.getWindow();
		dialogwindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogwindow.getAttributes();
		dialogwindow.setAttributes(lp);
		dialog.show();

		view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Dims the activity window to 0.8 alpha while the call dialog is open. The dismiss listener
	 * restores full alpha on every way the dialog closes, including the back key, since the dialog
	 * is cancelable.
	 */
	private void callphonDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.call_phone_dialog, null);

		final LayoutParams params = mContext.getWindow().getAttributes();
		params.alpha = 0.8f;
		mContext.getWindow().setAttributes(params);
		final Dialog dialog = new Dialog(mContext, R.style.selectPushKind);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface d) {
				params.alpha = 1f;
				mContext.getWindow().setAttributes(params);
			}
		});
		dialog.setContentView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();

		LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		dialog.show();

		TextView showphoneN = (TextView) view.findViewById(R.id.phoneNum);
		// Only the masked number is shown; the full one stays in phone for dialing.
		showphoneN.setText(phone1);
		TextView callPhone = (TextView) view.findViewById(R.id.callphone);
		TextView loginout = (TextView) view.findViewById(R.id.loginout_finish);
		TextPaint tp = callPhone.getPaint();
		tp.setFakeBoldText(true);
		TextPaint tp1 = loginout.getPaint();
		tp1.setFakeBoldText(true);
		view.findViewById(R.id.loginout_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		loginout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The phone-state receiver is registered before dialing so that it sees the call
				// that follows.
				registerMyreceiver();
				// In mstate 0 the call is first reported to the server, and postCall dials only
				// after a success; in later states it dials directly.
				if (mstate == 0) {

					postCall(phone);
				} else {
					Intent intent5 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
					// Without the CALL_PHONE permission nothing is dialed
					if (ActivityCompat.checkSelfPermission(GetchancedetailActivity.this,
							Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						return;
					}
					startActivity(intent5);
				}
			}
		});

	}

	/**
	 * Listens for phone-state changes and outgoing calls, and gives the receiver the opportunity
	 * id, token and context it needs for its own handling.
	 */
	private void registerMyreceiver() {

		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

		intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);

		MyReceiver receiver = new MyReceiver(mO_id, sp.getString("token", ""), mContext);

		registerReceiver(receiver, intentFilter);

	}

	/**
	 * Reports the call for mO_id with the token. On response code "0" it sets iscall to "0"
	 * locally, which unlocks confirming and re-recommending without a reload, and then dials
	 * phoneNum. A null or non-"0" response closes the dialog and does nothing more.
	 */
	private void postCall(final String phoneNum) {

		final ProgressDialog dialog = new ProgressDialog(GetchancedetailActivity.this);
		dialog.setMessage("正在请求...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("token", sp.getString("token", ""));
		params.put("o_id", mO_id);
		Post(Url.CALL_PHONE, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						dialog.dismiss();
						JSONObject object = JSON.parseObject(responseString);
						if (object != null && "0".equals(object.getString("code"))) {
							iscall = "0";
							Intent intent5 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
							// Without the CALL_PHONE permission nothing is dialed
							if (ActivityCompat.checkSelfPermission(GetchancedetailActivity.this,
									Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
								return;
							}
							startActivity(intent5);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						dialog.dismiss();
						showShortToast("请求失败，请检查网络连接！");
					}
				});

	}

}
