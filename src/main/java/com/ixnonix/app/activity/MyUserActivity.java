/*
 * Shows the users under the current account in up to three tabs (an important list, a normal list
 * and a manager list), each backed by a MyUserFragment in a ViewPager. onCreate binds views and
 * calls initView, which hides the tab bar and menus and sends one web-service request. Only that
 * request's success callback fills the three lists and calls initData, which adds a menu, a
 * fragment and a tabEntity for each non-empty list and then builds the pager. The tab bar and
 * pager stay in step through tabIndex: menu clicks set tabIndex and let initTab move the pager,
 * while page swipes map the position back to tabIndex.
 */
package com.ixnonix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.adapter.ViewPagerFragmentAdapter;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.MyUser;
import com.ixnonix.app.fragment.MyUserFragment;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的检疫员/测报员界面
 */

public class MyUserActivity extends BaseActivity {
    /**
     * These are tab identifiers, not pager positions; a tab only gets a page when its list is
     * non-empty, so tabEntityList translates between the two.
     */
    public static  int indexNomal  = 1;
    public static int indexImport = 0;
    public static int indexManager   = 2;
    @BindView(R.id.text1)
    TextView text1;
    @BindView(R.id.line1)
    TextView line1;
    @BindView(R.id.text2)
    TextView text2;
    @BindView(R.id.line2)
    TextView line2;
    @BindView(R.id.text3)
    TextView text3;
    @BindView(R.id.line3)
    TextView line3;
    @BindView(R.id.tv_info)
    TextView tvInfo;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.ll_menu1)
    RelativeLayout llMenu1;
    @BindView(R.id.ll_menu2)
    RelativeLayout llMenu2;
    @BindView(R.id.ll_menu3)
    RelativeLayout llMenu3;
    /**
     * Starts at indexImport (0), matching text1 being selected in initView; initViewPager later
     * overwrites it with the tab that owns page 0.
     */
    int tabIndex=0;
    /**
     * Filled once by the web-service callback and only ever appended to; each MyUserFragment
     * receives one of these list objects through setActivity.
     */
    ArrayList<MyUser> importantList =  new ArrayList<>();
    ArrayList<MyUser> nomalList =  new ArrayList<>();
    ArrayList<MyUser> managerList =  new ArrayList<>();
    FragmentManager mFragmentManager;
    List<Fragment> mFragmentList = new ArrayList<>() ;
    MyUserFragment imporFragment = null ;
    MyUserFragment nomalFragment =  null;
    MyUserFragment managerFragment = null;
    /**
     * Holds one entry per shown tab, in page order; for example, with no important users but some
     * normal and manager users it holds (1,0) and (2,1).
     */
    List<tabEntity> tabEntityList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // The stored nUserType picks the title: "4" selects the first, any other value the second.
        if(SharedPreUtil.read("nUserType").equals("4"))
            initTileView("我的检疫员");
        else
            initTileView("我的测报员");

        // Everything tab-related stays hidden until initData knows which lists have entries, so a
        // failed or empty load leaves only the title.
        llTop.setVisibility(View.GONE);
        tvInfo.setVisibility(View.GONE);
        llMenu1.setVisibility(View.GONE);
        llMenu2.setVisibility(View.GONE);
        llMenu3.setVisibility(View.GONE);
        text1.setSelected(true);
        getUserListByCountry();

    }

    /**
     * 获取全部测报员
     */

    private void getUserListByCountry() {
        showDialog("加载中...");
        List<WebParam> mlist  = new ArrayList<>();
        // Both parameters come from SharedPreUtil; the user type is sent as text by appending an
        // empty string.
        mlist.add(new WebParam("NetId", SharedPreUtil.read("NetID")));
        mlist.add(new WebParam("nUserType", SharedPreUtil.read("nUserType") + ""));
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "getUserListByCountry", mlist, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String method, String result) {
                dismissDialog();
                try {
                    //创建Gson对象
                    Gson gson = new Gson();
                    // Each array element is turned back into a JSON string and mapped onto MyUser
                    // by Gson; a missing array key makes getJSONArray throw JSONException.
                    JSONObject jsObject = new JSONObject(result);
                    JSONArray imparray = jsObject.getJSONArray("importantList");
                    JSONArray nomalarray = jsObject.getJSONArray("nomalList");
                    for (int i=0;i<imparray.length();i++){
                        JSONObject jsonObject  = imparray.getJSONObject(i);
                        MyUser myUser = gson.fromJson(jsonObject.toString(),MyUser.class);
                        importantList.add(myUser);
                    }
                    for (int i=0;i<nomalarray.length();i++){
                        JSONObject jsonObject  = nomalarray.getJSONObject(i);
                        MyUser myUser = gson.fromJson(jsonObject.toString(),MyUser.class);
                        nomalList.add(myUser);
                    }
                    JSONArray imparray2 = jsObject.getJSONArray("managerList");
                    for (int i=0;i<imparray2.length();i++){
                        JSONObject jsonObject2  = imparray2.getJSONObject(i);
                        MyUser myUser2 = gson.fromJson(jsonObject2.toString(),MyUser.class);
                        managerList.add(myUser2);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                initData();
            }

            @Override
            public void webserviceCallFailed(String method, String result) {
                // On failure the dialog is closed and nothing else changes, so the tabs stay
                // hidden and no retry is made.
                makeToast("加载失败");
                dismissDialog();
            }
        });
    }

    @OnClick({R.id.ll_menu1, R.id.ll_menu2,R.id.rl_group, R.id.ll_menu3})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_menu1:
                // Tapping the tab that is already shown does nothing.
                if(tabIndex==indexImport)
                    return;
                tabIndex = indexImport;
                initTab();
                break;
            case R.id.ll_menu2:
                if(tabIndex==indexNomal)
                    return;
                tabIndex = indexNomal;
                initTab();
                break;
            case R.id.ll_menu3:
                if(tabIndex==indexManager)
                    return;
                tabIndex = indexManager;
                initTab();
                break;
            case R.id.rl_group:
                Intent mIntent = new Intent(this,ChatActivity.class);
                int pointy =   0;//根据跳转过去的webview类型API判断是获取检疫员或者是调查员编号
                // pointType becomes 1 or 2 only when there are important users, nUserType is "3"
                // and the important or normal tab is shown; in every other case, including the
                // manager tab, it stays 0.
                if(importantList.size()>0&&SharedPreUtil.read("nUserType").equals("3")){
                    if(tabIndex==indexImport)
                      pointy = 1;
                    if(tabIndex==indexNomal)
                        pointy = 2;
                }
                mIntent.putExtra("pointType",pointy);
                startActivity(mIntent);
                break;
        }
    }

    private void initTab() {
        // Exactly one of the three texts and underlines is marked, the one matching tabIndex.
        text1.setSelected(tabIndex==indexImport);
        text2.setSelected(tabIndex==indexNomal);
        text3.setSelected(tabIndex==indexManager);
        line1.setVisibility(tabIndex==indexImport?View.VISIBLE:View.GONE);
        line2.setVisibility(tabIndex==indexNomal?View.VISIBLE:View.GONE);
        line3.setVisibility(tabIndex==indexManager?View.VISIBLE:View.GONE);
        // Finds the page that holds the current tab; if that tab has no page because its list was
        // empty, the pager is left where it is.
        for(tabEntity tEntity:tabEntityList){
            if(tEntity.tabIndex==tabIndex) {
                viewpager.setCurrentItem(tEntity.pageIndex);
                break;
            }
        }
    }


    /**
     * 判断显示哪几个选项卡
     */
    private void initData() {
        // With all three lists empty nothing is built: no fragments, no adapter, and the tab bar
        // and menus stay hidden.
        if (importantList.size()==0&&nomalList.size()==0&&managerList.size()==0)
            return;
        // tvInfo is shown only for user type "3" with no important users, regardless of which tabs
        // follow.
        if(importantList.size()==0&&SharedPreUtil.read("nUserType").equals("3")){//如果用户没有检疫员
            tvInfo.setVisibility(View.VISIBLE);
        }
        if(importantList.size()>0){
            llMenu1.setVisibility(View.VISIBLE);
            imporFragment = new MyUserFragment() ;
            imporFragment.setActivity(this,indexImport,importantList);
            mFragmentList.add(imporFragment) ;
            // The page position is the fragment's index just after adding it, so pages run in the
            // order important, normal, manager, with empty lists skipped.
            tabEntityList.add(new tabEntity(indexImport,mFragmentList.size()-1));
        }else{
            // When there is no important tab, the second tab's label is replaced.
            text2.setText("调查员");
        }
        if(nomalList.size()>0){
            llMenu2.setVisibility(View.VISIBLE);
            nomalFragment = new MyUserFragment() ;
            nomalFragment.setActivity(this,indexNomal, nomalList);
            mFragmentList.add(nomalFragment) ;
            tabEntityList.add(new tabEntity(indexNomal,mFragmentList.size()-1));
        }
        if(managerList.size()>0) {
            llMenu3.setVisibility(View.VISIBLE);
            managerFragment =  new MyUserFragment() ;
            managerFragment.setActivity(this,indexManager,managerList);
            mFragmentList.add(managerFragment) ;
            tabEntityList.add(new tabEntity(indexManager,mFragmentList.size()-1));
        }
        // A single tab needs no tab bar, so llTop is shown only when there are two or three tabs.
        if(tabEntityList.size()>1)
            llTop.setVisibility(View.VISIBLE);
        initViewPager();

    }

    private void initViewPager(){
        // Called only from initData, after mFragmentList and tabEntityList are complete, because
        // the adapter is built from that list here.
        mFragmentManager = getSupportFragmentManager();
        //监听
       viewpager.addOnPageChangeListener(pageChangeListener);
        ViewPagerFragmentAdapter mViewPagerFragmentAdapter = new ViewPagerFragmentAdapter(mFragmentManager,mFragmentList) ;
        viewpager.setAdapter(mViewPagerFragmentAdapter);
        // Page 0 holds the first non-empty list; the loop below sets tabIndex to that tab
        // explicitly instead of relying on the page listener, e.g. with no important users
        // tabIndex becomes indexNomal (1).
        viewpager.setCurrentItem(0);
        for(tabEntity tEntity:tabEntityList){
            if(tEntity.pageIndex==0) {
                tabIndex = tEntity.tabIndex;
                initTab();
                break;
            }
        }
    }
    //配置选项卡
    class tabEntity{
        /**
         * Pairs a tab identifier with the pager position of its fragment.
         */
        tabEntity(int tabIndex,int pageIndex){
            this.tabIndex = tabIndex;this.pageIndex = pageIndex;
        }
        int tabIndex;
        int pageIndex;
    }
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        @Override
        public void onPageSelected(int position) {
            // Maps a swiped-to page back to its tab and refreshes the tab bar; initTab then asks
            // the pager for the page it is already on.
            for(tabEntity tEntity:tabEntityList){
                if(tEntity.pageIndex==position) {
                    tabIndex = tEntity.tabIndex;
                    initTab();
                    break;
                }
            }
        }
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    } ;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1001 is handled; a position of -1 means the edited user did not
        // change.
        if(resultCode==RESULT_OK&&requestCode==1001){
            Bundle bundle = data.getExtras();
            int position = bundle.getInt("position");
            if(position==-1)//没有修改不更新
                return;
            MyUser myUser = (MyUser) bundle.getSerializable("MyUser");
            // The update goes to the fragment of the tab shown now; a result that arrives while
            // the manager tab is shown changes no list.
            if(tabIndex==indexImport&&imporFragment!=null)
                imporFragment.updateUser(position,myUser);
            if(tabIndex==indexNomal&&nomalFragment!=null)
                nomalFragment.updateUser(position,myUser);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
