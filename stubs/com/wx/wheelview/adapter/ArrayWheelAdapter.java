/*
 * Stand-in for the wheel picker library the app was built with (not served by any registry): the
 * rows of a WheelView, one line of text per item, in the wheel's style.
 */
package com.wx.wheelview.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class ArrayWheelAdapter<T> extends BaseAdapter {

    private final Context context;
    private List<T> data = new ArrayList<>();

    public ArrayWheelAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        WheelView<?> wheel = (WheelView<?>) parent;
        WheelView.WheelViewStyle style = wheel.getStyle();
        boolean current = position == wheel.getCurrentPosition();
        row.setText(String.valueOf(getItem(position)));
        row.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
        row.setPadding(0, padding, 0, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, current ? style.textSize + 2 : style.textSize);
        row.setTextColor(current ? style.selectedTextColor : style.textColor);
        row.setAlpha(current ? 1f : 0.6f);
        return row;
    }
}
