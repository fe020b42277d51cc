/*
 * Shows a one-to-one text chat with the user whose id arrives as the "userId" extra, using the
 * Hyphenate EMClient. datalist is rebuilt from the stored conversation on every resume and after
 * each send, and while the screen is resumed a message listener appends incoming messages from
 * that user; ChatAdapter renders datalist. The title comes from the "title" extra, then from a
 * CHAT_TITLE preference keyed by userId, and otherwise shows userId until that preference is
 * written.
 */
package com.peltatix.ttc.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.peltatix.ttc.R;
import com.peltatix.ttc.Utils.PostUtil;
import com.peltatix.ttc.Utils.Url;
import com.peltatix.ttc.widgets.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天界面
 */
public class ChatActivity extends BaseActivity {

    /**
     * Conversation id, and the key into both the CHAT_TITLE and CHAT_IMG preference files.
     */
    private String userId;
    private TextView title;
    private EditText input;
    private ListView listView;
    private ChatAdapter adapter;
    /**
     * Shared by load, the message listener and ChatAdapter; every change to it happens on the UI
     * thread.
     */
    private List<EMMessage> datalist = new ArrayList<EMMessage>();
    private SharedPreferences sp;
    private SharedPreferences.OnSharedPreferenceChangeListener listener;
    private EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(final List<EMMessage> messages) {
            // Hops to the UI thread before touching datalist and the adapter, which must only
            // change there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (EMMessage msg : messages) {
                        // Messages from other senders are dropped, and contains skips ones that
                        // load already added, relying on EMMessage equality.
                        if (msg.getFrom().equals(userId) && !datalist.contains(msg)) {
                            datalist.add(msg);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        userId = getIntent().getStringExtra("userId");
        title = (TextView) findViewById(R.id.title);
        input = (EditText) findViewById(R.id.chat_input);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new ChatAdapter();
        listView.setAdapter(adapter);
        findViewById(R.id.actionbar_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // Called after the adapter exists, because the preference listener set up in initTitle
        // notifies it.
        initTitle(getIntent().getStringExtra("title"));
    }

    private void initTitle(String name) {
        if (!TextUtils.isEmpty(name)) {
            title.setText(name);
            return;
        }
        // sp is only assigned past this point and listener only further on, so onDestroy's
        // listener check also means sp is set.
        sp = getSharedPreferences(Constant.CHAT_TITLE, MODE_PRIVATE);
        name = sp.getString(userId, "");
        if (!TextUtils.isEmpty(name)) {
            title.setText(name);
            return;
        }
        // Falls back to the raw id, then waits for a name to be stored under userId.
        title.setText(userId);
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Reacts only to a non-empty value under this chat's key; other keys and cleared
                // values are ignored.
                if (userId.equals(key) && !TextUtils.isEmpty(prefs.getString(key, ""))) {
                    title.setText(prefs.getString(key, ""));
                    // Rows are refreshed too, since each peer row prints title.getText().
                    adapter.notifyDataSetChanged();
                }
            }
        };
        sp.registerOnSharedPreferenceChangeListener(listener);
        new PostUtil(userId, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener lives only between resume and pause; messages that arrive meanwhile are
        // picked up by load() on the next resume.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        load();
    }

    @Override
    protected void onPause() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onPause();
    }

    /**
     * Replaces the list with the full stored conversation rather than merging, so duplicates
     * cannot build up; with no conversation yet the list stays empty.
     */
    private void load() {
        datalist.clear();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userId);
        if (conversation != null) {
            datalist.addAll(conversation.getAllMessages());
        }
        adapter.notifyDataSetChanged();
    }

    private void send() {
        String text = input.getText().toString().trim();
        // Input that is blank after trimming sends nothing.
        if (text.isEmpty()) {
            return;
        }
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, userId));
        input.setText("");
        // Reloading from the conversation is what makes the just-sent message appear in the list.
        load();
    }

    @Override
    protected void onDestroy() {
        // listener is non-null only when initTitle reached its last fallback branch.
        if (listener != null) {
            sp.unregisterOnSharedPreferenceChangeListener(listener);
        }
        super.onDestroy();
    }

    class ChatAdapter extends BaseAdapter {
        /**
         * Row times look like "03-07 14:05": month, day, hour and minute, with no year.
         */
        private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_item, null);
            }
            EMMessage msg = datalist.get(position);
            // A message counts as mine when its sender is the logged-in user; those rows align
            // right and hide the avatar.
            boolean mine = msg.getFrom().equals(EMClient.getInstance().getCurrentUser());
            ((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            ImageView head = (ImageView) convertView.findViewById(R.id.chat_head);
            head.setVisibility(mine ? View.GONE : View.VISIBLE);
            // The avatar path is read from preferences on every bind; empty means the bundled
            // default avatar, otherwise the path is appended to Url.IMG_HOST.
            String img = getSharedPreferences(Constant.CHAT_IMG, MODE_PRIVATE).getString(userId, "");
            if (!mine && img.isEmpty()) {
                Glide.with(ChatActivity.this).load(R.drawable.ease_default_avatar).centerCrop().into(head);
            } else if (!mine) {
                Glide.with(ChatActivity.this).load(Url.IMG_HOST + img).centerCrop().into(head);
            }
            ((TextView) convertView.findViewById(R.id.chat_name)).setText((mine ? "我" : title.getText())
                    + "  " + format.format(new Date(msg.getMsgTime())));
            ((TextView) convertView.findViewById(R.id.chat_text)).setText(((EMTextMessageBody) msg.getBody()).getMessage());
            // The name line is "我" or the current title, two spaces, then the time; the body is
            // cast to EMTextMessageBody, so only text messages are expected in datalist.
            return convertView;
        }
    }
}
