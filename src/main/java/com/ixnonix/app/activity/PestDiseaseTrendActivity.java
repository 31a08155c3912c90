/*
 * Shows a line chart of pest and disease figures for a chosen city, area, date range, survey table
 * and indicator, fetched from a web service. onCreate fills default filters from saved preferences
 * and the current date, then asks for the trend; each filter row opens a picker, and a changed
 * pick calls getPestDiseaseTrend again. The success callback parses a JSON array into mListTrend
 * and either empties the chart, when the first row has no Num, or hands off to initData, which
 * rebuilds two series: the value per date and its running total. Indicators, tableChanged and
 * names are shared between the picker callbacks, the request callback and initData.
 */
package com.ixnonix.app.activity;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.activity.util.DynamicLineChartManager;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.PestTrendEntity;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.util.AlertDialogUtil;
import com.ixnonix.app.util.DateTimeTool;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;
import com.ixnonix.app.widget.MyEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class PestDiseaseTrendActivity extends BaseActivity {
    @BindView(R.id.tv_city)
    MyEditText tvCity;
    @BindView(R.id.rl_city)
    RelativeLayout rlCity;
    @BindView(R.id.tv_area)
    MyEditText tvArea;
    @BindView(R.id.tl_area)
    RelativeLayout tlArea;
    @BindView(R.id.tv_start_time)
    MyEditText tvStartTime;
    @BindView(R.id.rl_stypse)
    RelativeLayout rlStypse;
    @BindView(R.id.tv_end_time)
    MyEditText tvEndTime;
    @BindView(R.id.rl_stsype)
    RelativeLayout rlStsype;
    @BindView(R.id.tv_type)
    MyEditText tvType;
    @BindView(R.id.rl_stype)
    RelativeLayout rlStype;
    @BindView(R.id.tv_tab_name)
    MyEditText tvTabName;
    @BindView(R.id.tv_indicators)
    MyEditText tvIndicators;
    @BindView(R.id.rl_indicators)
    RelativeLayout rlIndicators;
    /**
     * Rows of the last trend response in server order, cleared at the start of each successful
     * response; an empty response makes get(0) throw inside the callback, and its catch clears the
     * chart.
     */
    public List<PestTrendEntity> mListTrend = new ArrayList<PestTrendEntity>();
    private DynamicLineChartManager dynamicLineChartManager1;
    private List<String> names = new ArrayList<>();//折线名字集合
    private List<Integer> colour = new ArrayList<>();//折线颜色集合
    private AlertDialogUtil alertDialogUtil;
    private DateTimeTool dateTimeTool;
    /**
     * Type choices offered by the type picker; replaced by the comma-split server list each time
     * that picker loads.
     */
    private String[] crops = {"水稻", "玉米", "马铃薯", "蔬菜", "大豆", "杂食性"};
    /**
     * Survey table choices; replaced by the comma-split server list when the table picker loads.
     */
    private String[] tabArrays = {"马铃薯甲虫监测调查表"};
    /**
     * Indicator names split from the first row's DiseaseFieldName; null until the first successful
     * load, so the indicator row does nothing before then.
     */
    private String[] Indicators;
    private LineChart mChart1;
    /**
     * Scratch buffer holding the two y values of one date, value then running total, cleared after
     * each addEntry.
     */
    private List<Float> list = new ArrayList<>();
    /**
     * Set when a new survey table is picked, so the next initData puts that table's first
     * indicator into the indicator box.
     */
    private Boolean tableChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pest_disease_trend);
        ButterKnife.bind(this);
        // View setup must come first: the request reads the filter texts it fills and draws into
        // the chart manager it creates.
        intiView();
        getPestDiseaseTrend();
    }

    private void intiView() {
        initTileView("病虫害趋势");
        mChart1 = (LineChart) findViewById(R.id.dynamic_chart1);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance(); //得到日历
        calendar.setTime(new Date());
        // Start date defaults to one month back; Calendar clamps the day, so the 31st becomes the
        // last day of a shorter previous month.
        calendar.add(Calendar.MONTH,-1);
            String preDate =  formatter.format(calendar.getTime());
        tvStartTime.setText(preDate);
        tvEndTime.setText(dfDate.format(new Date()));

        // A stored city prefills city and area only when it is non-empty and not the excluded
        // literal; otherwise the area stays empty and the first request returns early.
        if (!SharedPreUtil.read("City").equals("") && !SharedPreUtil.read("City").equals("县")) {
            tvCity.setText(SharedPreUtil.read("City"));
            tvArea.setText(SharedPreUtil.read("Country"));
        }

        // User types 3 and 4 each get a preset type, table, indicator and pair of series names;
        // any other type leaves the table empty, so no request is sent until a table is picked.
        if (SharedPreUtil.read("nUserType").equals("3")) {
            tvType.setText("杂食性");
            tvTabName.setText("黏虫性诱数量记载表");
            tvIndicators.setText("诱虫数量");
            names.add("幼虫数量(头)");
            names.add("累计（头）");
        } else if (SharedPreUtil.read("nUserType").equals("4")) {
            tvType.setText("检疫任务");
            tvTabName.setText("大豆疫病调查表");
            tvIndicators.setText("发生面积");
            names.add("发生面积(亩)");
            names.add("累计（亩）");
        }
        dateTimeTool = new DateTimeTool(this);
        alertDialogUtil = new AlertDialogUtil(this);
        // One colour per series, in the same order as names: first the per-date value, then the
        // running total.
        colour.add(Color.CYAN);
        colour.add(Color.YELLOW);
        //初始化曲线图
        dynamicLineChartManager1 = new DynamicLineChartManager(mChart1, names, colour);
    }

    //获取病虫害发展趋势
    private void getPestDiseaseTrend() {
        // An empty area, table or date silently skips the request; city and indicator are not
        // checked and are sent as they are.
        if (tvArea.getText().toString().equals("") || tvTabName.getText().toString().equals("") || tvStartTime.getText().toString().equals("") || tvEndTime.getText().toString().equals("")) {
            return;
        }
        List<WebParam> params = new ArrayList<>();
        params.add(new WebParam("NetID", SharedPreUtil.read("NetID")));
        params.add(new WebParam("City", tvCity.getText().toString()));
        params.add(new WebParam("Area", tvArea.getText().toString()));
        params.add(new WebParam("TableName", tvTabName.getText().toString()));
        params.add(new WebParam("StartTime", tvStartTime.getText().toString()));
        params.add(new WebParam("EndTime", tvEndTime.getText().toString()));
        params.add(new WebParam("Indicators", tvIndicators.getText().toString()));
        // The loading dialog is dismissed in both the success and the failure callback.
        showDialog("正在加载...");
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "getPestDiseaseTrend", params, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String methodName, String result) {
                dismissDialog();
                mListTrend.clear();
                try {
                    JSONArray jarr = new JSONArray(result);
                    Gson gson = new Gson();
                    for (int i = 0; i < jarr.length(); i++) {
                        PestTrendEntity item = gson.fromJson(jarr.getJSONObject(i).toString(), PestTrendEntity.class);
                        mListTrend.add(item);
                    }
                    // Indicator choices and the no-data test are taken from the first row only.
                    Indicators = mListTrend.get(0).DiseaseFieldName.split(",");
                    // A null Num on the first row means no data: every series and time label is
                    // emptied and the chart falls back to its no-data text.
                    if (mListTrend.get(0).Num == null) {
                        dynamicLineChartManager1.lineData.clearValues();
                        dynamicLineChartManager1.timeList.clear();
                        for (int i = 0; i < dynamicLineChartManager1.lineDataSets.size(); i++) {
                            dynamicLineChartManager1.lineDataSets.get(i).clear();
                        }
                        // Lines are recreated only when the manager holds none, so later addEntry
                        // calls have series to write into.
                        if (dynamicLineChartManager1.lineDataSets.size() == 0) {
                            dynamicLineChartManager1.initLines(names);
                        }
                        mChart1.setNoDataText("暂无上报数据");
                        mChart1.clear();
                        mChart1.invalidate();
                        names.clear();

                    } else {
                        initData();
                    }
                } catch (Exception e) {
                    // Any parse or chart error, including a Num that Float.valueOf cannot read in
                    // initData, ends here with a cleared chart and a failure toast.
                    Log.e("曲线图报错信息", "parse trend failed", e);
                    mChart1.clear();
                    mChart1.invalidate();
                    makeToastLong("加载失败");
                }
            }

            @Override
            public void webserviceCallFailed(String methodName, String err) {
                dismissDialog();
                makeToastLong("加载失败");
            }

        });
    }

    //刷新显示曲线
    public void initData() {

        // Called only after a load whose first row has a Num. After a table change the indicator
        // box takes the new table's first indicator, so the series name matches the data returned.
        if (tableChanged) {
            tvIndicators.setText(Indicators[0]);
            tableChanged = false;
        }
        names.clear();
        // Series names join the indicator text with the first row's Unit, e.g. indicator "A" and
        // Unit "(kg)" give "A(kg)"; the second name is the cumulative label with the same unit.
        names.add(tvIndicators.getText().toString() + mListTrend.get(0).Unit);
        names.add("累计"+mListTrend.get(0).Unit);
        Log.d("曲线图报错信息",tvIndicators.getText().toString() + mListTrend.get(0).Unit);
        Log.d("曲线图报错信息",mListTrend.get(0).Unit);
        Log.d("曲线图报错信息",names.size()+"");
        dynamicLineChartManager1.lineData.clearValues();
        dynamicLineChartManager1.timeList.clear();
        for (int i = 0; i < dynamicLineChartManager1.lineDataSets.size(); i++) {
            dynamicLineChartManager1.lineDataSets.get(i).clear();
        }
        // The data sets are emptied and then dropped, so initLines always rebuilds them with the
        // new names and the size check below always passes.
        dynamicLineChartManager1.lineDataSets.clear();
        if (dynamicLineChartManager1.lineDataSets.size() == 0) {
            dynamicLineChartManager1.initLines(names);
        }

        list.clear();
        // a is the running total: Num values 2, 3, 5 give points (2, 2), (3, 5), (5, 10), each
        // added under that row's Date as its x label.
        float a = 0;
        for (int i = 0; i < mListTrend.size(); i++) {
            a += Float.valueOf(mListTrend.get(i).Num);
            list.add(Float.valueOf(mListTrend.get(i).Num));
            list.add(Float.valueOf(a));
            dynamicLineChartManager1.addEntry(list, mListTrend.get(i).Date);
            list.clear();
        }

        // refresh replaces the viewport's touch matrix with this half-scale one, so the zoom after
        // a reload does not depend on any earlier pinch or pan.
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);//图表放大程度
        mChart1.getViewPortHandler().refresh(matrix, mChart1, false);//缩放图表
    }

    /**
     * Level of the list being picked, "1" for city and "2" for area; read later in the picker
     * callback to decide between clearing the area and reloading.
     */
    String level = "";

    @OnClick({R.id.rl_city, R.id.tl_area, R.id.rl_stypse, R.id.rl_stsype, R.id.rl_stype, R.id.rl_type, R.id.rl_indicators})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_city:
                showArray("City", tvCity);
                break;
            case R.id.tl_area:
                showArray("Country", tvArea);
                break;
            case R.id.rl_stypse:
                // The date pickers report the string "true" when a date was set; only then is the
                // trend reloaded.
                dateTimeTool.showDatePickerDialog(tvStartTime, new ResultBack() {
                    @Override
                    public void onResultBack(Object result) {
                        if (result.toString().equals("true")) {
                            getPestDiseaseTrend();
                        }
                    }
                });
                break;
            case R.id.rl_stsype:
                dateTimeTool.showDatePickerDialog(tvEndTime, new ResultBack() {
                    @Override
                    public void onResultBack(Object result) {
                        if (result.toString().equals("true")) {
                            getPestDiseaseTrend();
                        }
                    }
                });
                break;
            // Opens the table picker (queryType "2") for the chosen type; with no type, nothing is
            // requested.
            case R.id.rl_type:
                String type = tvType.getText().toString();
                if (type.equals("")) {
                    makeToast("请先选择类型");
                    return;
                }
                getDiseaseQuestionnaire(type, "2");
                break;
            // Opens the type picker (queryType "1"); the empty type makes the request send the
            // default type.
            case R.id.rl_stype:
                getDiseaseQuestionnaire("", "1");
                break;
            case R.id.rl_indicators:
                // Indicators is filled only by a successful load, so before that the indicator row
                // does nothing.
                if (Indicators == null || Indicators.length < 1) {
                    return;
                }
                alertDialogUtil.showDialog(tvIndicators, "选择指标", Indicators, new ResultBack() {
                    @Override
                    public void onResultBack(Object result) {
                        if (result.equals("true")) {
                            getPestDiseaseTrend();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Loads a city list (level 1) or an area list for the chosen city (level 2) through
     * getAreaList; when its callback fires, the entries for Type are read from the local
     * dictionary database and offered in a picker. A new city clears the area, which holds back
     * requests until an area is picked; a new area reloads the trend.
     */
    public void showArray(final String Type, final EditText editText) {
        final String oldValue = editText.getText().toString();
        String parentCode = "";
        if (Type.equals("City")) {
            level = "1";
        }

        if (Type.equals("Country")) {
            level = "2";
            parentCode = tvCity.getText().toString();
            // The area list needs a parent city; without one the user is prompted and nothing
            // loads.
            if (parentCode.equals("")) {
                makeToast("请先选择所在城市");
                return;
            }
        }
        showDialog("加载中...");
        getAreaList(parentCode, level, Type, new ResultBack() {
            @Override
            public void onResultBack(Object result) {
                dismissDialog();
                SystemDataBaseUtil sql = new SystemDataBaseUtil();
                final String[] dics = sql.getDictionarys(Type);
                sql.close();
                // The dialog opens when there is at least one entry.
                if (dics.length > 0) {
                    alertDialogUtil.showCropVarietiesDialog(editText, Type, dics, new ResultBack() {
                        @Override
                        public void onResultBack(Object result) {
                            // oldValue was captured before the dialog opened, so picking the same
                            // entry again changes nothing.
                            if (oldValue.equals(editText.getText().toString())) {
                                return;
                            } else if (level == "1") {
                                tvArea.setText("");
                            } else {
                                getPestDiseaseTrend();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Requests either the type list (queryType "1") or the table list for a type (queryType "2")
     * as one comma-separated string and shows it in a picker. An empty or catch-all type is sent
     * as the default type.
     */
    public void getDiseaseQuestionnaire(String type, final String queryType) {
        List<WebParam> list = new ArrayList<>();
        if (type.equals("") || type.equals("全部")) {
            list.add(new WebParam("Type", "检疫任务"));
        } else {
            list.add(new WebParam("Type", type));
        }
        list.add(new WebParam("nUserType", SharedPreUtil.read("nUserType")));
        list.add(new WebParam("queryType", queryType));
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "getDiseaseQuestionnaire", list, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String methodName, String result) {
                dismissDialog();
                // An empty reply gets the same network message as a failed call.
                if (result.length() > 0) {
                    if (queryType.equals("1")) {
                        crops = result.split(",");
                        alertDialogUtil.showDialogCanBack(tvType, "选择类型", crops, new ResultBack() {
                            @Override
                            public void onResultBack(Object result) {
                                // Re-picking the current type changes nothing; otherwise table and
                                // indicator are cleared, so no trend is fetched until a table is
                                // chosen.
                                if (result.toString().equals(tvType.getText().toString())) {
                                    return;
                                }
                                tvIndicators.setText("");
                                tvType.setText(result.toString());
                                tvTabName.setText("");
                            }
                        });
                    } else {
                        tabArrays = result.split(",");
                        alertDialogUtil.showDialog(tvTabName, "选择调查表", tabArrays, new ResultBack() {
                            @Override
                            public void onResultBack(Object result) {
                                if (result.toString().equals("true")) {
                                    // tableChanged makes initData take the new table's first
                                    // indicator; the indicator text is cleared first, so this
                                    // request goes out with an empty indicator.
                                    tableChanged = true;
                                    tvIndicators.setText("");
                                    getPestDiseaseTrend();
                                }
                            }
                        });
                    }
                } else {
                    makeToast("请检查网络");
                }
            }

            @Override
            public void webserviceCallFailed(String methodName, String err) {
                dismissDialog();
                makeToast("请检查网络");
            }
        });
    }
}
