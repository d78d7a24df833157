package com.pelritor.pluralisticmediation.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 单选列表对话框：标题加选项列表，点中一项即回调并关闭。
 * 当前已选的一项（selected）以主题色显示
 */
public class SelectCertificateDialog extends Dialog {

    private final ArrayList<String> items = new ArrayList<>();
    private String selected;
    private ArrayAdapter<String> adapter;
    private OnItemSelectListener itemSelectListener;

    public SelectCertificateDialog(Context context, String title) {
        super(context);
        initView(context, title);
    }

    public SelectCertificateDialog(Context context, ArrayList<String> list, String selected, String title) {
        super(context);
        this.selected = selected;
        initView(context, title);
        initChooiceItems(list);
    }

    private void initView(Context context, String title) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (14 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setBackgroundColor(Color.parseColor("#004f99"));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setPadding(padding, padding, padding, padding);
        layout.addView(titleTextView);

        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(items.get(position).equals(selected) ? Color.parseColor("#004f99") : Color.parseColor("#333333"));
                return textView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = items.get(position);
                if (itemSelectListener != null) {
                    itemSelectListener.onClick(selected);
                }
                dismiss();
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    /**
     * 设置可选项
     */
    public void initChooiceItems(ArrayList<String> list) {
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void setItemSelectListener(OnItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    public interface OnItemSelectListener {
        void onClick(String itemText);
    }
}
