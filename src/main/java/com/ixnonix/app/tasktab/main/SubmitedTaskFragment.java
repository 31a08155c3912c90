/*
 * Shows statistics for submitted tasks on three tabs: the user's own data, all data, and a wider
 * summary. tabIndex holds the selected tab; setTab hides every panel, resets every tab's style,
 * then highlights the chosen one and creates that panel's helper the first time it is needed. Only
 * the own-data helper is built up front, and its reload happens only while that tab is selected
 * and the static needrefresd flag is set. The public result methods pass server responses to the
 * helpers for the other two tabs.
 */
package com.ixnonix.app.tasktab.main;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.fragment.BaseFragment;
import com.ixnonix.app.util.SharedPreUtil;

public class SubmitedTaskFragment extends BaseFragment {
    private View view;
    private MyTaskActivity activity;
    /**
     * Tab identifiers compared with tabIndex; the own-data tab is selected at start.
     */
    private final int myData = 1;
    private final int allData = 2;
    private final int allMoreData = 3;
    private TextView textView1, textView2, textView3;
    private View view_task_total,statistics_single,statistics_more;
    private int tabIndex = myData;
    /**
     * Public and static so other code can request a reload; getCeBaoUploadInfo clears it after one
     * reload.
     */
    public static boolean needrefresd=false;

    private SubmitedTaskTotal submitedTaskTotal;
    private SubmitedTaskStatisSingle submitedTaskStatisSingle;
    private SubmitedTaskStatisMore submitedTaskStatisMore;
    /**
     * Must be called before initView, because SubmitedTaskTotal is built with this activity.
     */
    public void setActivity(MyTaskActivity activity) {
        this.activity = activity;

    }
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         view = inflater.inflate(R.layout.fragment_submited_task2, container, false);
        // Every new view starts with a pending reload, so the first getCeBaoUploadInfo call
        // fetches data.
        needrefresd = true;
        return view;
    }

    @Override
    protected void initView(View view) {
      this.view=view;
        initView();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void viewLoad() {
        // the tab bar is only shown to user types 3 and 4
        if(SharedPreUtil.read("nUserType").equals("3") ||SharedPreUtil.read("nUserType").equals("4") ){
            view.findViewById(R.id.ll_top).setVisibility(View.VISIBLE);
            // Runs only when the tab bar is shown, and adjusts it for country managers.
            setCounttry();
        }else {
            view.findViewById(R.id.ll_top).setVisibility(View.GONE);
        }
        getCeBaoUploadInfo();
    }

    @Override
    protected void refreshLoad() {
        getCeBaoUploadInfo();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * isCountryManager equal to "1" sets weight sum 6, shows the third tab and hides the three tv_
     * labels; any other value sets 5.5 and leaves the rest as in the layout.
     */
    private void setCounttry(){
        boolean boo = SharedPreUtil.read("isCountryManager").equals("1") ? true : false;
        LinearLayout  ll_top = (LinearLayout)view.findViewById(R.id.ll_top);
        if(boo){
            ll_top.setWeightSum(6);
            textView3.setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_left).setVisibility(View.GONE);
            view.findViewById(R.id.tv_center).setVisibility(View.GONE);
            view.findViewById(R.id.tv_right).setVisibility(View.GONE);
        }else {
            ll_top.setWeightSum(5.5f);
        }
    }

    /**
     * Reloads only on the own-data tab with the flag set; the flag is cleared before the call, so
     * repeated refreshes do nothing until needrefresd is set again.
     */
    public void getCeBaoUploadInfo(){
        if (tabIndex != myData) {
            return;
        }
        if(needrefresd){
            needrefresd=false;
            if(submitedTaskTotal!=null) {
                submitedTaskTotal.getCeBaoUploadInfo();
            }
        }
    }

    private void initView() {
        textView1 = (TextView) view.findViewById(R.id.tv_my_data);
        textView1.setOnClickListener(listener);
        textView2 = (TextView) view.findViewById(R.id.tv_all_data);
        textView2.setOnClickListener(listener);
        textView3 = (TextView) view.findViewById(R.id.tv_allmore_data);
        textView3.setOnClickListener(listener);
        view_task_total = view.findViewById(R.id.view_task_total);
        statistics_single = view.findViewById(R.id.statistics);
        statistics_more= view.findViewById(R.id.statistics_more);
        // Only the own-data panel helper is created here; the other two are created by setTab when
        // their tabs are first opened.
        submitedTaskTotal = new SubmitedTaskTotal(activity,view);
    }

    private void setTab() {
        // Context.getColor(int) exists from API 23; older devices use ContextCompat for the same
        // lookup.
        if (Build.VERSION.SDK_INT >= 23) {
            textView1.setTextColor(activity.getColor(R.color.text_color));
            textView2.setTextColor(activity.getColor(R.color.text_color));
            textView3.setTextColor(activity.getColor(R.color.text_color));
        } else {
            textView1.setTextColor(ContextCompat.getColor(activity, R.color.text_color));
            textView2.setTextColor(ContextCompat.getColor(activity, R.color.text_color));
            textView3.setTextColor(ContextCompat.getColor(activity, R.color.text_color));
        }
        // Every tab and panel is reset first, so only the case chosen below ends up highlighted
        // and visible.
        textView1.setBackgroundResource(R.color.all_trans);
        textView2.setBackgroundResource(R.color.all_trans);
        textView3.setBackgroundResource(R.color.all_trans);
        statistics_more.setVisibility(View.GONE);
        statistics_single.setVisibility(View.GONE);
        view_task_total.setVisibility(View.GONE);
        switch (tabIndex) {

            case myData:
                if (Build.VERSION.SDK_INT >= 23) {
                    textView1.setTextColor(activity.getColor(R.color.white));
                } else {
                    textView1.setTextColor(ContextCompat.getColor(activity, R.color.white));
                }
                textView1.setBackgroundResource(R.drawable.bg_task);

                view_task_total.setVisibility(View.VISIBLE);
                break;

            case allData:
                if (Build.VERSION.SDK_INT >= 23) {
                    textView2.setTextColor(activity.getColor(R.color.white));
                } else {
                    textView2.setTextColor(ContextCompat.getColor(activity, R.color.white));
                }
                textView2.setBackgroundResource(R.drawable.bg_task);
                statistics_single.setVisibility(View.VISIBLE);
                // Created once and reused on later visits to this tab.
                if(submitedTaskStatisSingle==null) {
                    submitedTaskStatisSingle = new SubmitedTaskStatisSingle(activity, view);
                }
                break;

            case allMoreData:
                if (Build.VERSION.SDK_INT >= 23) {
                    textView3.setTextColor(activity.getColor(R.color.white));
                } else {
                    textView3.setTextColor(ContextCompat.getColor(activity, R.color.white));
                }
                textView3.setBackgroundResource(R.drawable.bg_task);
                statistics_more.setVisibility(View.VISIBLE);
                if(submitedTaskStatisMore==null){
                    submitedTaskStatisMore = new SubmitedTaskStatisMore(activity,view);

                }
                break;

        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the tab that is already selected leaves everything unchanged.
            switch (view.getId()) {
                case R.id.tv_my_data:
                    if (tabIndex == myData) {
                        break;
                    }
                    tabIndex = myData;
                    setTab();
                    break;
                case R.id.tv_all_data:
                    if (tabIndex == allData) {
                        break;
                    }
                    tabIndex = allData;
                    setTab();
                    break;
                case R.id.tv_allmore_data:
                    if (tabIndex == allMoreData) {
                        break;
                    }
                    tabIndex = allMoreData;
                    setTab();
                    break;
            }
        }
    };

     /**
      * Expects the all-data tab to have been opened at least once, since that is where
      * submitedTaskStatisSingle is created.
      */
     public void getManagerUploadSUMInfoTrue(String result) {
         submitedTaskStatisSingle.parseManagerUploadSUMInfo(result);

    }
    public void getManagerUploadSUMInfoFalse() {
        submitedTaskStatisSingle.getUploadInfoFail();

    }

    /**
     * Expects the third tab to have been opened, which creates submitedTaskStatisMore.
     */
    public void getCountryAllUploadSituationTrue(String result){
        submitedTaskStatisMore.getCountryAllUploadSituationTrue(result);
    }

    public void getCountryAllUploadSituationFalse(){
        submitedTaskStatisMore.getCountryAllUploadSituationFalse();
    }


}
