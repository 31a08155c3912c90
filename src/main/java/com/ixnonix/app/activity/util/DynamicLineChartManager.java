package com.ixnonix.app.activity.util;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 曲线图: one line per name, in the given colours; each addEntry adds one x position labelled with
 * its time and one value to every line.
 */
public class DynamicLineChartManager {

    private LineChart lineChart;
    private List<Integer> colors;
    public LineData lineData = new LineData();
    public List<LineDataSet> lineDataSets = new ArrayList<>();
    /**
     * The x label of each entry index.
     */
    public List<String> timeList = new ArrayList<>();

    public DynamicLineChartManager(LineChart lineChart, List<String> names, List<Integer> colors) {
        this.lineChart = lineChart;
        this.colors = colors;
        initLineChart();
        initLines(names);
    }

    private void initLineChart() {
        Description description = new Description();
        description.setText("");
        lineChart.setDescription(description);
        lineChart.setDrawGridBackground(false);
        lineChart.getLegend().setForm(Legend.LegendForm.LINE);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getAxisLeft().setAxisMinimum(0f);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int) value;
                return index >= 0 && index < timeList.size() ? timeList.get(index) : "";
            }
        });
    }

    /**
     * 初始化曲线: one empty line per name, the i-th in the i-th colour. The chart gets lineData again,
     * since LineChart.clear drops it.
     */
    public void initLines(List<String> names) {
        for (int i = 0; i < names.size(); i++) {
            LineDataSet lineDataSet = new LineDataSet(new ArrayList<Entry>(), names.get(i));
            lineDataSet.setColor(colors.get(i % colors.size()));
            lineDataSet.setCircleColor(colors.get(i % colors.size()));
            lineDataSet.setLineWidth(1.5f);
            lineDataSet.setCircleRadius(3f);
            lineDataSet.setMode(LineDataSet.Mode.LINEAR);
            lineDataSets.add(lineDataSet);
            lineData.addDataSet(lineDataSet);
        }
        lineChart.setData(lineData);
    }

    /**
     * 添加数据: values.get(i) goes to line i at the next x position, labelled time.
     */
    public void addEntry(List<Float> values, String time) {
        timeList.add(time);
        float x = timeList.size() - 1;
        for (int i = 0; i < lineDataSets.size() && i < values.size(); i++) {
            lineData.addEntry(new Entry(x, values.get(i)), i);
        }
        lineData.notifyDataChanged();
        lineChart.notifyDataSetChanged();
        lineChart.setVisibleXRangeMaximum(6);
        lineChart.moveViewToX(x);
        lineChart.invalidate();
    }
}
