/*
 * Shows a pickable list of named entries with ids, passed in the "kinds_list" extra. The tapped
 * entry's name and id are written into static fields of RegisterActivity, TuijianChanceActivity,
 * CompanyMessageActivity or WriteMsgActivity, chosen by the "who" extra. initView converts the
 * list with filledData, which also counts entries lacking sort letters in is_rank. That count
 * decides whether the list is sorted by pinyin with a working letter side bar, or kept in the
 * given order with the bar hidden. An empty list shows a placeholder and clears the target fields
 * instead. filterData narrows the adapter's list by a search string.
 */
package com.peltatix.ttc.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peltatix.ttc.Kinds.Citykinds;
import com.peltatix.ttc.Kinds.SortModel;
import com.peltatix.ttc.R;
import com.peltatix.ttc.adpters.SortAdapter;
import com.peltatix.ttc.widgets.CharacterParser;
import com.peltatix.ttc.widgets.PinyinComparator;
import com.peltatix.ttc.widgets.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChoiceKindsActivity extends BaseActivity {
    // 拼音转换
    private CharacterParser characterParser;
    // 根据拼音来排列ListView里面的数据类
    private PinyinComparator pinyinComparator;
    // 右侧字母栏
    private SideBar sideBar;
    // 字母显示
    private TextView dialog;
    // 显示要拼音的listView
    private ListView sortListView;
    // 适配器
    private SortAdapter adapter;
    // 标题
    private TextView bar_title;
    /**
     * Selector from the intent that picks which static fields a tap fills; the values handled are
     * "1" to "10", "100", "101" and "102".
     */
    private String who = "";
    private String title = "";
    // 数据源
    private List<SortModel> SourceDateList;
    // 是否有拼音
    private int is_rank = -1;
    //判断是否有数据
    private FrameLayout content;
    private TextView nothing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_kinds);
        initView();
    }

    /**
     * 封装view点击事件
     */
    private void initView() {
        content = (FrameLayout) findViewById(R.id.content);
        nothing = (TextView) findViewById(R.id.nothing);
        bar_title = (TextView) findViewById(R.id.bar_title);

        who = getIntent().getStringExtra("who");
        title = getIntent().getStringExtra("title");

        bar_title.setText(title);
        findViewById(R.id.actionbar_finish).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // The first character of the touched letter is looked up in the adapter; -1 means
                // no entry starts with it, and the list is then left where it is.
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.first_item_layout, null);
        // Only the "5" picker gets a header row, which serves as the "无" choice. The header takes
        // list position 0 and shifts every entry down by one, which the click handler undoes.
        if (who.equals("5")) {
            sortListView.addHeaderView(inflate);
        }
        // Every branch reads the entry at the tapped position from the adapter and closes the
        // screen. Which fields are written, and which other fields are cleared, depends on who.
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (who.equals("1")) {
                    RegisterActivity.pingpai =((SortModel) adapter.getItem(position)).getName();
                    RegisterActivity.pingpai_id =((SortModel) adapter.getItem(position)).getId();
                    finish();
                } else if (who.equals("2")) {
                    // A new city also empties the company and sq pairs, which the "3" and "101"
                    // pickers fill, so no choice made under the previous city is kept.
                    RegisterActivity.city =((SortModel) adapter.getItem(position)).getName();
                    RegisterActivity.city_id =((SortModel) adapter.getItem(position)).getId();
                    RegisterActivity.compaly_id = "";
                    RegisterActivity.compaly = "";
                    RegisterActivity.sq = "";
                    RegisterActivity.sq_id = "";
                    finish();
                } else if (who.equals("3")) {
                    // A new company empties only the sq pair and keeps the chosen city.
                    RegisterActivity.compaly =((SortModel) adapter.getItem(position)).getName();
                    RegisterActivity.compaly_id =((SortModel) adapter.getItem(position)).getId();
                    RegisterActivity.sq = "";
                    RegisterActivity.sq_id = "";
                    finish();
                } else if (who.equals("4")) {
                    // A new brand empties foursdian, mcmp_id and mCar_kind, which the "5" and "10"
                    // pickers fill.
                    TuijianChanceActivity.pingpai=((SortModel) adapter.getItem(position)).getName();
                    TuijianChanceActivity.mp_id=((SortModel) adapter.getItem(position)).getId();

                    TuijianChanceActivity.foursdian = "";
                    TuijianChanceActivity.mcmp_id = "";
                    TuijianChanceActivity.mCar_kind = "";
                    finish();
                } else if (who.equals("5")) {
                    // Position 0 is the header row, stored as "无" with an empty id. Other
                    // positions are one past their adapter index; for example, tapping position 1
                    // reads adapter item 0.
                    if (position == 0) {
                        TuijianChanceActivity.foursdian = "无";
                        TuijianChanceActivity.mcmp_id = "";
                        finish();
                    } else {
                        TuijianChanceActivity.foursdian=((SortModel) adapter.getItem(position - 1)).getName();
                        TuijianChanceActivity.mcmp_id=((SortModel) adapter.getItem(position - 1)).getId();
                        finish();
                    }
                } else if (who.equals("6")) {
                    // pickedKind is set to 1, 2 or 3 for company, city or brand picks, both here and in
                    // the empty-list branch below.
                    CompanyMessageActivity.pickedKind = 1;
                    CompanyMessageActivity.mCompany =((SortModel) adapter.getItem(position)).getName();
                    CompanyMessageActivity.cmp_id =((SortModel) adapter.getItem(position)).getId();
                    CompanyMessageActivity.m_sq_id = "";
                    CompanyMessageActivity.m_sq = "";
                    finish();
                } else if (who.equals("7")) {
                    // A new city also empties the company and m_sq pairs. The brand pick under "8"
                    // goes further and empties the company, city and m_sq pairs.
                    CompanyMessageActivity.pickedKind = 2;
                    CompanyMessageActivity.mCity =((SortModel) adapter.getItem(position)).getName();
                    CompanyMessageActivity.c_id =((SortModel) adapter.getItem(position)).getId();
                    CompanyMessageActivity.m_sq_id = "";
                    CompanyMessageActivity.m_sq = "";
                    CompanyMessageActivity.mCompany = "";
                    CompanyMessageActivity.cmp_id = "";
                    finish();
                } else if (who.equals("8")) {
                    CompanyMessageActivity.pickedKind = 3;
                    CompanyMessageActivity.m_sq_id = "";
                    CompanyMessageActivity.m_sq = "";
                    CompanyMessageActivity.mCompany = "";
                    CompanyMessageActivity.cmp_id = "";
                    CompanyMessageActivity.mCity = "";
                    CompanyMessageActivity.c_id = "";
                    CompanyMessageActivity.mPingpai =((SortModel) adapter.getItem(position)).getName();
                    CompanyMessageActivity.p_id =((SortModel) adapter.getItem(position)).getId();
                    finish();
                } else if (who.equals("9")) {//客户关注度
                    WriteMsgActivity.care_kind =((SortModel) adapter.getItem(position)).getName();
                    finish();
                } else if (who.equals("10")) {
                    TuijianChanceActivity.mCar_kind =((SortModel) adapter.getItem(position)).getName();
                    finish();
                } else if (who.equals("100")) {
                    // The "100" picker ignores which entry was tapped; it only opens WebActivity
                    // and then closes.
                    moveToNextPage(WebActivity.class);
                    finish();
                } else if (who.equals("101")) {
                    RegisterActivity.sq =((SortModel) adapter.getItem(position)).getName();
                    RegisterActivity.sq_id =((SortModel) adapter.getItem(position)).getId();
                    finish();
                } else if (who.equals("102")) {
                    CompanyMessageActivity.m_sq =((SortModel) adapter.getItem(position)).getName();
                    CompanyMessageActivity.m_sq_id =((SortModel) adapter.getItem(position)).getId();
                    finish();
                }
            }
        });
        SourceDateList = new ArrayList<>();
        SourceDateList.clear();
        // filledData has to run before the is_rank test below, because it is the only place that
        // changes is_rank.
        SourceDateList = filledData((List<Citykinds>) getIntent().getSerializableExtra("kinds_list"));
        // With no entries, the placeholder replaces the list and the target fields are reset to
        // empty strings, so an earlier pick is not kept. Pickers "6" to "8" still record which
        // kind was picked in pickedKind.
        if (SourceDateList.size() == 0) {
            nothing.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
        if (who.equals("1")) {
            RegisterActivity.pingpai = "";
            RegisterActivity.pingpai_id = "";
        } else if (who.equals("2")) {
            RegisterActivity.city = "";
            RegisterActivity.city_id = "";
        } else if (who.equals("3")) {
            RegisterActivity.compaly = "";
            RegisterActivity.compaly_id = "";
            // Only the "3" and "7" pickers close at once on an empty list; the others stay open
            // showing the placeholder.
            finish();
        } else if (who.equals("4")) {
            TuijianChanceActivity.pingpai = "";
            TuijianChanceActivity.mp_id = "";
        } else if (who.equals("5")) {
            TuijianChanceActivity.foursdian = "";
            TuijianChanceActivity.mcmp_id = "";
        } else if (who.equals("6")) {
            CompanyMessageActivity.pickedKind = 1;
            CompanyMessageActivity.mCompany = "";
            CompanyMessageActivity.cmp_id = "";
        } else if (who.equals("7")) {
            CompanyMessageActivity.pickedKind = 2;
            CompanyMessageActivity.mCity = "";
            CompanyMessageActivity.c_id = "";
            finish();
        } else if (who.equals("8")) {
            CompanyMessageActivity.pickedKind = 3;
            CompanyMessageActivity.mPingpai = "";
            CompanyMessageActivity.p_id = "";
        } else if (who.equals("9")) {
            WriteMsgActivity.care_kind = "";
        } else if (who.equals("10")) {
            TuijianChanceActivity.mCar_kind = "";
        } else if (who.equals("101")) {
            RegisterActivity.sq = "";
            RegisterActivity.sq_id = "";
        } else if (who.equals("102")) {
            CompanyMessageActivity.m_sq = "";
            CompanyMessageActivity.m_sq_id = "";
        }
        }

        // Sorting happens only when every entry carries sort letters. Otherwise the incoming order
        // is kept and the letter bar is hidden.
        if (is_rank == -1) {
            Collections.sort(SourceDateList, pinyinComparator);
        } else {
            sideBar.setVisibility(View.GONE);
        }
        adapter = new SortAdapter(this, SourceDateList, is_rank);
        sortListView.setAdapter(adapter);
    }

    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(List<Citykinds> date) {
        // Copies each entry's city name, city id and sort letters into a SortModel, keeping the
        // input order, and raises is_rank once for each entry without sort letters. An empty input
        // gives an empty list and leaves is_rank at -1.
        List<SortModel> mSortList = new ArrayList<>();
        for (int i = 0; i < date.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date.get(i).getCity_name());
            sortModel.setId(date.get(i).getCity_id());
            if (date.get(i).getSortLetters() == null) {
                is_rank++;
            }
            sortModel.setSortLetters(date.get(i).getSortLetters());
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<>();
        // An empty filter reuses SourceDateList itself, so the sort below reorders the source list
        // in place. Otherwise an entry matches when its name contains the text or its pinyin
        // spelling from characterParser starts with it.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // With a non-empty filter the adapter gets a new list, and SourceDateList stays whole for
        // the next call.
        adapter.updateListView(filterDateList);
    }

}
