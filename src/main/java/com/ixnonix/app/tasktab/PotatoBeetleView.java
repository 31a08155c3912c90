/*
 * Manages the plant rows of the potato beetle form, with one JianYiPlant per entry of the
 * PotatoCrops array, loaded for a task guid, shown in list_view and written back on save. The
 * adapter and save share one list object, so edits made through the list are what save stores.
 * isTrueValue checks the rows and builds sureInfo, a summary of rows whose damage area is above
 * zero.
 */
package com.ixnonix.app.tasktab;

import android.app.Activity;

import com.ixnonix.app.R;
import com.ixnonix.app.adapter.JianYiPlantAdapter;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.entity.JianYiPlant;
import com.ixnonix.app.sqlite.DataBaseUtil;
import com.ixnonix.app.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

public class PotatoBeetleView {

	private Activity activity;
	private MyListView listView;
	private JianYiPlantAdapter jianYiPlantAdapter;
	private String[] plants;
	private List<JianYiPlant> list = new ArrayList<JianYiPlant>();
	public String sureInfo = "";

	public PotatoBeetleView(Activity activity) {
		this.activity = activity;
		plants = activity.getResources().getStringArray(R.array.PotatoCrops);
	}

	/**
	 * The activity's content view must already contain list_view; rows are appended, so calling
	 * this again on one instance adds a second set.
	 */
	public void init(String TaskGuid) {
		initData(TaskGuid);
		listView = (MyListView) activity.findViewById(R.id.list_view);
		jianYiPlantAdapter = new JianYiPlantAdapter(activity, list);
		listView.setAdapter(jianYiPlantAdapter);
	}

	private void initData(String TaskGuid) {
		//查询数据库返回数据
		DataBaseUtil dataBaseUtil = new DataBaseUtil();
		// Rows follow the array order, and a crop with no stored row gets a blank plant that
		// carries only its name.
		for (String plantName : plants) {
			JianYiPlant plant = dataBaseUtil.getPotatoBeetlePlantInfo(TaskGuid, plantName);
			if (plant == null) {
				plant = new JianYiPlant();
				plant.PlantName = plantName;
			}
			list.add(plant);
		}
		dataBaseUtil.close();
	}

	public void save(String TaskGuid) {
		List<JianYiPlant> plants = getPlantDataList();
		DataBaseUtil dataBaseUtil = new DataBaseUtil();
		dataBaseUtil.insertPotatoBeetle(plants, TaskGuid);
		dataBaseUtil.close();
	}

	public List<JianYiPlant> getPlantDataList() {
		return list;
	}

	/**
	 * Stops at the first row with more than 5 plots, or with a damage area above its survey area,
	 * shows a dialog and returns false. Empty areas count as 0, and a number that fails to parse
	 * skips the rest of that row. For example, IArea "3" and DArea "2" pass and add a line naming
	 * the crop with 2.0 to sureInfo, which otherwise stays "".
	 */
	public boolean isTrueValue() {
		sureInfo = "";
		StringBuilder diseaseInfo = new StringBuilder();
		for (JianYiPlant plant : list) {
			double IAreaInt,DAreaInt;
			try {
				if (!plant.ILand.equals("") && Integer.parseInt(plant.ILand) > 5) {
					((BaseActivity)activity).showSureDialog("调查地块数不能大于5");
					return false;
				}
				IAreaInt = (plant.IArea.equals("")) ? 0
						: Double.parseDouble(plant.IArea);
				DAreaInt = (plant.DArea.equals("")) ? 0
						: Double.parseDouble(plant.DArea);
				if (DAreaInt > IAreaInt) {
					((BaseActivity)activity).showSureDialog("发生面积不能大于调查面积");
					return false;
				}
				if (DAreaInt > 0) {
					diseaseInfo.append("\n" + plant.PlantName + "发生面积" + DAreaInt
							+ "亩");
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		if (!diseaseInfo.toString().equals("")) {
			sureInfo = diseaseInfo.toString();
		}
		return true;
	}

	private boolean isNull(JianYiPlant plant2) {
		if (plant2.IArea.equals("") && plant2.ILand.equals("")
				&& plant2.DArea.equals("") && plant2.Adult.equals("")
				&& plant2.Larva.equals("")) {
			return true;
		}
		return false;
	}

}
