/*
 * Lets a user pick a person and a date in a popup, loads that person's GPS points for the day from
 * a web service and replays them as a track on a map. The name and date choices come from the
 * local database first, and fall back to web service calls whose results are stored locally before
 * use. Pressing select runs loadPosition, which fills pointList, and then startDraw, which plots
 * every point, fits the map to them and starts MyRunnable on a Handler. MyRunnable then moves one
 * marker and extends one polyline point by point. It shares index, arrowId, trackId and polyline
 * with clearMap, which resets them. initData, setMapView and showPopupWindow must run before any
 * click or draw, since they set up the views, map and symbols these steps use.
 */
package com.ixnonix.app.activity.map;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.activity.MapActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.TrackPoint;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.sqlite.DataBaseUtil;
import com.ixnonix.app.util.AlertDialogUtil;
import com.ixnonix.app.util.BitmapHandle;
import com.ixnonix.app.util.DateTimeTool;
import com.ixnonix.app.util.MapUtil;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackPopupWindow {
	private MapActivity activity;
	private AlertDialogUtil alertDialogUtil;
	/**
	 * Formats the total in the larger unit with at most one decimal, e.g. 2.36 gives 2.4.
	 */
	private final DecimalFormat df = new DecimalFormat("#.#");
	private WebServiceRequest request;
	private View popView, positionView;
	private TextView textViewGpsTime, textViewAllMileage;
	private PictureMarkerSymbol arrowMarkerSymbol, pointSymbol;
	private SimpleLineSymbol simpleLineSymbol;
	private Polyline polyline;
	private PopupWindow mPopWindow;
	private DateTimeTool dateTimeTool;
	private double allMileage;
	private MapView mMapView;

	private EditText editTextName, editTextDate;
	/**
	 * Last selected pair, written back into the fields each time the popup opens and compared on
	 * select to decide whether pointList can be reused.
	 */
	private String defaultDate = "", defaultName = "";
	
	//所有调查员netID、name
	private List<String> netIdList  = new ArrayList<String>();
	/**
	 * Parallel lists: the name at position i belongs to the netID at position i, so lookups search
	 * the names and take the netID at the same index.
	 */
	private List<String> userNameList = new ArrayList<String>();

	//轨迹点信息
	private List<TrackPoint> pointList = new ArrayList<TrackPoint>();
	private MyRunnable myRunnable = new MyRunnable();
	private int period = 500;
	private Handler postHandler = new Handler();
	/**
	 * Replay state: index is the next point to draw, advanced by MyRunnable and reset to 0 by
	 * clearMap; period is the delay in milliseconds between points.
	 */
	int index = 0;

	private GraphicsLayer trackLayer = new GraphicsLayer(), trackPointLayer = new GraphicsLayer();
	/**
	 * Ids returned by addGraphic for the moving marker and the track line; -1 means not added yet,
	 * so the next run adds a graphic instead of updating one.
	 */
	private int arrowId = -1, trackId = -1;

	// 画轨迹的范围
	double xMax = 0, yMax = 0, xMin = 0, yMin = 0;
	
    /**
     * When true, the next MyRunnable run returns without drawing or rescheduling, which ends the
     * replay.
     */
    public boolean isStop ;

	/*
	 * 点击监听
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Names are fetched from the service only when the local list is empty; otherwise the
			// picker opens at once.
			case R.id.et_track_name:
				// 调查员
				if (userNameList .size() == 0) {
					loadData();
				}else {
					selectName();
				}
				break;
			case R.id.et_track_date:
				if (editTextName.getText().toString().equals("")) {
					activity.makeToastLong("\u8bf7\u9009\u62e9\u8c03\u67e5\u5458");
					return;
				}
				// Finds the netID for the typed name by its index in the parallel lists; if no
				// name matches, netID stays empty.
				String name =editTextName.getText().toString();
				String netID = "";
				for (int i = 0; i < userNameList.size(); i++) {
					if (name.equals(userNameList.get(i))) {
						netID = netIdList.get(i);
						break;
					}
				}
				// Dates cached in the local database are offered first; the service is asked only
				// when none are stored for this netID.
				DataBaseUtil dataBaseUtil = new DataBaseUtil();
				String[] dates = dataBaseUtil.queryGpsDate(netID);
				dataBaseUtil.close();
				if (dates.length > 0) {
					alertDialogUtil.showDialog(editTextDate , "\u9009\u62e9\u65e5\u671f", dates);
				}else {
					loadDateTime(netID);
				}
				break;
			case R.id.rl_pop_view:
				mPopWindow.dismiss();
				break;
			// 选择
			case R.id.btn_select:
				if (editTextName.getText().toString().equals("")) {
					activity.makeToastLong("\u8bf7\u9009\u62e9\u8c03\u67e5\u5458");
					return;
				} else if (editTextDate.getText().toString().equals("")) {
					activity.makeToastLong("\u8bf7\u9009\u62e9\u65e5\u671f");
					return;
				}
				mPopWindow.dismiss();
				// 对比上次选择是否一样，一样则不重新加载轨迹
				if (defaultDate .equals( editTextDate .getText().toString())&&defaultName.equals(editTextName .getText().toString())) {
					if (pointList .size() > 0) {
						startDraw();
					} else {
						loadPosition();
					}
					return;
				}
				// These are saved before the request returns. If that load fails or is empty,
				// choosing the same pair again reloads it from the cached branch above.
				defaultDate = editTextDate.getText().toString();
				defaultName = editTextName.getText().toString();
				loadPosition();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	public TrackPopupWindow(MapActivity activity) {
		this.activity = activity;
	}

	/**
	 * 初始化
	 */
	public void initData() {
		// Must run before showPopupWindow and any drawing, because it creates the dialog helper,
		// the web request, the symbols and the text views that clearMap writes to.
		popView = activity.findViewById(R.id.view_tab_track);
		dateTimeTool = new DateTimeTool(activity);
		alertDialogUtil = new AlertDialogUtil(activity);
		request = new WebServiceRequest();
		// 1. 持有个PictureMarkerSymbol对象
		Drawable d = activity.getBaseContext().getResources().getDrawable(R.mipmap.icon_people);
		arrowMarkerSymbol = new PictureMarkerSymbol(BitmapHandle.zoomDrawable(d, 1.2f, 0));
		d = activity.getBaseContext().getResources().getDrawable(R.mipmap.icon_track_point_blue);
		pointSymbol = new PictureMarkerSymbol(BitmapHandle.zoomDrawable(d, 2, 0));
		simpleLineSymbol = new SimpleLineSymbol(Color.rgb(66, 133, 244), 2.5f);
		textViewGpsTime = (TextView) activity.findViewById(R.id.tv_gps_time);
		textViewAllMileage = (TextView) activity.findViewById(R.id.tv_all_me);
		positionView = activity.findViewById(R.id.ll_position_view);
		// Fills the name lists from the local database so a first click can skip the network.
		search();
	}
	
	/*
	 * 查询用户列表
	 */
	private void search(){
		DataBaseUtil dataBaseUtil = new DataBaseUtil();
		dataBaseUtil.searchUsers(netIdList,userNameList);
		dataBaseUtil.close();
	}

	/**
	 * 显示弹框
	 */
	public void showPopupWindow() {
		// 加载弹出的布局Layout。
		if (mPopWindow == null) {
			// The popup and its fields are built once and reused on later calls.
			View view = View.inflate(activity, R.layout.view_popup_window_track, null);
			// 构建PoPupWindow对象
			mPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			initPopupWindow(view);
		}
		//设置数据
		setData();
		//获取屏幕坐标
		int[] location = new int[2];
		// Places the popup from popView's screen coordinates; just before this, the fields are
		// refilled with the last chosen name and date.
		popView.getLocationOnScreen(location);
		mPopWindow.showAtLocation(popView, Gravity.NO_GRAVITY, location[0] - mPopWindow.getWidth() , location[1]);
		mPopWindow.update();
	}
	
	
	/**
	 * 设置数据
	 */
	private void setData(){
		editTextDate.setText(defaultDate);
		editTextName.setText(defaultName);
	}

	/**
	 * 初始化弹出框
	 * 
	 * @param fatherView
	 */
	private void initPopupWindow(View fatherView) {
		editTextName = (EditText) fatherView.findViewById(R.id.et_track_name);
		editTextDate = (EditText) fatherView.findViewById(R.id.et_track_date);
		// 设置使得输入框后有小箭头
		Drawable leftDrawable = activity.getResources().getDrawable(R.mipmap.icon_down);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set here to half
		// its minimum size; the one drawable is shared by both fields.
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth() / 2, leftDrawable.getMinimumHeight() / 2);
		editTextName.setCompoundDrawables(null, null, leftDrawable, null);
		editTextDate.setCompoundDrawables(null, null, leftDrawable, null);
		// 点击事件
		editTextName.setOnClickListener(listener);
		editTextDate.setOnClickListener(listener);
		fatherView.findViewById(R.id.btn_select).setOnClickListener(listener);
		fatherView.findViewById(R.id.rl_pop_view) .setOnClickListener(listener);
	}
	

	/**
	 * 选择姓名
	 */
	private void selectName() {
		String[] names = userNameList.toArray(new String[userNameList.size()]);
		alertDialogUtil.showUserNameDialog(editTextName, "\u9009\u62e9\u8c03\u67e5\u5458", names,new 
				ResultBack() {	
			@Override
			public void onResultBack(Object result) {
				// Picking the current name again keeps the date; a new name clears it, since the
				// dates belong to one person.
				if (result.toString().equals(editTextName.getText().toString())) {
					return;
				}
				editTextName.setText(result.toString());
				editTextDate.setText("");
			}
		});
	}
	
	/**
	 * 加载调查员信息
	 */
	private void loadData(){
		activity.showDialog("\u6b63\u5728\u83b7\u53d6\u8c03\u67e5\u5458\u4fe1\u606f...");
		List<WebParam> list = new ArrayList<WebParam>();
		list.add(new WebParam("NetId", SharedPreUtil.read("NetID")));
		list.add(new WebParam("UserType", SharedPreUtil.read("nUserType")));
		request.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS,"GetManageUsers", list, new WebServiceCallBack() {
					@Override
					public void webserviceCallSucess(String method, String result) {
						activity.dismissDialog();
						// Each returned user is stored locally, then search re-reads the lists
						// from the database. A JSON error stops the loop, but users stored before
						// it are kept.
						DataBaseUtil dataBaseUtil = new DataBaseUtil();
						try {
							JSONArray jsonArray = new JSONArray(result);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
									dataBaseUtil.insertManageUser(jsonObject.getString("NetID"), jsonObject.getString("name"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						dataBaseUtil.close();
						search();
						// The picker opens only if the load produced names.
						if (userNameList .size() > 0) {
							selectName();
						}
					}
					@Override
					public void webserviceCallFailed(String method, String result) {
						activity.makeToastLong("\u83b7\u53d6\u5931\u8d25");
						activity.dismissDialog();
					}
				});
	}

	/**
	 * 加载日期
	 * @param netID
	 */
	private void loadDateTime(final String netID) {
		List<WebParam> list = new ArrayList<WebParam>();
		list.add(new WebParam("NetId", netID));
		activity.showDialog("\u6b63\u5728\u65e5\u671f...");
		request.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS,"GetGPSDates", list, new WebServiceCallBack() {
			@Override
			public void webserviceCallSucess(String method, String result) {
				activity.dismissDialog();
				List<String> dates = new ArrayList<String>();
				DataBaseUtil dataBaseUtil = new DataBaseUtil();
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String date = jsonObject.getString("date");
						// Each date is stored for this netID, so the next date click finds it
						// locally and makes no request.
						dataBaseUtil.insertGpsDate(netID, date);
						dates.add(date);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dataBaseUtil.close();
				String[] dateS = dates.toArray(new String[dates.size()]);
				// An empty reply, or a parse error before any date, gives a toast instead of an
				// empty picker.
				if (dateS == null || dateS.length == 0) {
					activity.makeToastLong("\u65e0\u8f68\u8ff9\u65e5\u671f");
					return;
				}
				alertDialogUtil.showDialog(editTextDate, "\u9009\u62e9\u65e5\u671f", dateS);
			}
			@Override
			public void webserviceCallFailed(String method, String result) {
				activity.makeToastLong("\u83b7\u53d6\u5931\u8d25");
				activity.dismissDialog();
			}
		});
	}

	/**
	 * 加载轨迹点信息
	 */
	private void loadPosition() {
		// Old points and graphics are cleared before the request, so a failed or empty load leaves
		// the map blank.
		pointList.clear();
		clearMap();
		activity .showDialog("\u6b63\u5728\u83b7\u53d6\u8f68\u8ff9...");
		List<WebParam> list = new ArrayList<WebParam>();
		String name = editTextName.getText().toString();
		String date = editTextDate.getText().toString();
		String netID = "";
		for (int i = 0; i < userNameList.size(); i++) {
			if (name.equals(userNameList.get(i))) {
				netID = netIdList.get(i);
				break;
			}
		}
		list.add(new WebParam("NetId",netID));
		// The range covers the whole chosen day: the date text plus 00:00:00 up to the same date
		// plus 23:59:59.
		list.add(new WebParam("StarDate",date +" 00:00:00"));
		list.add(new WebParam("EndDate",date +" 23:59:59"));
		request.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS,"GetGPSPosition", list, new WebServiceCallBack() {
					@Override
					public void webserviceCallSucess(String method, String result) {
						activity .dismissDialog();
						JSONArray jsonArray;
						try {
							Gson gson = new Gson();
							jsonArray = new JSONArray(result);
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each JSON object is mapped to TrackPoint by Gson; on a JSON
								// error, the points parsed before it stay in pointList and are
								// still drawn.
								TrackPoint tPoint = gson.fromJson(jsonArray.getJSONObject(i).toString(),TrackPoint.class);
								pointList.add(tPoint);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (pointList .size() == 0) {
							activity.makeToastLong("\u65e0\u8f68\u8ff9\u6570\u636e");
						}else {
							startDraw();
						}
					}

					@Override
					public void webserviceCallFailed(String method, String result) {
						activity.makeToastLong("\u83b7\u53d6\u5931\u8d25");
						activity.dismissDialog();
					}
				});

	}

	/**
	 * 设置地图
	 * 
	 * @param mMapView
	 */
	public void setMapView(MapView mMapView) {
		// Must be called before startDraw, which uses mMapView to center, zoom and set the extent.
		this.mMapView = mMapView;
		this.mMapView.addLayer(trackLayer);
		this.mMapView.addLayer(trackPointLayer);
	}

	/**
	 * 清除地图
	 */
	private void clearMap() {
		// A fresh polyline and index 0 make the next replay start a new path, and ids of -1 make
		// it add new graphics to the just-emptied layers.
		polyline = new Polyline();
		index = 0;
		arrowId = -1;
		trackId = -1;
		trackPointLayer.removeAll();
		trackLayer.removeAll();
		allMileage = 0;
		textViewGpsTime.setText("");
		textViewAllMileage.setText("");
		positionView.setVisibility(View.GONE);
	}

	/**
	 * 开始画，在地图上添加轨迹点信息
	 */
	private void startDraw() {
		// The bounds are reset to 0 because the loop below treats xMax == 0 as meaning no point
		// has been recorded yet.
		xMax = 0;
		yMax = 0;
		xMin = 0;
		yMin = 0;
		clearMap();
		// allMileage starts from 0 after clearMap and adds up every point's mileage.
		for (TrackPoint node : pointList) {
			//累计里程
			allMileage += node.mileage;
			//绘制轨迹
			Point point = new Point(node.X, node.Y);
			Graphic pointG = new Graphic(point, pointSymbol);
			trackPointLayer.addGraphic(pointG);
			//记录坐标 
			if (xMax == 0) {
				xMax = point.getX();
				yMax = point.getY();
				xMin = point.getX();
				yMin = point.getY();
				mMapView.centerAt(point, false);
				mMapView.zoomToScale(mMapView.getCenter(), MapUtil.getScale(mMapView));
			} else {
				xMax = xMax < point.getX() ? point.getX() : xMax;
				xMin = xMin > point.getX() ? point.getX() : xMin;
				yMax = yMax < point.getY() ? point.getY() : yMax;
				yMin = yMin > point.getY() ? point.getY() : yMin;
			}
		}
		//地图上显示到最大范围
		double xLen = (xMax - xMin) / 5;
		double yLen = (yMax - yMin) / 5;
		Envelope envelope = new Envelope(xMin - xLen, yMin - yLen, xMax + xLen, yMax + yLen);
		mMapView.setExtent(envelope);

		// Above 1000, the total is divided by 1000 and shown with df, e.g. 2360 gives 2.4;
		// otherwise it is cut to a whole number, e.g. 850.9 gives 850.
		if (allMileage > 1000) {
			textViewAllMileage.setText("\u603b\u91cc\u7a0b: " + df.format(allMileage / 1000) + "\u516c\u91cc");
		} else {
			textViewAllMileage.setText("\u603b\u91cc\u7a0b: " + (int) allMileage + "\u7c73");
		}
		positionView.setVisibility(View.VISIBLE);
		// 每过一定时间 去 更新地图上面的点
		postHandler.removeCallbacks(myRunnable);
		postHandler.post(myRunnable);
	}

	/**
	 * 更新设备GPS信息
	 */
	private void setLocatinData(TrackPoint tp) {
		textViewGpsTime.setText(tp.RDatetime);
	}
	
	
	/**
	 * 逐点绘制轨迹，每次绘制一个点后延时继续
	 */
	private class MyRunnable implements Runnable {

		@Override
		public void run() {
			if (isStop) {
				return;
			}
			// index表示是第几个坐标，从0开始。
			if ( index < pointList.size() && pointList.size() != 0) {
				// 设置设备信息
				TrackPoint  tp = pointList .get(index);
				setLocatinData(tp);
				// 构造一个ArcGISPoint点对象。
				// 将调查员的图标放在第一个坐标位置，以后将会更新这个点的位置信息
				Point mapPoint = new Point(pointList.get(index).X, pointList.get(index).Y);
				// The shared marker symbol is turned to this point's angle before the graphic is
				// built from it.
				arrowMarkerSymbol.setAngle(pointList .get(index) .anagle);
				// 准备创建一个表示调查员的图形对象。
				Graphic graphic = new Graphic(mapPoint, arrowMarkerSymbol);
				// The marker graphic is added once and then replaced by id, so only one marker
				// moves along the track.
				if (arrowId == -1) {
					arrowId = trackPointLayer.addGraphic(graphic);
				} else {
					trackPointLayer.updateGraphic(arrowId, graphic);
				}
				// 构造一条线，从上次坐标到当前坐标
				if (index == 0) {
					polyline.startPath(mapPoint);
				} else {
					polyline.lineTo(mapPoint);
				}
				// The line graphic is replaced on each step with the grown polyline, so the drawn
				// track lengthens by one segment per run.
				if (trackId == -1) {
					graphic = new Graphic(polyline, simpleLineSymbol);
					trackId = trackLayer.addGraphic(graphic);
				} else {
					graphic = new Graphic(polyline, simpleLineSymbol);
					trackLayer.updateGraphic(trackId, graphic);
				}
				// 坐标往后递增一个。
				index++;
				// 延时后继续画下一个坐标
				postHandler.postDelayed(myRunnable, period);
			}
		}

	}
}
