/*
 * Supplies rows for a list of SortModel entries, each row showing the entry's name under an
 * optional letter heading. getSection turns a position into the char code of its upper-cased first
 * sort letter. getView compares that code with the previous row's code to decide whether to show
 * the heading. getPositionForSection scans for the first row of a letter, so an index control can
 * jump there. updateListView replaces the backing list and notifies attached views to redraw.
 */
package com.peltatix.ttc.adpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltatix.ttc.Kinds.SortModel;
import com.peltatix.ttc.R;

import java.util.List;

/**
 * A-Z list. is_rank -1 means every item has sort letters, so the first row of each letter gets its
 * letter heading; otherwise no headings are shown.
 */
public class SortAdapter extends BaseAdapter {
    private Context context;
    private List<SortModel> list;
    private int is_rank;

    public SortAdapter(Context context, List<SortModel> list, int is_rank) {
        this.context = context;
        this.list = list;
        this.is_rank = is_rank;
    }

    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder stored as the row's tag keeps both TextViews, so recycled rows skip
            // findViewById on later calls.
            convertView = LayoutInflater.from(context).inflate(R.layout.sort_item, null);
            holder = new ViewHolder();
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int section = getSection(position);
        // With sort letters "a", "A", "b" and is_rank -1, rows 0 and 2 get headings A and B. Row 1
        // gets none because 'a' and 'A' both upper-case to the same code. A row with no sort
        // letter never gets a heading.
        if (is_rank == -1 && section != -1 && (position == 0 || getSection(position - 1) != section)) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(String.valueOf((char) section));
        } else {
            // GONE has to be set here because a recycled row may still show the heading from the
            // position it last held.
            holder.catalog.setVisibility(View.GONE);
        }
        holder.title.setText(list.get(position).getName());
        return convertView;
    }

    /**
     * Null or empty sort letters give -1, which no real letter code equals. Such rows never start
     * a section and are never matched by getPositionForSection.
     */
    private int getSection(int position) {
        String letters = list.get(position).getSortLetters();
        if (letters == null || letters.length() == 0) {
            return -1;
        }
        return Character.toUpperCase(letters.charAt(0));
    }

    /**
     * Linear scan from the top, so the first matching row wins. The argument is upper-cased, so
     * 'b' and 'B' find the same row. The result is -1 when no row has that letter.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (getSection(i) == Character.toUpperCase(section)) {
                return i;
            }
        }
        return -1;
    }

    class ViewHolder {
        TextView catalog;
        TextView title;
    }
}
