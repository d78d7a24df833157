/*
 * Binds a list of ParameterItem entries to rows inflated from close_item_list, one row per entry.
 * getView either inflates a new row or reuses a recycled one, reading its ConsultViewHolder back
 * from the view tag. It then writes the item's name and, for position 0, the selected radio icon.
 * The holder field is shared by all calls and only points at the row being bound at that moment.
 * The context must be an Activity, because the constructor casts it to get the inflater.
 */
package com.pelritor.pluralisticmediation.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.model.ParameterItem;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class CloseAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ParameterItem> closeReasonList;

    private ConsultViewHolder consultViewHolder;

    /**
     * The cast throws ClassCastException for any Context that is not an Activity, such as the
     * application context.
     */
    public CloseAdapter(Context context, ArrayList<ParameterItem> closeReasonList) {
        inflater = ((Activity) context).getLayoutInflater();
        this.context = context;
        this.closeReasonList = closeReasonList;
    }

    @Override
    public int getCount() {
        return closeReasonList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // AutoUtils.autoSize below runs only for newly inflated rows; reused rows were sized
            // when first created.
            convertView = inflater.inflate(R.layout.close_item_list, null);
            consultViewHolder = new ConsultViewHolder();
            consultViewHolder.reasonTextView = convertView.findViewById(R.id.reasonTextView);
            consultViewHolder.chooseImageView = convertView.findViewById(R.id.chooseImageView);

            // Storing the holder in the tag lets a recycled row skip the findViewById lookups on
            // later binds.
            convertView.setTag(consultViewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            consultViewHolder = (ConsultViewHolder) convertView.getTag();
        }
        // 事项名字
        String name = closeReasonList.get(position).getName();
        if (!TextUtils.isEmpty(name)) {
            consultViewHolder.reasonTextView.setText(name);
        }
        // Only position 0 sets the radio icon here; no other position sets it in this method.
        if (position == 0) {
            consultViewHolder.chooseImageView.setImageResource(R.mipmap.icon_common_radio_select);
        }
        return convertView;
    }

    static public class ConsultViewHolder {
        public TextView reasonTextView;
        public ImageView chooseImageView;
    }
}
