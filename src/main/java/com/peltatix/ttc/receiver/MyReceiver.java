/*
 * Reports the end of a phone call to the server for one o_id and token. Any broadcast other than a
 * new outgoing call installs a single PhoneStateListener, which records clock times when the call
 * goes off-hook and again when it returns to idle. On the first idle state it calls load and then
 * unregisters itself. load waits one second, then posts the token and o_id to the call endpoint
 * through a client shared by all instances. If that post fails while no network is connected, the
 * o_id is saved in the IS_CALL preferences.
 */
package com.peltatix.ttc.receiver;

import com.peltatix.ttc.Utils.Url;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.widgets.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Calendar;

import org.apache.http.Header;

public class MyReceiver extends BroadcastReceiver {
	private String o_id, token;
	private Context context;

	/**
	 * 0 until load runs, then 1, so each receiver instance sends at most one report.
	 */
	private int loaded = 0;

	/**
	 * Each instance is tied to one o_id and token, which are the only values sent in the report.
	 */
	public MyReceiver(String o_id, String token, Context context) {
		super();
		this.o_id = o_id;
		this.token = token;
		this.context = context;
	}

	private int start_h, start_m, start_s;
	private int end_h, end_m, end_s;

	/**
	 * Static, so the cookie store and HTTP client are shared by every instance; load sets whatever
	 * cookieStore holds on the client before each request.
	 */
	public static PersistentCookieStore cookieStore;
	public static AsyncHttpClient httpClient = new AsyncHttpClient();
    RequestHandle requestHandle;
	private PhoneStateListener listener;



	@Override
	public void onReceive(final Context context, Intent intent) {
// 如果是去电（拨出）
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
		} else if (listener == null) {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The listener is stored in the field as it is registered, so the null check above
			// sees it on the next broadcast.
			tm.listen(listener = new PhoneStateListener() {

				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					super.onCallStateChanged(state, incomingNumber);
					switch (state) {
						case TelephonyManager.CALL_STATE_RINGING:
							System.out.println("响铃:来电号码" + incomingNumber);
							break;
						case TelephonyManager.CALL_STATE_OFFHOOK:
							System.out.println("接听");
							Calendar calendar = Calendar.getInstance();
							// Start time of day as hour, minute and second, taken when the call is
							// answered or placed.
							start_h = calendar.get(Calendar.HOUR_OF_DAY);
							start_m = calendar.get(Calendar.MINUTE);
							start_s = calendar.get(Calendar.SECOND);
							break;
						case TelephonyManager.CALL_STATE_IDLE:
							System.out.println("挂断");
							Calendar calendar1 = Calendar.getInstance();
							end_h = calendar1.get(Calendar.HOUR_OF_DAY);
							end_m = calendar1.get(Calendar.MINUTE);
							end_s = calendar1.get(Calendar.SECOND);
							 if (loaded==0){
								 load(context);
								 // Passing this with LISTEN_NONE removes the same listener, so
								 // later call states trigger nothing.
								 tm.listen(this, PhoneStateListener.LISTEN_NONE);
							 }
							break;

						default:
							break;
					}
				}
			}, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
        private void load(final Context context) {
            loaded = 1;
            // Sets the shared cookie store first, so the delayed post below sends its cookies.
            httpClient.setCookieStore(cookieStore);
    // The Handler binds to the looper of the thread running load, and the post is sent after 1000
    // ms.
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            RequestParams params=new RequestParams();
            params.put("token",token);
            params.put("o_id",o_id);

            requestHandle=httpClient.post(Url.CALL_PHONE, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    boolean connected = false;
                    // 检测当前手机是否联网
                    ConnectivityManager conManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Counts the device as online if any listed network is CONNECTED; in that case
                    // the failure is only logged.
                    if (conManager != null) {
                        NetworkInfo[] infos = conManager.getAllNetworkInfo();
                        if (infos != null) {

                            for (int m = 0; m < infos.length; m++) {
                                if (infos[m].getState() == NetworkInfo.State.CONNECTED) {

                                    connected = true;
                                    Log.e("请求失败","-1-1-");
                                    break;
                                }
                            }

                        }
                    }
                    if (!connected) {
                        Log.e("请检查网络连接","-1-1-");
                        // With no connection, the o_id is written as both key and value, so
                        // repeated failures for one order leave a single entry.
                        SharedPreferences sp= context.getSharedPreferences(Constant.IS_CALL, Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit=sp.edit();
                        edit.putString(o_id, o_id);
                        edit.commit();
                    }
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    JSONObject object=JSON.parseObject(s);
                    // The null check and the constant-first equals treat an empty reply or a
                    // missing "code" as unsuccessful, with no exception.
                    if (object != null && "0".equals(object.getString("code"))){
                        Log.e("请求成功","-1-1-");
                    }else{
                        Log.e("请求不成功","-1-1-");
                    }
                }
            });
        }
    },1000);
	}

}
