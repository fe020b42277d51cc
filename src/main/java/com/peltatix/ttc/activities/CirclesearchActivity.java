/*
 * Keeps up to ten recent search terms in a SharedPreferences file and shows them in a swipeable
 * list; tapping a term or submitting a new one opens the result screen. Slots name0 to name9 hold
 * the terms, "num" is the next slot to write, "length" is how many slots count as filled, and
 * "tag" marks that writing has wrapped past slot 9. onSearch writes these keys. The swipe menu and
 * the adapter's Handler message both delete an entry by shifting later slots down one and lowering
 * the counters, so the two delete paths must stay identical.
 */
package com.peltatix.ttc.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import com.peltatix.ttc.R;
import com.peltatix.ttc.adpters.SearchhitstoryAdpter;
import com.peltatix.ttc.widgets.Constant;
import com.peltatix.ttc.widgets.SearchViewtwo;
import com.peltatix.ttc.widgets.swipeview.SwipeMenu;
import com.peltatix.ttc.widgets.swipeview.SwipeMenuCreator;
import com.peltatix.ttc.widgets.swipeview.SwipeMenuItem;
import com.peltatix.ttc.widgets.swipeview.Swipelistview;

import java.util.ArrayList;
import java.util.List;

public class CirclesearchActivity extends BaseActivity implements SearchViewtwo.SearchViewListener {

    private SearchViewtwo searchView;
    private Swipelistview listView;
    /**
     * Terms shown in the list, in ascending slot order; the adapter holds this same list, so it is
     * changed in place and followed by notifyDataSetChanged.
     */
    private List<String> datalist;
    private SearchhitstoryAdpter adpter;
    private SharedPreferences sp;
    /**
     * Slot index for the term being saved, reloaded from "num" on each onSearch call.
     */
    private int NUM=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circlesearch);
        initView();
    }

    /**
     * Runs initView again so the list is rebuilt from storage on each return to this screen,
     * picking up the term saved by onSearch before it opened the result page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }

    private void initView() {
        sp=mContext.getSharedPreferences(Constant.HISTORY,MODE_PRIVATE);
        // A new list and adapter are built on each call, so rows from the previous run never carry
        // over.
        datalist = new ArrayList<String>();
        findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchView = (SearchViewtwo) findViewById(R.id.searchview);
        searchView.setSearchViewListener(this);
        listView = (Swipelistview) findViewById(R.id.listview);
        adpter = new SearchhitstoryAdpter(mContext, datalist, handler);
        listView.setAdapter(adpter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("text",datalist.get(position));
                moveToNextPage(CirclesearchresultActivity.class,bundle);
            }
        });

        // A missing "num" key hides the list; once the key exists the list is shown, even if every
        // term has since been deleted.
        if (sp.getInt("num",-1) == -1) {
            listView.setVisibility(View.GONE);
        }else
            {
                listView.setVisibility(View.VISIBLE);
                // Scans all ten slots and skips empty ones, so a cleared slot does not show as a
                // blank row.
                for (int i = 0 ;i < 10 ;i++)
                {
                    if (!"".equals(sp.getString("name"+i,"")))
                    {
                        datalist.add(sp.getString("name"+i,""));
                    }
                }
                adpter.notifyDataSetChanged();
            }
        // Each row gets one red delete item 90dp wide, which reaches the listener below as index
        // 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(15);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new Swipelistview.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        SharedPreferences.Editor editor=sp.edit();
                        datalist.remove(position);
                        Log.e("CirclesearchActivity",sp.getInt("length",0)+"");
                        Log.e("CirclesearchActivity",position+"");
                        // Shifts every later slot down one; reads go to sp, which does not see the
                        // editor's pending writes before commit, so each read gets the unshifted
                        // value. Example: with length 3, deleting position 1 writes name1=name2
                        // and name2=name3, the latter empty if slot 3 was never used.
                        for (int i = position;i<sp.getInt("length",0);i++)
                        {
                            String name= sp.getString("name" + (i + 1),"");
                            editor.putString("name"+i,name);
                            Log.e("CirclesearchActivity",name);
                        }
                        // A wrapped history of length 10 drops to nine entries, sends the next
                        // write to slot 9 and clears the wrap mark; a shorter history just lowers
                        // both counters by one.
                        if (sp.getInt("length",0) == 10)
                        {
                            editor.putInt("length",9);
                            editor.putInt("num", 9);
                            editor.putInt("tag",0);
                        }
                        else
                       if (sp.getInt("length",0) <10)
                       {
                           editor.putInt("num",sp.getInt("num",0) - 1);
                           editor.putInt("length",sp.getInt("length",0) - 1 );
                       }
                        editor.commit();
                        Log.e("CirclesearchActivity",sp.getInt("length",0)+"");
                        Log.e("CirclesearchActivity",sp.getInt("num",0)+"");
                        adpter.notifyDataSetChanged();
                        break;
                }
            }
        });

    }

    /**
     * Stores the term in slot "num", moves the counters forward, and opens the result screen with
     * the term under the "text" key.
     */
    @Override
    public void onSearch(String text) {
        SharedPreferences.Editor editor=sp.edit();
        NUM = sp.getInt("num",0);
        // Example: after ten searches num is 10, so the eleventh goes into slot 0 and sets tag to
        // 1, overwriting the oldest term.
        if (NUM > 9)
        {
            NUM = 0;
            editor.putInt("tag",1);
            editor.commit();

        }
        editor.putString("name"+NUM,text);
        NUM++;
        editor.putInt("num", NUM);
        editor.putInt("length", NUM);

        // This read sees the tag committed in the wrap branch above; once wrapped, length stays at
        // 10 because all ten slots are filled.
        if (sp.getInt("tag",0)==1)
        {
            editor.putInt("length", 10);
        }
        editor.commit();

        Bundle bundle=new Bundle();
        bundle.putString("text",text);
        moveToNextPage(CirclesearchresultActivity.class,bundle);
    }

    /**
     * Handles delete requests from the adapter, with the row index under "position" in the message
     * data, using the same slot shift and counter update as the swipe-menu delete.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position = msg.getData().getInt("position");
            datalist.remove( position );
            SharedPreferences.Editor editor=sp.edit();
            Log.e("CirclesearchActivity",sp.getInt("length",0)+"");
            Log.e("CirclesearchActivity",position+"");
            for (int i = position;i < sp.getInt("length",0);i++)
            {
                String name= sp.getString("name" + (i + 1),"");
                editor.putString("name"+i,name);
                Log.e("CirclesearchActivity",name);
            }
            if (sp.getInt("length",0)== 10)
            {
                editor.putInt("length",9);
                editor.putInt("num", 9);
                editor.putInt("tag",0);

            }else if (sp.getInt("length",0)<10)
            {
                editor.putInt("num",sp.getInt("num",0) - 1);
                editor.putInt("length",sp.getInt("length",0) - 1 );
            }
            editor.commit();
            Log.e("CirclesearchActivity",sp.getInt("length",0)+"");
            Log.e("CirclesearchActivity",sp.getInt("num",0)+"");
            adpter.notifyDataSetChanged();
        }
    };

    /**
     * dp转px
     */
    private int dp2px(int dp) {
        // Converts dp to pixels with the screen density; for example 90dp becomes 180px at density
        // 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}
