/*
 * Fragment that shows a pull-to-refresh list backed by a JudicialAuditiAdapter, which is created
 * from the context alone, using the success layout. The list shows an empty view when it has no
 * rows. The layout is inflated once and the same view is returned on later calls. The fragment
 * sends no request and sets no refresh listener.
 */
package com.pelritor.pluralisticmediation.activity.service;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.adapter.JudicialAuditiAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class JudicialSuccessFragment extends Fragment {


    private LayoutInflater mInflater;
    private View view;
    private PullToRefreshListView judicialListView;
    private JudicialAuditiAdapter judicialAuditiAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        // The cached view is reused, so initUI runs only once per instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_judicial_success, container, false);
            initUI();
        }

        return view;
    }

    private void initUI() {
        judicialListView = view.findViewById(R.id.judicialListView);

        judicialAuditiAdapter = new JudicialAuditiAdapter(getContext());

        judicialListView.setAdapter(judicialAuditiAdapter);
        // The empty view appears whenever the adapter reports no rows.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_view, null);
        judicialListView.setEmptyView(emptyView);
    }
}
