/*
 * Lists the saved, not yet submitted tasks for the current NetID and lets the user open, delete or
 * batch-submit them, and can show one task's position on a map overlay. search() reloads the
 * shared list from the database, the adapter renders it, and the delete callback and the submit
 * button work on that same list. Submitting copies up to maxCount tasks into submitList, uploads
 * their photos through PhotoManger, and only after uploadHandler gets message 1001 with no
 * failures hands the records to CompleteSurvey. setActivity must run before the view is
 * initialised, because the adapter, the dialogs, the count label and the map all come from the
 * activity.
 */
package com.ixnonix.app.tasktab.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.ixnonix.app.R;
import com.ixnonix.app.adapter.LocalTaskAdapter;
import com.ixnonix.app.entity.Media;
import com.ixnonix.app.fragment.BaseFragment;
import com.ixnonix.app.interfaces.ItemClick;
import com.ixnonix.app.interfaces.PositiveButtonClick;
import com.ixnonix.app.photo.PhotoManger;
import com.ixnonix.app.sqlite.DataBaseOperate;
import com.ixnonix.app.sqlite.DataBaseUtil;
import com.ixnonix.app.tasktab.CompleteSurvey;
import com.ixnonix.app.tasktab.report.TaskTableCollectActivity;
import com.ixnonix.app.tianditu.TianDiTuLayer;
import com.ixnonix.app.util.BitmapHandle;
import com.ixnonix.app.util.MapUtil;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.xml.TaskEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SavedTaskFragment extends BaseFragment {
    /**
     * Root view saved by initView(View) so that the private initView() can look up the button and
     * the list inside it.
     */
    View view;

    private TextView saveNum;
    /**
     * Key for every task and count query; it stays null until initView reads it from
     * SharedPreUtil.
     */
    private String netId;
    private MyTaskActivity activity;
    private ListView listView;
    /**
     * Backing list given to the adapter; it is only changed in place (clear, addAll, remove), so
     * notifyDataSetChanged is enough for the ListView to see changes.
     */
    private List<TaskEntity> list = new ArrayList<TaskEntity>();
    /**
     * Batch fixed when the submit button is tapped; uploadHandler and updateStatue read it later,
     * so it must not change while an upload is running.
     */
    private List<TaskEntity> submitList = new ArrayList<TaskEntity>();
    private Button submitAll;
    private LocalTaskAdapter adapter;
    private PhotoManger photoManger;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_saved_task, container, false);
    }

    @Override
    protected void initView(View view) {
        // Stored before initView() runs, because that method reads this field; setDataCount then
        // does nothing if setActivity has not supplied saveNum.
        this.view = view;
        initView();
        setDataCount();
    }

    @Override
    protected void initListener() {
        // Listener setup, first load and refresh all reduce to reloading the list from the
        // database.
        search();
    }

    @Override
    protected void viewLoad() {
        search();

    }

    @Override
    protected void refreshLoad() {
        search();

    }

    public void setActivity(MyTaskActivity activity) {
        this.activity = activity;
        // The count label is looked up in the activity's layout rather than in this fragment's
        // view.
        saveNum = (TextView) activity.findViewById(R.id.tv_save_num);
        photoManger = new PhotoManger(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Request code used when the map popup opens a task for editing.
     */
    public static final int updateTask = 2001;
    public static final int maxCount = 20;

    /**
     * Receives message 1001 when PhotoManger finishes a batch; a nonzero failCount closes the
     * progress dialog and reports the failure, otherwise the records in submitList are submitted.
     */
    private Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1001) {
                if (photoManger.failCount > 0) {
                    activity.dismissDialog();
                    activity.showSureDialog("照片上报失败");
                } else {
                    new CompleteSurvey(activity).submitAllRecords(submitList);
                }
            }
            return false;
        }
    });


    private void initView() {
        submitAll = (Button) view.findViewById(R.id.btn_submit_all);
        listView = (ListView) view.findViewById(R.id.list_view);
        adapter = new LocalTaskAdapter(activity, list);
        adapter.setItemClick(itemClick);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores rapid repeat taps so the same task is not opened twice.
                if (activity.isDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), TaskTableCollectActivity.class);
                // Positions map straight onto list because the adapter was built on this same list
                // object.
                intent.putExtra("TaskEntity", (Serializable) list.get(position));
                activity.startActivity(intent);
            }
        });
        netId = SharedPreUtil.read("NetID");
        submitAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = "";
                // More saved tasks than maxCount gets a formatted warning, e.g. 25 tasks gives a
                // title built with 20, while 20 or fewer gets the plain confirmation.
                if (list.size() > maxCount) {
                    title = String.format(activity.getResources().getString(R.string.submitTitle), maxCount);
                } else {
                    title = "确定上报所有调查表?";
                }
                // The batch is taken at click time, before the dialog appears, so the confirmation
                // acts on that snapshot.
                setSubmitList();
                activity.showAlertDialog(title, "确定", R.color.base_color, new PositiveButtonClick() {
                    @Override
                    public void onClick() {
                        DataBaseUtil dataBaseUtil = new DataBaseUtil();
                        List<List<Media>> medias = new ArrayList<List<Media>>();
                        List<String> tabNames = new ArrayList<String>();
                        // medias and tabNames are parallel lists kept aligned by index; tasks with
                        // no photos are skipped, e.g. three tasks where only the second has photos
                        // give one entry in each list, yet all three stay in submitList.
                        for (TaskEntity taskEntity : submitList) {
                            ArrayList<Media> list = dataBaseUtil.queryMedias(taskEntity.guid);
                            if (list.size() == 0) {
                                continue;
                            }
                            medias.add(list);
                            tabNames.add(taskEntity.SqTabName);
                        }
                        dataBaseUtil.close();
                        // photos are uploaded first; the records follow once the upload handler reports back
                        if (medias.size() > 0) {
                            activity.showDialog("正在上报...");
                            photoManger.upLoadMediaForMoreList(uploadHandler, medias, tabNames);
                        } else {
                            // Without any photos the records go out at once, with no progress
                            // dialog and no wait on uploadHandler.
                            new CompleteSurvey(activity).submitAllRecords(submitList);
                        }
                    }
                });
            }
        });
    }

    // at most maxCount tasks are submitted in one go
    private void setSubmitList() {
        submitList.clear();
        // Takes min(size, maxCount): 25 saved tasks give 20, 7 give 7, and an empty list gives an
        // empty batch.
        int count = list.size() < maxCount ? list.size() : maxCount;
        for (int i = 0; i < count; i++) {
            submitList.add(list.get(i));
        }
    }

    /**
     * Marks each task of the last batch and its land record (by landId) with a new status, then
     * refreshes the count from the database.
     */
    public void updateStatue() {
        DataBaseUtil dataBase = new DataBaseUtil();
        DataBaseOperate baseOperate = new DataBaseOperate();
        for (TaskEntity taskEntity : submitList) {
            dataBase.updateTaskStatue(taskEntity);
            baseOperate.updateLanInfoStatue(taskEntity.landId);
        }
        dataBase.close();
        baseOperate.close();
        setDataCount();
    }

    /**
     * Delete callback from the adapter; position refers to an index in list.
     */
    ItemClick itemClick = new ItemClick() {
        @Override
        public void onItemClick(final int position) {
            activity.showAlertDialog("确定删除?", "删除", R.color.red,
                    new PositiveButtonClick() {
                        @Override
                        public void onClick() {
                            // The guid is read before removal so it can still be compared with the
                            // task shown on the map.
                            String guid = list.get(position).guid;
                            DataBaseUtil dataBaseUtil = new DataBaseUtil();
                            int flag = dataBaseUtil.deleteTaskById(guid);
                            dataBaseUtil.close();
                            // The row leaves the list only when the database reports at least one
                            // deleted row, so list and database stay in step.
                            if (flag > 0) {
                                list.remove(position);
                                adapter.notifyDataSetChanged();
                                // Closes the map if it was showing the task that was just deleted.
                                if (locationTask != null && locationTask.guid.equals(guid)) {
                                    mapLayout.setVisibility(View.GONE);
                                }
                            } else {
                                activity.makeToastLong("删除失败");
                            }
                            // Runs after both success and failure, so the button and the count
                            // always match the list.
                            if (list.size() == 0) {
                                submitAll.setVisibility(View.GONE);
                            }
                            saveNum.setText(String.valueOf(list.size()));
                        }
                    });

        }
    };

    /**
     * Counts from the database rather than from list, so it works before the list has been loaded.
     */
    public void setDataCount() {
        if (saveNum == null) {
            return;
        }
        DataBaseUtil dataBaseUtil = new DataBaseUtil();
        int count = dataBaseUtil.querySaveCount(netId);
        dataBaseUtil.close();
        saveNum.setText(String.valueOf(count));
    }

    public void search() {
        // Before initView the adapter is null and there is nothing to fill, so the call returns.
        if (adapter == null) {
            return;
        }
        list.clear();
        DataBaseUtil dataBaseUtil = new DataBaseUtil();
        // This local list shadows the field; it holds the rows returned for netId with the "0"
        // argument.
        ArrayList<TaskEntity> list = dataBaseUtil.queryTask(netId, "0");
        this.list.addAll(list);
        dataBaseUtil.close();
        adapter.notifyDataSetChanged();
        if (this.list.size() > 0) {
            submitAll.setVisibility(View.VISIBLE);
        } else {
            submitAll.setVisibility(View.GONE);
        }
        saveNum.setText(String.valueOf(this.list.size()));
    }


    private MapView mMapView;
    private RelativeLayout mapLayout;
    private TextView textViewLoading;
    /**
     * Created once, added to the map on the first showMap call, and cleared and refilled by
     * showLocation.
     */
    private GraphicsLayer taskLayer = new GraphicsLayer();
    private Callout callout;
    private View showView;
    /**
     * Message 1001 draws the marker and hides the loading text; textViewLoading is set on the
     * first showMap call, before any message is sent.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1001) {
                showLocation();
                textViewLoading.setVisibility(View.GONE);
            }
            return false;
        }
    });
    RelativeLayout close;

    /**
     * Read by showLocation, by the popup click and by the delete callback, so it always means the
     * last task passed to showMap.
     */
    private TaskEntity locationTask;

    /**
     * The first call builds the map, its layers, the callout and the click handlers. Later calls
     * replace locationTask, show the map layout again and redraw the marker once the map is loaded.
     */
    public void showMap(TaskEntity taskEntity) {
        this.locationTask = taskEntity;
        if (mMapView == null) {
            mMapView = (MapView) activity.findViewById(R.id.mapview);
            mMapView.setMapBackground(0xffffffff, -1, 0, 0);
            mapLayout = (RelativeLayout) activity.findViewById(R.id.rl_mp);
            Layer[] layers = {
                    new TianDiTuLayer("http://t0.tianditu.gov.cn/DataServer?T=img_c&"),
                    new TianDiTuLayer("http://t0.tianditu.gov.cn/DataServer?T=cia_c&")
            };
            mMapView.addLayers(layers);
            mMapView.addLayer(taskLayer);
            mapLayout.setVisibility(View.VISIBLE);
            textViewLoading = (TextView) activity.findViewById(R.id.tv_loading);
            callout = mMapView.getCallout();
            callout.setOffset(0, 40);
            showView = (View) activity.getLayoutInflater().inflate(R.layout.view_task_location_pop, null);
            showView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TaskTableCollectActivity.class);
                    // Reads locationTask at click time, so the popup always opens the most
                    // recently shown task.
                    intent.putExtra("TaskEntity", locationTask);
                    activity.startActivityForResult(intent, updateTask);
                    mapLayout.setVisibility(View.GONE);
                }
            });
            close = (RelativeLayout) activity.findViewById(R.id.rl_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mapLayout.setVisibility(View.GONE);
                }
            });
        }
        mapLayout.setVisibility(View.VISIBLE);

        // the marker is placed shortly after the map has finished initializing
        mMapView.setOnStatusChangedListener(new OnStatusChangedListener() {
            @Override
            public void onStatusChanged(Object arg0, STATUS arg1) {
                // Reacts only to this map reaching INITIALIZED; the 500 ms delay comes before the
                // marker is placed.
                if (arg0 == mMapView && arg1 == STATUS.INITIALIZED) {
                    handler.sendEmptyMessageDelayed(1001, 500);
                }
            }
        });
        // A map that is already loaded gets the message at once, without the delay; the status
        // listener is replaced on every call.
        if (mMapView.isLoaded()) {
            handler.sendEmptyMessage(1001);
        }

    }

    private void showLocation() {
        // Coordinates are stored as strings; parseDouble throws on null or non-numeric values.
        double longitude = Double.parseDouble(locationTask.longitude);
        double latitude = Double.parseDouble(locationTask.latitude);
        Point centerPt = new Point(longitude, latitude);
        mMapView.centerAt(centerPt, false);
        mMapView.zoomToScale(mMapView.getCenter(), MapUtil.getScale(mMapView));
        // Clearing first leaves exactly one marker, the current task's.
        taskLayer.removeAll();
        Drawable drawable = activity.getBaseContext().getResources().getDrawable(R.mipmap.icon_to_map);
        drawable = BitmapHandle.zoomDrawable(drawable, 1.3f, 0);
        PictureMarkerSymbol marker = new PictureMarkerSymbol(drawable);
        Graphic graphic = new Graphic(centerPt, marker);
        taskLayer.addGraphic(graphic);
        // The callout sits on the same point as the marker, and its view is the clickable popup
        // set up on the first call.
        callout.show(centerPt, showView);

    }
}
