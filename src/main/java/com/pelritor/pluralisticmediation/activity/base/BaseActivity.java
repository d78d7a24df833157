package com.pelritor.pluralisticmediation.activity.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Base of the app's screens: sets the layout from getContentView(), tints the status bar with
 * getTintColor() (0 leaves it as it is), then calls initComponent().
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getContentView();

    protected abstract void initComponent();

    protected int getTintColor() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int color = getTintColor();
        if (color != 0) {
            getWindow().setStatusBarColor(color);
        }
        setContentView(getContentView());
        initComponent();
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
