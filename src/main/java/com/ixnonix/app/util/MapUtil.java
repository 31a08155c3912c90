/*
 * Static helpers for an ArcGIS MapView. They turn kilometres into degrees, buffer a point into a
 * circle, and turn a touch or screen point into a small square polygon in map coordinates. They
 * also grow envelopes by half their size on every side, compute great-circle distances in metres,
 * the angle between two points against the X axis, and polygon area in mu. The remaining helpers
 * format distances as Chinese text, decide label visibility from map scale, and render a label
 * layout to a Bitmap. No method changes shared state; the shared pieces are the mutable public
 * mapCenter, the package-visible pixel half-size distance read by the MotionEvent buffers, and one
 * DecimalFormat reused by getLength.
 */
package com.ixnonix.app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.esri.core.geometry.AreaUnit;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.Unit;
import com.ixnonix.app.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * <ul>
 * <li>计算工具</li>
 * </ul>
 */

public class MapUtil {

    //地图中心位置
    public static Point mapCenter = new Point(106.50713512534105, 38.41871977274663);

    /**
     * 千米转度
     *
     * @param distance
     * @return
     */
    public static Double km2Degree(Double distance) {
        // 每千米对应的度数：360 / 地球周长(千米)
        return distance * 0.008992661340005603;
    }


    /**
     * 获取圆形面
     * @param origin 中心点
     * @param distance 半径
     * @param mapView mapview
     */
    public static Polygon getCircle(Point origin, double distance,
                                    MapView mapView) {
        // 获得参考系统统的空间参考（平面坐标系）
        final SpatialReference spatialReference = mapView
                .getSpatialReference();
        // The buffer is taken in the map's own spatial reference and unit, so distance is in map
        // units (degrees when the map uses a geographic reference), and the returned polygon is in
        // that same reference.
        final Unit mapUnit = spatialReference.getUnit();
        // geomentryEngine对象
        final Geometry cproj = GeometryEngine.buffer(origin,
                spatialReference, distance, spatialReference.getUnit());
        // 得到圆覆盖区域
         return  (Polygon) cproj;
    }

    /**
     * Shared by getLength; the pattern gives at most one decimal and drops a zero decimal, so 2.0
     * prints as 2 and 1.25 prints as 1.2 under the default half-even rounding.
     */
    static final DecimalFormat df = new DecimalFormat("#.#");
    /**
     * Formats metres: below 1000 the value stays in metres, otherwise it is divided by 1000 and
     * shown in kilometres, e.g. 999 gives 999米 and 1500 gives 1.5公里.
     */
    public static String getLength(double length) {
        String l;
        if (length < 1000) {
            l = df.format(length) + "米";
        } else{
            l = df.format(length / 1000) + "公里";
        }
        return l;
    }
    /**
     * Half the side of the touch squares, in screen pixels; both MotionEvent buffers read it, so
     * changing it resizes every touch hit area.
     */
    static int distance = 50;

    /**
     * Builds a 100 by 100 pixel square around the touch and converts each screen corner to map
     * coordinates, so the same square covers a larger map area when the map is zoomed out.
     */
    public static Polygon getSingleBuffer(MotionEvent location, MapView mapView) {
        final Polygon polygon = new Polygon();
        final Point lt = mapView.toMapPoint(new Point(location.getX() - distance, location.getY() + distance));
        final Point lb = mapView.toMapPoint(new Point(location.getX() - distance, location.getY() - distance));
        final Point rb = mapView.toMapPoint(new Point(location.getX() + distance, location.getY() - distance));
        final Point rt = mapView.toMapPoint(new Point(location.getX() + distance, location.getY() + distance));
        // Corners run left-top, left-bottom, right-bottom, right-top and back to the first corner,
        // which closes the ring.
        polygon.startPath(lt);
        polygon.lineTo(lb);
        polygon.lineTo(rb);
        polygon.lineTo(rt);
        polygon.lineTo(lt);
        return polygon;
    }

    /**
     * Same square as the MotionEvent getSingleBuffer, but every corner is moved 20 pixels along
     * screen Y before conversion; Android screen Y grows downward, so the square sits 20 pixels
     * below the touch.
     */
    public static Polygon getSingleBufferForTop(MotionEvent location, MapView mapView) {
        Polygon polygon = new Polygon();
        Point lt = mapView.toMapPoint(new Point(location.getX() - distance, location.getY() + distance + 20));
        Point lb = mapView.toMapPoint(new Point(location.getX() - distance, location.getY() - distance + 20));
        Point rb = mapView.toMapPoint(new Point(location.getX() + distance, location.getY() - distance + 20));
        Point rt = mapView.toMapPoint(new Point(location.getX() + distance, location.getY() + distance + 20));
        polygon.startPath(lt);
        polygon.lineTo(lb);
        polygon.lineTo(rb);
        polygon.lineTo(rt);
        polygon.lineTo(lt);
        return polygon;
    }

    /**
     * Treats location as a screen point, not a map point, and uses a fixed half-size of 15 pixels
     * instead of distance, giving a 30 by 30 pixel square in map coordinates.
     */
    public static Polygon getSingleBuffer(Point location, MapView mapView) {
        Polygon polygon = new Polygon();
        Point lt = mapView.toMapPoint(new Point(location.getX() - 15, location.getY() + 15));
        Point lb = mapView.toMapPoint(new Point(location.getX() - 15, location.getY() - 15));
        Point rb = mapView.toMapPoint(new Point(location.getX() + 15, location.getY() - 15));
        Point rt = mapView.toMapPoint(new Point(location.getX() + 15, location.getY() + 15));
        polygon.startPath(lt);
        polygon.lineTo(lb);
        polygon.lineTo(rb);
        polygon.lineTo(rt);
        polygon.lineTo(lt);
        return polygon;
    }

    /**
     * 得到一个Envelope将给定Envelope向水平及竖直方向均放大2倍得到
     * @param e
     * @return
     */
    public static Envelope getMapEnvelope(Envelope e) {
        double xMax = e.getXMax();
        double yMax = e.getYMax();
        double xMin = e.getXMin();
        double yMin = e.getYMin();
        // Each side moves out by half the width or height, so the result is twice as wide and tall
        // around the same center, e.g. (0,0)-(10,4) becomes (-5,-2)-(15,6).
        double offsetY = (yMax - yMin) / 2;
        double offsetX = (xMax - xMin) / 2;

        xMin = xMin - offsetX;
        xMax = xMax + offsetX;
        yMin = yMin - offsetY;
        yMax = yMax + offsetY;

        return new Envelope(xMin, yMin, xMax, yMax);
    }


    /**
     * 获得默认的地图显示范围
     */
    public static Envelope getShowEnvelope() {
        // Fixed extent in the order xMin, yMin, xMax, yMax, independent of any map state.
        return new Envelope(123.55429612536580,
                42.408058616945820,
                129.770942606458870,
                53.166448201708990);
    }

    /**
     * 从一组点计算得到包含所有点并向外扩展一半宽高的Envelope
     *
     * @param points
     * @return
     */
    public static Envelope getEnvelopeByPoints(List<Point> points) {
        // All four bounds start at 0, and xMax == 0 marks that no point has been read yet, so the
        // first point seeds every bound; an empty list leaves them at 0 and yields a zero-size
        // envelope at the origin.
        double xMax = 0;
        double yMax = 0;
        double xMin = 0;
        double yMin = 0;

        for (Point point : points) {
            if (xMax == 0) {
                xMax = point.getX();
                xMin = point.getX();
                yMax = point.getY();
                yMin = point.getY();
                continue;
            }

            if (xMax < point.getX()) {
                xMax = point.getX();
            }

            if (xMin > point.getX()) {
                xMin = point.getX();
            }

            if (yMax < point.getY()) {
                yMax = point.getY();
            }

            if (yMin > point.getY()) {
                yMin = point.getY();
            }
        }
        // As in getMapEnvelope, the box grows by half its size on each side. Points (1,1) and
        // (3,5) give bounds 1..3 by 1..5, offsets 1 and 2, and the envelope (0,-1)-(4,7); a single
        // point gives a zero-size envelope.
        double offsetY = (yMax - yMin) / 2;
        double offsetX = (xMax - xMin) / 2;

        xMin = xMin - offsetX;
        xMax = xMax + offsetX;
        yMin = yMin - offsetY;
        yMax = yMax + offsetY;

        return new Envelope(xMin, yMin, xMax, yMax);
    }

    public static final double earthRadius = 6371.393; // 地球的半径，单位：千米km

    /**
     * Degrees to radians, used by getDistance.
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 两点间距离，单位：米
     */
    public static double getDistance(double lat1, double lng1,
                                     double lat2, double lng2) {
        // Haversine formula: latitudes and longitudes come in degrees, a and b are their
        // differences in radians, and s becomes the central angle in radians.
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        // Multiplies by EARTH_RADIUS (6378.137 km), not by the earthRadius constant above, giving
        // kilometres.
        s = s * EARTH_RADIUS;
        // Rounding to four decimal kilometres before multiplying by 1000 keeps 0.1 m steps, e.g.
        // 1.23456789 km becomes 12346, then 1.2346 km, then about 1234.6 m.
        s = Math.round(s * 10000) ;
        return s / 10000 * 1000;
    }

    /**
     * Static field initialised when the class loads, so getDistance can read it although it is
     * declared after that method.
     */
    private static double EARTH_RADIUS = 6378.137; // 地球半径 单位:千米
    /**
     * 计算出以点A为原点的坐标系中，B以X轴为基准，旋转的角度
     * 以点A、B所在直线和X轴所成的直角三角形。
     *
     * @param pointX        点A坐标X
     * @param pointY        点A坐标Y
     * @param anotherPointX 点B坐标X
     * @param anotherPointY 点B坐标Y
     * @return 角度
     */
    public static float calulateXYAnagle(double pointX, double pointY,
                                         double anotherPointX, double anotherPointY) {
        // The base angle comes from atan of |dy/dx|, so it lies in 0..90 degrees; the branches
        // below place it by where B lies relative to A.
        float returnAngle = 0;
        // 计算得到斜边所在直线和X轴的夹角弧度
        double c = Math.atan(Math.abs((anotherPointY - pointY) / (anotherPointX - pointX)));
        // 将弧度转换为角度
        double angle = c * 180 / Math.PI;
        // With A at (0,0): B=(1,1) gives -45, B=(1,-1) gives 45, B=(-1,1) gives -180+45 = -135,
        // and B=(-1,-1) falls to the last branch and gives 135.
        if (anotherPointX > pointX && anotherPointY > pointY) {
            returnAngle = (float) -angle;
        } else if (anotherPointX > pointX && anotherPointY < pointY) {
            returnAngle = (float) angle;
        } else if (anotherPointX < pointX && anotherPointY > pointY) {
            returnAngle = (float) -180 + (float) angle;
        } else {
            returnAngle = (float) 180 - (float) angle;
        }
        return returnAngle;

    }

    /**
     * 封闭平面面积计算
     *
     * @param ptsList
     * @return
     */
    public static double getArea(List<Point> ptsList, MapView mMapView) {
        // Points are joined in list order into one ring, and geodesicArea measures it in the map's
        // spatial reference, so the points must already be in that reference.
        Polygon inputPolygon = new Polygon();
        for (int i = 0; i < ptsList.size(); i++) {
            Point p = ptsList.get(i);

            if (i == 0) {
                inputPolygon.startPath(p);
            } else {
                inputPolygon.lineTo(p);
            }
        }
        // The factor 0.0015 turns square metres into mu (about 1/666.7), so 10000 m² returns 15.
        return GeometryEngine.geodesicArea(inputPolygon, mMapView.getSpatialReference(), new AreaUnit(AreaUnit.Code.SQUARE_METERS)) * 0.0015;//转换为亩

    }


    /**
     * 获取以圆心为中心的圆周上等距的点
     *
     * @param center 中心点
     * @param radius    半径，单位米
     */

    private static final int pointCount = 50;

    /**
     * Returns pointCount points spaced 360/pointCount degrees apart (7.2 degrees for 50). Index 0
     * lies straight above the center in Y (sin 0, cos 1), and rising i moves toward larger X
     * first. radius is added to the coordinates directly, so it must be in the same units as
     * center.
     */
    private static Point[] getPoints(Point center, double radius) {
        Point[] myPoint = new Point[pointCount];
        double sin;
        double cos;
        double x;
        double y;
        // The counter is a double so the angle division is done in floating point; it is cast back
        // to int only for the array index.
        for (double i = 0; i < pointCount; i++) {
            sin = Math.sin(2 * Math.PI * i / pointCount);
            cos = Math.cos(2 * Math.PI * i / pointCount);
            x = center.getX() + sin * radius;
            y = center.getY() + cos * radius;
            myPoint[(int) i] = new Point(x, y);
        }
        return myPoint;
    }




    /**
     * 计算区域底部中间偏上的位置
     *
     * @param geometry
     * @return
     */
    public static Point getBottomLeftPoint(Geometry geometry) {
        Envelope envelope = new Envelope();
        geometry.queryEnvelope(envelope);
        double xMax = envelope.getXMax();
        double xMin = envelope.getXMin();
        double yMax = envelope.getYMax();
        double yMin = envelope.getYMin();
        // X is the envelope's center and Y lies one eighth of the height above the bottom, e.g. Y
        // bounds 0..8 give Y = 1.
        return new Point((envelope.getCenterX()), yMin + ((yMax - yMin) / 8));
    }

    /**
     * 通过类型判断标签是否显示
     *
     * @param type
     * @param scale
     * @return
     */
    public static boolean getVisibleByType(String type, double scale) {
        // True only when scale is at or below the threshold for the type. 水稻 uses the smaller
        // threshold and every other type the larger, so other labels stay visible further zoomed
        // out. A null type throws, since equals is called on it.
        if (type.equals("水稻")) {
            if (scale <= 13830.643304519277) {
                return true;
            }
        } else {
            if (scale <= 28699.278699723272) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取view对应的Bitmap
     *
     * @param mContext
     * @param label
     * @return
     */
    public static Bitmap getGraphicView(Activity mContext, String label) {

        // Inflates a fresh pop_land_view with no parent, writes label into tv_content, lays it out
        // at its own measured size and returns its drawing cache as the Bitmap.
        LayoutInflater inflater = mContext.getLayoutInflater();
        RelativeLayout layout = (RelativeLayout) inflater.inflate(
                R.layout.pop_land_view, null);
        // Density is truncated to int before scaling the 80 height, so a density of 1.5 gives 80
        // pixels and 2.75 gives 160.
        int scale = (int) mContext.getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, scale * 80);
        params.setMargins(0, 0, 0, 0);
        layout.setLayoutParams(params);
        TextView txv = (TextView) layout.findViewById(R.id.tv_content);
        txv.setText(label);

        layout.destroyDrawingCache();
        // UNSPECIFIED on both axes lets the layout take the size its content asks for; layout must
        // follow measure, or the view keeps zero size and the cache has nothing to draw.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        layout.measure(w, h);
        layout.layout(0, 0, layout.getMeasuredWidth(),
                layout.getMeasuredHeight());
        layout.setDrawingCacheEnabled(true);
        return layout.getDrawingCache(true);
    }

    /**
     * 距离显示
     * @param distance
     * @return
     */
    public  static  String  getDistanceStr(double distance){
        // Under 10 m gives a fixed 10米内, and 10 to 999 m gives truncated metres (12.9 gives 12米处).
        // From 1000 m it gives kilometres with #.0, which always shows one decimal, so 1000 gives
        // 1.0公里处 and 1500 gives 1.5公里处.
        if(distance<1000){
            if(distance < 10)
                return "10米内";
            else
                return ((int) distance) + "米处";
        }else{
            return  new DecimalFormat("#.0").format(distance/1000) + "公里处";
        }
    }

    /**
     * 距离显示
     * @param distance 1位小数
     * @return
     */
    public  static  String  getDistance(double distance){
        // Same split as getDistanceStr without the under-10 case. Metres are truncated, and
        // kilometres use #.#, which drops a zero decimal, so 1000 gives 1公里 and 1500 gives 1.5公里.
        if(distance<1000)
            return  ((int) distance) + "米";
        else
            return  new DecimalFormat("#.#").format(distance/1000) + "公里";
    }

    /*
     * 获取当前比例尺，固定值
     */
    public static double getScale(MapView mapView) {

        // mapView is not read; every call returns this constant.
        return 28950;
    }

}
