/*
 * Stand-in for the wheel picker library the app was built with (not served by any registry): a
 * ListView whose rows are the wheel's items. Tapping a row, or setSelection, makes it the current
 * item, brings it to the middle, shows it in the selected colour and tells the listener.
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

public class WheelView<T> extends ListView {

    public enum Skin {
        None
    }

    public static class WheelViewStyle {
        public int backgroundColor;
        public int textColor;
        public int selectedTextColor;
        /** in sp */
        public int textSize;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    private ArrayWheelAdapter<T> adapter;
    private OnWheelItemSelectedListener<T> listener;
    private WheelViewStyle style = new WheelViewStyle();
    private int currentPosition;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelection(position);
            }
        });
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    public void setSkin(Skin skin) {
    }

    /** How many rows show at once: here the wheel's height and the rows' own height set that. */
    public void setWheelSize(int wheelSize) {
    }

    public void setWheelData(List<T> data) {
        adapter.setData(data);
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        setBackgroundColor(style.backgroundColor);
        adapter.notifyDataSetChanged();
    }

    public WheelViewStyle getStyle() {
        return style;
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void setSelection(int position) {
        currentPosition = position;
        // restyles the rows first: a data change after the move would keep the list where it was
        adapter.notifyDataSetChanged();
        // brings the current row to the middle of the rows shown
        View row = getChildAt(0);
        setSelectionFromTop(position, row == null ? 0 : (getHeight() - row.getHeight()) / 2);
        if (listener != null) {
            listener.onItemSelected(position, adapter.getItem(position));
        }
    }
}
