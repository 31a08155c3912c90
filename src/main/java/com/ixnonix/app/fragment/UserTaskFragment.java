/*
 * Shows groups of user tasks in an expandable list whose groups are all expanded and ignore
 * clicks. The data comes in from outside through setActivity. The BaseFragment hooks createView
 * and viewLoad bind the views and then build the adapter from the activity and list held at that
 * point.
 */
package com.ixnonix.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixnonix.app.R;
import com.ixnonix.app.adapter.UserTaskAdapter;
import com.ixnonix.app.entity.CebaoUserGroup;

import java.util.ArrayList;
import java.util.List;

public class UserTaskFragment extends BaseFragment {


    /**
     * Bound by ButterKnife in createView and released in onDestroyView.
     */
    @BindView(R.id.ex_list_view)
    ExpandableListView exListView;
    Unbinder unbinder;
    Activity activity;
    List<CebaoUserGroup> list =new ArrayList<>();
    UserTaskAdapter adapter;
    int type;
    String netId;


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_task, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void viewLoad() {
        exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning true consumes the click, so a group cannot be collapsed.
                return true;
            }
        });
        adapter =new UserTaskAdapter(activity,list);
        exListView.setAdapter(adapter);
        // Expands each group that is in the list when the view loads.
        for (int a=0;a<list.size();a++){
            exListView.expandGroup(a);
        }
    }

    public void setActivity(Activity activity, int type, List<CebaoUserGroup> list ,String netId) {
        this.activity = activity;
        this.type = type;
        // viewLoad builds the adapter from the values set here, so the values present before
        // viewLoad are the ones the list shows.
        this.list = list;
        this.netId = netId;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void initListener() {

    }

    @Override
    protected void refreshLoad() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in createView.
        unbinder.unbind();
    }

}
