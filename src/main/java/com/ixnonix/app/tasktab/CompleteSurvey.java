/*
 * Builds the upload JSON for completed survey tables, asks the user to confirm, saves the records
 * locally and sends them to the "SaveRecord" web service. complete and completeAll first reset the
 * shared lists. setListUploadEntity and getTabJsonData then fill completeList, completeDataList
 * and newLandList while appending one entry per in-cycle table to a "mListUploadEntity" array.
 * submit reads those lists to validate and, after the upload, to mark tasks and lands as uploaded.
 * submitAllRecords instead rebuilds the JSON from already saved TaskEntity objects, and
 * setPotatoBeetleSubmitJson expands the "TB_PotatoBeetleIvg" table into one entry per plant row.
 */
package com.ixnonix.app.tasktab;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.JianYiPlant;
import com.ixnonix.app.entity.LandInfo;
import com.ixnonix.app.entity.TabRule;
import com.ixnonix.app.entity.TaskRule;
import com.ixnonix.app.entity.TaskTab;
import com.ixnonix.app.interfaces.PositiveButtonClick;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.sqlite.DataBaseOperate;
import com.ixnonix.app.sqlite.DataBaseUtil;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.tasktab.main.MyTaskActivity;
import com.ixnonix.app.tasktab.main.NewTaskFragment;
import com.ixnonix.app.tasktab.main.SubmitedTaskFragment;
import com.ixnonix.app.util.LocationHelper;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;
import com.ixnonix.app.xml.FieldEntity;
import com.ixnonix.app.xml.ReadXMLOpt;
import com.ixnonix.app.xml.TaskEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompleteSurvey {

	private MyTaskActivity activity;
	private ReadXMLOpt readXMLOpt;
	/**
	 * One TabRule per table queued for upload; submit refuses to send when it is empty, and addNum
	 * increments one count per entry.
	 */
	List<TabRule> completeList = new ArrayList<TabRule>();
	/**
	 * Land records created while the JSON is built; they are inserted locally before the upload
	 * and marked as uploaded when it succeeds.
	 */
	List<LandInfo> newLandList = new ArrayList<LandInfo>();
	/**
	 * Task entities built for the upload; they are saved with statue 0 before sending and updated
	 * to 1 after the server answers with "true".
	 */
	List<TaskEntity> completeDataList = new ArrayList<TaskEntity>();
	private String tabDiseaseMessage = "";

	public CompleteSurvey(MyTaskActivity activity) {
		this.activity = activity;
		readXMLOpt = new ReadXMLOpt(activity);
	}

	public void complete(String tabType, TaskTab tab) {
		// Clearing first means the lists hold only this call's tables.
		clear();
		JSONObject jobJSON = new JSONObject();
		try {
			JSONArray data = new JSONArray();
			setListUploadEntity(data, tabType, tab);
			jobJSON.put("mListUploadEntity", data);
		} catch (Exception e) {
			e.printStackTrace();
			clear();
		}
		submit(jobJSON.toString());
	}

	private void clear() {
		completeList.clear();
		completeDataList.clear();
		newLandList.clear();
		tabDiseaseMessage = "";
	}

	/**
	 * Works like complete but skips tabs whose completeNeed is false; for example, of three tabs
	 * with one flagged, only that tab's tables are appended.
	 */
	public void completeAll(String tabType, List<TaskTab> list) {
		clear();
		JSONObject jobJSON = new JSONObject();
		try {
			JSONArray data = new JSONArray();
			for (TaskTab tab : list) {
				if (!tab.completeNeed) {
					continue;
				}
				setListUploadEntity(data, tabType, tab);
			}
			jobJSON.put("mListUploadEntity", data);
		} catch (Exception e) {
			e.printStackTrace();
			clear();
		}
		submit(jobJSON.toString());
	}

	/**
	 * Validation runs before the confirmation dialog, and the JSON is sent only after the user
	 * presses its positive button.
	 */
	private void submit(final String json) {

		// 检查
		if (completeList.size() == 0) {
			activity.showSureDialog(activity.getResources().getString(
					R.string.complete_no_tab));
			return;
		} else {
			if (!tabDiseaseMessage.equals("")) {
				activity.showSureDialog(tabDiseaseMessage);
				return;
			}
		}

		// The count shown is the number of queued tables, which can exceed the number of tabs when
		// a tab holds several in-cycle tables.
		activity.showAlertDialog(
				"总共" + completeList.size() + "条数据，是否完成调查", "完成", R.color.base_color,
				new PositiveButtonClick() {

					@Override
					public void onClick() {
						activity.showDialog("正在上报...");
						// Records are stored locally with statue 0 before the request, so a failed
						// upload still leaves them saved for a later retry from the saved-records
						// page.
						saveLocalData();
						List<WebParam> params = new ArrayList<WebParam>();
						params.add(new WebParam("strJson", json));
						new WebServiceRequest().webRequest(
								Constants.WEBSERVICE_NAMESPACE,
								Constants.WEBSERVICE_ADDRESS, "SaveRecord",
								params, new WebServiceCallBack() {

									@Override
									public void webserviceCallSucess(
											String methodName, String result) {
										activity.dismissDialog();
										// Success is detected only by the substring "true" in the
										// raw result.
										if (result.contains("true")) {
											activity.makeToastLong("上报成功");
											for (TaskEntity task : completeDataList) {
												task.statue = 1;
												DataBaseUtil dataBaseUtil = new DataBaseUtil();
												dataBaseUtil
														.updateTaskStatue(task);
												dataBaseUtil.close();
												// 修改田块上传状态
												for (LandInfo info : newLandList) {
													DataBaseOperate operate = new DataBaseOperate();
													operate.updateLanInfoStatue(info.Guid);
													operate.close();
												}
											}
											// Flags the submitted list for a reload and refreshes
											// the tab status in the new-task list.
											SubmitedTaskFragment.needrefresd = true;
											activity.newTaskFragment.updateTabStatue();
										} else {
											// The records stay at statue 0, and the saved-task
											// fragment recounts them.
											activity.showSureDialog("上报失败,数据已保存");
											activity.savedTaskFragment.setDataCount();
										}
									}

									@Override
									public void webserviceCallFailed(
											String methodName,
											String errorInfo) {
										activity.dismissDialog();
										activity.showSureDialog("上报失败,数据已保存");
										activity.savedTaskFragment
												.setDataCount();
									}
								});
					}
				});
	}

	/**
	 * One DataBaseUtil is shared for all tasks, while each land gets a fresh DataBaseOperate that
	 * is closed right after its insert.
	 */
	private void saveLocalData() {
		// 保存本地数据
		DataBaseUtil dataBaseUtil = new DataBaseUtil();
		for (TaskEntity task : completeDataList) {
			task.statue = 0;
			dataBaseUtil.saveTask(task);
		}
		dataBaseUtil.close();
		for (LandInfo info : newLandList) {
			DataBaseOperate dataBaseOperate = new DataBaseOperate();
			dataBaseOperate.insertLandInfo(info);
			dataBaseOperate.close();
		}
	}

	/**
	 * 修改系统数据库中缓存的数据
	 */
	public void addNum() {
		SystemDataBaseUtil dataBaseUtil = new SystemDataBaseUtil();
		// Called once per queued table, so a tab with two in-cycle tables increments two counts.
		for (TabRule tabRule : completeList) {
			dataBaseUtil.addCNum(tabRule.sqlName, tabRule.taskRule);
		}
		dataBaseUtil.close();
	}

	/**
	 * Each table name of the tab is looked up as the rule's first argument with an empty second
	 * one. Items without a rule, or outside their cycle, are skipped. Every item that passes
	 * yields an entry built from tab.tabName's XML, and the TableName read back from that entry
	 * becomes the TabRule's sqlName.
	 */
	private void setListUploadEntity(JSONArray data, String tabType, TaskTab tab)
			throws Exception {
		SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
		for (String tabItem : tab.tabItems) {
			TaskRule taskRule = systemDataBaseUtil.queryRules(tabItem, "");
			// 只上传有效期内的表
			if (taskRule == null || !taskRule.isInCycle) {
				continue;
			}
			JSONObject jsonObject = getTabJsonData(tabType, tab.tabName);
			data.put(jsonObject);
			// 缓存已调查表信息
			TabRule tabRule = new TabRule();
			tabRule.taskRule = taskRule;
			tabRule.sqlName = jsonObject.getString("TableName");
			completeList.add(tabRule);
		}
		systemDataBaseUtil.close();
	}

	/**
	 * Reads the field definitions from "<tabName>.xml" under tabType and starts the field list
	 * with the eight base fields. It then adds one entry per named field, while the TaskEntity
	 * keeps each field with its text value defaulted by getNullData. Land info built from the
	 * finished task is attached both as landId and as a Gson string. Exceptions are printed and
	 * swallowed, so the task is still queued and a possibly partial object is returned.
	 */
	private JSONObject getTabJsonData(String tabType, String tabName) {
		List<FieldEntity> listData = readXMLOpt.read(tabType,
				tabName + ".xml", null);
		TaskEntity task = new TaskEntity();
		JSONObject singleJSON = new JSONObject();
		TabLocationUtil tabLocationUtil = new TabLocationUtil(activity);
		try {
			JSONArray fieldList = getCompleteBaseData(task);
			for (FieldEntity fieldTab : listData) {
				if (fieldTab.fieldName.equals("")) {
					continue;
				}
				// The value sent is always an empty string, so geJson turns it into "0" for types
				// "1" and "2" and leaves "" otherwise; the entered text is kept only on the local
				// task.
				fieldList.put(geJson(fieldTab.fieldName,
						readXMLOpt.getFieldType(fieldTab), "" + ""));
				fieldTab.textValue = getNullData(
						readXMLOpt.getFieldType(fieldTab), fieldTab.textValue);

				task.listEntity.add(fieldTab);
			}
			singleJSON.put("TableName", readXMLOpt.SqTabName);
			singleJSON.put("mFieldList", fieldList);
			task.tabType = tabType;
			task.tabName = tabName;
			readXMLOpt.setTaskEntityData(task);
			LandInfo landInfo = tabLocationUtil.initLandInfo(task);
			newLandList.add(landInfo);
			singleJSON.put("landId", landInfo.Guid);
			if (landInfo != null) {
				Gson gson = new Gson();
				String landInfoGson = gson.toJson(landInfo);
				singleJSON.put("LandInfo", landInfoGson);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		completeDataList.add(task);
		return singleJSON;
	}

	/**
	 * Fills the new task's guid, survey time, network ID and position, then emits them as base
	 * fields in the same order as getBaseData, so fresh and resubmitted uploads share one layout.
	 * LocationHelper.location is dereferenced here, so a location must already be set. MediaNum is
	 * sent as the int 0.
	 */
	private JSONArray getCompleteBaseData(TaskEntity task) throws Exception {
		JSONArray baseArray = new JSONArray();
		task.guid = UUID.randomUUID().toString();
		task.statue = 0;
		task.surveyDate = activity.dfTime.format(new Date());
		task.netID = SharedPreUtil.read("NetID");
		task.longitude = String.valueOf(LocationHelper.location.getLongitude());
		task.latitude = String.valueOf(LocationHelper.location.getLatitude());
		task.imgCount = 0;
		task.mark = "";
		baseArray.put(geJson("Guid", "0", task.guid));
		baseArray.put(geJson("RDatetime", "3", task.surveyDate));
		baseArray.put(geJson("NetID", "0", task.netID));
		baseArray.put(geJson("X", "2", task.longitude));
		baseArray.put(geJson("Y", "2", task.latitude));
		baseArray.put(geJson("MediaNum", "1", task.imgCount));
		baseArray.put(geJson("Remark", "0", task.mark));
		baseArray.put(geJson("MissionId", "0", task.missionId));
		return baseArray;
	}

	/**
	 * An empty value becomes "0" for field types "2" and "1"; any other value or type returns
	 * value.toString(). For example, ("1", "") gives "0" and ("0", "") gives "".
	 */
	private String getNullData(String type, Object value) {
		String result = value.toString();
		if (value.equals("")) {
			if (type.equals("2") || type.equals("1")) {
				result = "0";
			} else {
				result = value.toString();
			}
		}
		return result;
	}

	/**
	 * Re-emits the stored base fields of a saved task without regenerating them, so a resubmitted
	 * record keeps its original Guid and survey time.
	 */
	private JSONArray getBaseData(TaskEntity task) throws Exception {
		JSONArray baseArray = new JSONArray();
		baseArray.put(geJson("Guid", "0", task.guid));
		baseArray.put(geJson("RDatetime", "3", task.surveyDate));
		baseArray.put(geJson("NetID", "0", task.netID));
		baseArray.put(geJson("X", "2", task.longitude));
		baseArray.put(geJson("Y", "2", task.latitude));
		baseArray.put(geJson("MediaNum", "1", task.imgCount));
		baseArray.put(geJson("Remark", "0", task.mark));
		baseArray.put(geJson("MissionId", "0", task.missionId));
		return baseArray;
	}

	/**
	 * Builds one {FieldName, FieldType, FieldValue} object; an empty-string value with type "2" or
	 * "1" is sent as "0", and non-string values such as an int are put as they are.
	 */
	private JSONObject geJson(String fieldName, String fieldtype,
			Object fieldValue) throws Exception {
		if (fieldValue.equals("")) {
			if (fieldtype.equals("2") || fieldtype.equals("1")) {
				fieldValue = "0";
			}
		}
		JSONObject json = new JSONObject();
		json.put("FieldName", fieldName);
		json.put("FieldType", fieldtype);
		json.put("FieldValue", fieldValue);
		return json;
	}

	/**
	 * 未上传记录页面上报调用
	 */
	public void submitAllRecords(List<TaskEntity> list) {
		// Unlike submit, there is no confirmation dialog and no local save first, since these
		// tasks are already stored; on success the saved-task fragment updates their status and
		// searches again.
		try {
			JSONObject jobJSON = new JSONObject();
			JSONArray data = new JSONArray();
			for (final TaskEntity task : list) {
				if (task.SqTabName.equals("TB_PotatoBeetleIvg")) {
					setPotatoBeetleSubmitJson(task, data);
				} else {
					JSONObject tableJson = new JSONObject();
					JSONArray fieldArray = getBaseData(task);
					for (FieldEntity fieldEntity : task.listEntity) {
						if (fieldEntity.fieldName.equals("")) {
							continue;
						}
						String field = fieldEntity.textValue;
						// Fields that have an arrayName send the id readXMLOpt maps from the
						// displayed text, rather than the text itself.
						if (!fieldEntity.arrayName.equals("")) {
							field = readXMLOpt.getIdByName(
									fieldEntity.arrayName, fieldEntity.textValue);
						}
						fieldArray.put(geJson(fieldEntity.fieldName,
								readXMLOpt.getFieldType(fieldEntity), field));
					}
					tableJson.put("TableName", task.SqTabName);
					tableJson.put("landId", task.landId);
					
					// Land info is read from the local database by the task's landId and attached
					// only when it is found.
					DataBaseOperate dataBaseOperate = new DataBaseOperate();
					LandInfo landInfo = dataBaseOperate.getLandInfoById(task.landId);
					dataBaseOperate.close();
					if (landInfo != null) {
						Gson gson = new Gson();
						String landInfoGson = gson.toJson(landInfo);
						tableJson.put("LandInfo", landInfoGson);
					}
					
					tableJson.put("mFieldList", fieldArray);
					tableJson.put("itemList", task.itemList);
					data.put(tableJson);
				}
			}
			jobJSON.put("mListUploadEntity", data);
			activity.showDialog("正在上报...");
			List<WebParam> params = new ArrayList<WebParam>();
			params.add(new WebParam("strJson", jobJSON.toString()));
			new WebServiceRequest().webRequest(
					Constants.WEBSERVICE_NAMESPACE,
					Constants.WEBSERVICE_ADDRESS, "SaveRecord",
					params, new WebServiceCallBack() {

						@Override
						public void webserviceCallSucess(
								String methodName, String result) {
							activity.dismissDialog();
							if (result.contains("true")) {
								activity.savedTaskFragment
										.updateStatue();
								NewTaskFragment.refresh = true;
								SubmitedTaskFragment.needrefresd = true;
								activity.savedTaskFragment
										.search();
							} else {
								activity.showSureDialog("上报失败");
							}
						}

						@Override
						public void webserviceCallFailed(
								String methodName,
								String errorInfo) {
							activity.dismissDialog();
							// For SOAP faults, the message is cut from after the last "-->" up to
							// the first "。" after it; for example, "...-->Bad value。x" shows "Bad
							// value". If either marker is missing, substring throws and the
							// generic message is kept.
							if (errorInfo.contains("SoapFault")) {
								String errorMessage = "上报失败,数据已保存";
								try {
									String faultTail = errorInfo
											.substring(errorInfo
													.lastIndexOf("-->"));
									errorMessage = "上报错误信息:"
											+ faultTail.substring(
													3,
													faultTail
															.indexOf("。"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								activity.showSureDialog(errorMessage);
							} else {
								activity.showSureDialog("上报失败");
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			activity.dismissDialog();
			activity.showSureDialog("上报失败");
		}

	}

	/**
	 * Loads the plant rows saved under the task guid and emits one table entry per row, each
	 * carrying the full base and form fields plus that row's six plant fields. With no saved rows,
	 * one blank JianYiPlant is used, so the task still produces a single entry. These entries
	 * carry no landId or LandInfo.
	 */
	private void setPotatoBeetleSubmitJson(TaskEntity task, JSONArray data)
			throws Exception {
		DataBaseUtil dataBaseUtil = new DataBaseUtil();
		List<JianYiPlant> list = dataBaseUtil
				.getPotatoBeetleList(task.guid);
		dataBaseUtil.close();
		if (list.size() == 0) {
			list.add(new JianYiPlant());
		}
		for (JianYiPlant plant : list) {
			JSONObject tableJson = new JSONObject();
			JSONArray fieldArray = getBaseData(task);
			for (FieldEntity fieldEntity : task.listEntity) {
				if (fieldEntity.fieldName.equals("")) {
					continue;
				}
				String field = fieldEntity.textValue;
				if (!fieldEntity.arrayName.equals("")) {
					field = readXMLOpt.getIdByName(fieldEntity.arrayName,
							fieldEntity.textValue);
				}
				fieldArray.put(geJson(fieldEntity.fieldName,
						readXMLOpt.getFieldType(fieldEntity), field));
			}
			fieldArray.put(geJson("HOrganism", "0", plant.PlantName));
			fieldArray.put(geJson("IArea", "2", plant.IArea));
			fieldArray.put(geJson("ILand", "1", plant.ILand));
			fieldArray.put(geJson("DArea", "2", plant.DArea));
			fieldArray.put(geJson("Adult", "1", plant.Adult));
			fieldArray.put(geJson("Larva", "1", plant.Larva));

			tableJson.put("TableName", task.SqTabName);
			tableJson.put("mFieldList", fieldArray);
			data.put(tableJson);
		}

	}
}
