/*
 * Fetches one user's avatar and name from the server and caches them in two preference files, both
 * keyed by the user's phone. The constructor runs the request at once, so creating an instance is
 * enough to trigger it. The reply is handled asynchronously, and a failed request only shows a
 * toast.
 */
package com.peltatix.ttc.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.widgets.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class PostUtil {
	/**
	 * This field is replaced by a new store in loaddata, and that store is attached to httpClient
	 * before the request is sent.
	 */
	public PersistentCookieStore cookieStore;
	RequestHandle requestHandle;
	private SharedPreferences sp, sp1, sp2;
	private Context context;
	private String username;
	/**
	 * Field initializers run before the constructor body, so the client already exists when
	 * loaddata uses it.
	 */
	public AsyncHttpClient httpClient = new AsyncHttpClient();
	/**
	 * The username and context must be assigned before loaddata runs, because it reads both.
	 */
	public PostUtil(String l_phone, Context context) {
		this.username  =l_phone;
		this.context = context;
		loaddata();
	}

	private void loaddata() {
		cookieStore = new PersistentCookieStore(context);
		sp = context.getSharedPreferences(Constant.LOGIN, Context.MODE_PRIVATE);
		sp1 = context.getSharedPreferences(Constant.CHAT_IMG, Context.MODE_PRIVATE);
		sp2 = context.getSharedPreferences(Constant.CHAT_TITLE, Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		// The token comes from the login preferences and is sent with the phone number.
		params.put("token", sp.getString("token", ""));
		params.put("user_phone",username);
		httpClient.setCookieStore(cookieStore);
		// The post returns immediately and its handle is kept in a field. Both callbacks run
		// later.
		requestHandle = httpClient.post(Url.FIND_USER, params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(context, "请求User失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.e("PostUtil", responseString);
						JSONObject jo_msg = JSON.parseObject(responseString);
						// Only a "0" code writes anything. Any other code leaves both caches
						// unchanged.
						if (jo_msg.getString("code").equals("0")) {
							SharedPreferences.Editor edit = sp1.edit();
							SharedPreferences.Editor edit1 = sp2.edit();							
							JSONArray resJsonArray = jo_msg
									.getJSONArray("res");
							// Only the first record in res is used, and any further entries are
							// ignored.
							JSONObject jsObject = resJsonArray.getJSONObject(0);
							// The avatar and the name go to two different preference files but
							// share the phone as their key. For example, the user_img for one
							// phone lands in the CHAT_IMG file under that phone.
							edit.putString(username,
									jsObject.getString("user_img"));
							// The commit call writes to storage synchronously and returns whether
							// the write succeeded. Here the result is ignored.
							edit.commit();
							edit1.putString(username,
									jsObject.getString("name"));
							edit1.commit();
						}
					}
				});
	}
	

}
