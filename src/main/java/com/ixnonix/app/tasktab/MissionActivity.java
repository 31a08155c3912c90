/*
 * Lists the custom missions passed in the "tabList" extra, shows each one's reported count, and
 * opens the table collection screen for a tapped mission. initData sets each count from the CNum
 * of the rule stored under the mission's TableName plus a fixed suffix. The same refresh runs when
 * the collection screen returns RESULT_OK for request 1001, followed by notifyDataSetChanged,
 * because the adapter holds this same list.
 */
package com.ixnonix.app.tasktab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.entity.Mission;
import com.ixnonix.app.entity.TabRule;
import com.ixnonix.app.entity.TaskRule;
import com.ixnonix.app.entity.TaskTab;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.tasktab.report.TaskTableCollectActivity;

import java.util.ArrayList;
import java.util.List;

public class MissionActivity extends BaseActivity {

	private MissionAdapter adapter;
	private String taskType;
	private ListView lv_view;
	private List<TaskTab> tabList = new ArrayList<TaskTab>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission);
		taskType = getIntent().getStringExtra("taskType");
		tabList = (List<TaskTab>) getIntent().getExtras().getSerializable("tabList");
		initData();
		initView();
	}

	private void initData() {
		SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
		for (int i = 0; i < tabList.size(); i++) {
			TabRule tabRule = new TabRule();
			tabRule.taskRule = systemDataBaseUtil.queryRules("", tabList.get(i).mission.TableName+"定制任务");
			// A mission without a matching suffixed rule keeps the count it already had.
			if (tabRule.taskRule != null) {
				tabList.get(i).mission.count = tabRule.taskRule.CNum;
			} 
		}
		systemDataBaseUtil.close();
	}

	private void initView() {
		initTileView(taskType);
		lv_view = (ListView) findViewById(R.id.lv_view);
		adapter = new MissionAdapter(this, tabList);
		lv_view.setAdapter(adapter);
		lv_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are dropped when isDoubleClick reports a repeat or hasLocation returns
				// false.
				if (isDoubleClick()) {
					return;
				}
				if (!hasLocation()) {
					return;
				}
				Mission mission = tabList.get(position).mission;
				Intent intent = new Intent();
				intent.setClass(MissionActivity.this,
						TaskTableCollectActivity.class);
				SystemDataBaseUtil dataBaseUtil = new SystemDataBaseUtil();
				// Here the rule is looked up by the plain TableName, not the suffixed name. When a
				// rule is found, its names and plant type fill the extras; otherwise the mission's
				// own typename, type and TableName are used.
				TaskRule getTaskRule = dataBaseUtil.queryRules("", mission.TableName);
				dataBaseUtil.close();
				if (getTaskRule != null) {
					intent.putExtra("tabName", getTaskRule.TableCharName);
					intent.putExtra("sqlName", getTaskRule.TableName);
					intent.putExtra("tabType", getTaskRule.PlantName);
					intent.putExtra("MissionID", mission.MissionID);
				} else {
					intent.putExtra("tabName", mission.typename);
					intent.putExtra("tabType", mission.type);
					intent.putExtra("sqlName", mission.TableName);
					intent.putExtra("MissionID", mission.MissionID);
				}
				startActivityForResult(intent, 1001);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			initData();
			adapter.notifyDataSetChanged();
		}
	}

}
