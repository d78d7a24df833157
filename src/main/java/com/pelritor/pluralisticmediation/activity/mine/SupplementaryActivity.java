/*
 * Lets the user fill in sex and birthday by tapping two text views. The sex tap opens a
 * SelectCertificateDialog with two fixed options, and the birthday tap hands the view to
 * TimePickerShow. Each choice is written back into the tapped text view, which is the only place
 * the code shown here keeps it.
 */
package com.pelritor.pluralisticmediation.activity.mine;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.view.SelectCertificateDialog;
import com.pelritor.pluralisticmediation.view.timepicker.TimePickerShow;

import java.util.ArrayList;

public class SupplementaryActivity extends BaseActivity{

    /**
     * Created in initComponent and used only by the birthday click.
     */
    private TimePickerShow timePickerShow;

    /**
     * Sex options, filled in initComponent with two entries.
     */
    private ArrayList<String> sexList;
    private TextView sexTextView,birthdayTextView;

    View.OnClickListener birthdayTextViewClick= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            timePickerShow.timePickerAlertDialog3(birthdayTextView);
        }
    };
    View.OnClickListener sexTextViewClick= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final SelectCertificateDialog sexDialog = new SelectCertificateDialog(SupplementaryActivity.this,"选择性别");
            // A fresh copy of sexList is built on every tap, so the dialog never receives sexList
            // itself.
            ArrayList<String> strings = new ArrayList<>();
            for(int i=0;i<sexList.size();i++){
                strings.add(sexList.get(i));
            }
            sexDialog.initChooiceItems(strings);
            sexDialog.show();
            // The listener is attached after show(). The selected item's text replaces
            // sexTextView's text.
            sexDialog.setItemSelectListener(new SelectCertificateDialog.OnItemSelectListener() {
                @Override
                public void onClick(String message) {
                    sexTextView.setText(message);
                }
            });
        }
    };

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_supplementary;
    }

    @Override
    protected void initComponent() {
        // Created before the listeners are attached, because both click handlers use these
        // objects.
        timePickerShow = new TimePickerShow(SupplementaryActivity.this);
        sexList = new ArrayList<>();
        sexList.add("男");
        sexList.add("女");
        sexTextView = (TextView)findViewById(R.id.sexTextView);
        sexTextView.setOnClickListener(sexTextViewClick);
        birthdayTextView = (TextView)findViewById(R.id.birthdayTextView);
        birthdayTextView.setOnClickListener(birthdayTextViewClick);
    }
}
