/*
 * Finds and prepares the plot (LandInfo) a survey task belongs to, using the current fix in
 * LocationHelper.location. getLandInfo clears the local plot records first. For grid tasks (statue
 * -1) it takes the first stored plot within the plant's radius plus the configured buffer;
 * otherwise it loads the plot by landId. setLandInfo fills in the last survey's guid, time and
 * disease-field total, and initLandInfo builds a new plot at the current position. Static helpers
 * measure geodesic distance and reformat timestamps.
 */
package com.ixnonix.app.tasktab;

import android.app.Activity;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.LinearUnit;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.entity.LandInfo;
import com.ixnonix.app.sqlite.DataBaseOperate;
import com.ixnonix.app.sqlite.DataBaseUtil;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.util.LocationHelper;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.xml.FieldEntity;
import com.ixnonix.app.xml.TaskEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class TabLocationUtil {
    /**
     * Shared formats; dfTime is the input pattern for both getDate and getCurrentTime.
     */
    static final SimpleDateFormat dfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static final SimpleDateFormat df = new SimpleDateFormat("M月d日 H点m分");
    static final SimpleDateFormat currentDf = new SimpleDateFormat("H点m分");
    Activity activity;

    public TabLocationUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * 获取地块坐标信息
     *
     * @param taskEntity 任务
     * @return 地块信息
     */
    public LandInfo getLandInfo(TaskEntity taskEntity) {
        DataBaseOperate dbo = new DataBaseOperate();
        // deleteLocalLandInfo runs on every call, before either lookup.
        dbo.deleteLocalLandInfo();

        LandInfo land = null;
        if (taskEntity.statue == -1) {//网格化
            land = getCircleLand(taskEntity);
        } else {//大田
            land = dbo.getLandInfoById(taskEntity.landId);
        }
        dbo.close();
        return land;
    }

    /**
     * 获取网格化地块信息
     *
     * @param taskEntity 任务
     * @return 当前位置所在范围内的第一个地块，没有则为 null
     */
    public LandInfo getCircleLand(TaskEntity taskEntity) {
        SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
        // The search radius is the plant's radius plus the "Buffer" preference, and an empty
        // buffer adds 0. Example: radius 50 with buffer "10" gives a threshold of 60.
        double radius = systemDataBaseUtil.getRadiusByPlant(taskEntity.tabType);
        radius += TabLocationUtil.this.convertD(SharedPreUtil.read("Buffer"));
        DataBaseOperate dbo = new DataBaseOperate();
        List<LandInfo> landList = dbo.getLandInfoList(taskEntity.SqTabName);
        LandInfo circleLand = null;
        // Returns the first match in list order, not the nearest plot. With no location fix
        // IsInCircle is always false, so the result is null.
        for (LandInfo land : landList) {
            if (TabLocationUtil.this.IsInCircle(land.X, land.Y, radius)) {
                circleLand = land;
                break;
            }
        }
        dbo.close();
        return circleLand;
    }

    /**
     * 获取地块相关属性
     *
     * @param land       地块
     * @param taskEntity 任务
     */
    public void setLandInfo(LandInfo land, TaskEntity taskEntity) {
        DataBaseUtil dataBaseUtil = new DataBaseUtil();
        TaskEntity lastEntity = null;
        if (taskEntity.statue == -1) {//网格化
            // Grid tasks look up the latest record by plot guid alone; other tasks also pass the
            // task guid and survey date.
            lastEntity = dataBaseUtil.queryLastData(taskEntity.SqTabName, land.Guid, "", "");
        } else {//大田
            lastEntity = dataBaseUtil.queryLastData(taskEntity.SqTabName, land.Guid, taskEntity.guid, taskEntity.surveyDate);
        }
        dataBaseUtil.close();
        // 设置地块相关属性
        if (lastEntity != null) {
            land.DataGuid = lastEntity.guid;
            land.UploadTime = lastEntity.surveyDate;
            double count = 0;
            for (FieldEntity entity : lastEntity.listEntity) {
                //获取病虫害统计表值
                if (land.DiseaseField != null && !land.DiseaseField.equals("")) {
                    // DiseaseField lists field names joined by "+", so the split escapes the regex
                    // metacharacter. Each matching field's text value is added to the total.
                    // Example: "a+b" with values "3" and "2" gives 5. The cast requires the
                    // activity to be a BaseActivity.
                    String[] str = land.DiseaseField.split("\\+");
                    for (String str1 : str) {
                        if (entity.fieldName.equals(str1)) {
                            count += ((BaseActivity) activity).convertD(entity.textValue);
                        }
                    }
                }
            }
            land.DiseaseFieldValue = count;
        }
        // A Boolean unit forces the value to 0, even after summing and also when no earlier record
        // exists.
        if (land.Unit != null && (land.Unit.equals("Boolean") || land.Unit
                .equals("BOOLEAN"))) {
            land.DiseaseFieldValue = 0;
        }
    }

    /**
     * 初始化地块坐标信息
     *
     * @param taskEntity 任务
     * @return 新地块信息
     */
    public LandInfo initLandInfo(TaskEntity taskEntity) {
        LandInfo land = new LandInfo();
        land.NetId = SharedPreUtil.read("NetID");
        // Without a fix, X and Y keep the LandInfo defaults.
        if (LocationHelper.location != null) {
            land.X = LocationHelper.location.getLongitude();
            land.Y = LocationHelper.location.getLatitude();
        }
        land.Statue = "0";
        land.PlantStyle = taskEntity.tabType;
        land.Guid = UUID.randomUUID().toString();
        land.TabName = taskEntity.SqTabName;
        land.DataGuid = taskEntity.guid;
        land.CreateTime = ((BaseActivity) activity).dfTime.format(new Date());
        SystemDataBaseUtil imp = new SystemDataBaseUtil();
        // The stored radius is the plant radius alone, without the buffer that getCircleLand adds.
        double circleRadius = imp.getRadiusByPlant(taskEntity.tabType); // 获取缓冲区范围
        land.radius = circleRadius;
        land.DiseaseField = taskEntity.DiseaseField;
        land.DiseaseFieldName = taskEntity.DiseaseFieldName;
        land.Unit = taskEntity.Unit;
        land.Cumulative = taskEntity.Cumulative;
        land.UploadTime = taskEntity.surveyDate;
        return land;
    }

    /***
     *
     * 判断x,y组成的点到当前定位点的距离是否小于radius
     *
     * @param x
     *            点的经度
     * @param y
     *            点的纬度
     * @param radius
     *            半径
     * @return 无定位时返回 false
     */
    public boolean IsInCircle(double x, double y, double radius) {
        if (LocationHelper.location == null) {
            return false;
        }
        // The comparison is strict, so a point exactly at radius counts as outside.
        return GetDistince(x, y, LocationHelper.location.getLongitude(), LocationHelper.location.getLatitude()) < radius ? true : false;
    }

    /***
     * 传入两点的坐标，单位为度，计算两点之间的测地距离
     *
     * @param j1 第一点经度
     * @param w1 第一点纬度
     * @param j2 第二点经度
     * @param w2 第二点纬度
     * @return 距离
     */
    public static double GetDistince(double j1, double w1, double j2, double w2) {
        // Both points are read as longitude and latitude on WGS84. The distance comes back in the
        // unit built from code 9001, and radius in IsInCircle must use that same unit.
        SpatialReference spatialReference = SpatialReference.create(SpatialReference.WKID_WGS84);
        LinearUnit unit = new LinearUnit(9001);
        Point pAl = new Point(j1, w1);
        Point pBl = new Point(j2, w2);
        double dl = GeometryEngine.geodesicDistance(pAl, pBl, spatialReference,
                unit);
        return dl;
    }

    private double convertD(String str) {
        double rtn = 0;
        // Empty or unparsable text gives 0; a parse error is only logged.
        if (!str.equals("")) {
            try {
                rtn = Double.parseDouble(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return rtn;
    }

    /**
     * 将 yyyy-MM-dd HH:mm:ss 格式的时间转换为 M月d日 H点m分
     *
     * @param time 时间
     * @return 转换失败返回空字符串
     */
    public static String getDate(String time) {
        Date date;
        try {
            // A time that does not match dfTime returns an empty string instead of throwing.
            date = dfTime.parse(time);
            time = df.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            time = "";
        }
        return time;
    }

    /**
     * 将 yyyy-MM-dd HH:mm:ss 格式的时间转换为 H点m分
     *
     * @param time 时间
     * @return 转换失败返回空字符串
     */
    public static String getCurrentTime(String time) {
        Date date;
        try {
            // Same as getDate, but keeps only the hour and minute.
            date = dfTime.parse(time);
            time = currentDf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            time = "";
        }
        return time;
    }

}
