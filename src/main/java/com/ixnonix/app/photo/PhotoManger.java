/*
 * Keeps the media attachments of one collection record in a GridView. Once setData runs, pohtoList
 * ends with an empty Media that serves as the add cell, and clicks go either to select (camera or
 * gallery) or to a preview activity. takenPhoto, takenVideo and the gallery pick record takenType
 * and the target path, and the host activity must pass its result to handle or handleVideo, which
 * insert a new Media. delete and queryMedias sync the list with DataBaseUtil, while the upload
 * methods post media on a worker thread and report completion to a Handler.
 */
package com.ixnonix.app.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.activity.PlayVideoActivity;
import com.ixnonix.app.activity.ShowPhotoActivity;
import com.ixnonix.app.adapter.MediaAdapter;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.config.SysConfig;
import com.ixnonix.app.entity.Media;
import com.ixnonix.app.interfaces.ItemClick;
import com.ixnonix.app.sqlite.DataBaseUtil;
import com.ixnonix.app.tasktab.report.TaskTableCollectActivity;
import com.ixnonix.app.util.HttpClient;
import com.ixnonix.app.util.LocationHelper;
import com.ixnonix.app.util.SharedPreUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

//关于照片管理类
public class PhotoManger {

    /**
     * File names come from this second-resolution timestamp, so two captures in the same second
     * share a name.
     */
    private final SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd_HHmmss");//名称
    private final String pngName = ".png";//图片名称
    SimpleDateFormat dfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//时间格式yyyy-MM-dd HH:mm:ss
    /**
     * Once setData has run, the last item is the add-button placeholder, so real items number
     * size()-1 wherever a count is shown.
     */
    private List<Media> pohtoList = new ArrayList<>();//图片集合,最后一项为添加按钮
    public String uuid;//采集记录表的id

    private Activity activity;
    private MediaAdapter mediaAdapter;
    private EditText editTextImgCount;
    private GridView myGridView;
    /**
     * Request code given to startActivityForResult; the host activity needs it to recognise the
     * result it should forward here.
     */
    public int CAMERA_CODE =1001;//相机Code
    private String photoPath;//图片地址
    private String videoPath;//视频地址
    public final int camera = 1;//拍照状态
    public final int video = 2;//视频状态
    public final int photo = 3;//图片状态(从相册选择)
    /**
     * Set just before each capture or pick is launched; handle and getPhotoPath branch on it to
     * know where the result lives.
     */
    public int takenType;//拍照类型 1拍照; 2视频; 3图片;
    public final int ydCamera = 4;

    /**
     * Handed to the adapter, which calls it with a position; it opens the delete confirmation for
     * that item.
     */
    ItemClick itemClick = new ItemClick() {
        @Override
        public void onItemClick( int pisition) {
            delete(pisition);
        }
    };

    public PhotoManger(Activity activity) {
        this.activity = activity;
    }

    public PhotoManger(Activity activity,int requestCode) {
        this.activity = activity;
        CAMERA_CODE = requestCode;
    }
    /**
     * Only this constructor sets editTextImgCount, which delete, handlePhoto and handleVideo write
     * the item count into.
     */
    public PhotoManger(Activity activity, EditText editTextImgCount) {
        this.activity = activity;
        this.editTextImgCount = editTextImgCount;
    }

    /**
     * @param griview      控件 GridView
     * @param requestCode  拍照的ID.用于标识哪个拍照的界面
     */
    public void setData(GridView griview, int requestCode, String uuid) {//关于图片的设置

        this.uuid = uuid;
        this.CAMERA_CODE = requestCode;
        myGridView = griview;
        // Adds the trailing placeholder; queryMedias and handlePhoto insert in front of it.
        pohtoList.add(new Media());//先添加一个图片对象
        mediaAdapter = new MediaAdapter(activity, pohtoList, itemClick);
        myGridView.setAdapter(mediaAdapter);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The last cell is the add button; it opens select only inside
                // TaskTableCollectActivity and only when addPhotoCheck allows, otherwise the tap
                // does nothing.
                if (i == pohtoList.size() - 1) {
                    if (activity instanceof TaskTableCollectActivity) {
                        if (((TaskTableCollectActivity) activity).addPhotoCheck()) {
                            select();//添加一个图片.
                        }
                    }
                } else {
                    itemClick(i);//点击事件
                }
            }
        });
        myGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Both branches return true, so every long press is consumed and no click follows
                // it.
                if (i == pohtoList.size())
                    return true;
                return true;
            }
        });
    }

    private void itemClick(int postion) {
        Intent intent = new Intent();
        // The type is chosen from filelastname: "mp4" plays the local file and "png" opens the
        // photo viewer.
        if (pohtoList.get(postion).filelastname.contains("mp4")) {//是视频类型
            intent.putExtra("videoUrl", pohtoList.get(postion).photoPath);//传递视频的本地路径
            intent.setClass(activity, PlayVideoActivity.class);
        } else if (pohtoList.get(postion).filelastname.contains("png")) {//是图片类型.
            ArrayList<String> urlList = new ArrayList<>();//图片路径集合
            // Collects the paths of every png item, skipping the placeholder, and passes the
            // clicked item's index within that png-only list. Example: with [video, A, B, add],
            // clicking B at position 2 sends the list [A, B] with currentPosition 1.
            for (int i = 0; i < pohtoList.size() - 1; i++) {
                Media media = pohtoList.get(i);
                if (media.filelastname.contains("png")) {
                    if (media.primaryId.equals(pohtoList.get(postion).primaryId)) {//相等,那么证明是这个.
                        intent.putExtra("currentPosition", urlList.size());//当前索引
                    }
                    urlList.add(media.photoPath);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", urlList);
            intent.putExtras(bundle);//传递参数
            intent.setClass(activity, ShowPhotoActivity.class);
        }
        activity.startActivity(intent);
    }

    public void delete(final int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        final View view = activity.getLayoutInflater().inflate(R.layout.view_alertdialog, null);
        dialog.setView(view);
        final AlertDialog show = dialog.create();
        show.show();
        final TextView alertMessage = (TextView) view.findViewById(R.id.tv_message);
        final Button alertNegative = (Button) view.findViewById(R.id.btn_negative);
        final Button alertPositive = (Button) view.findViewById(R.id.btn_positive);
        //设置弹出框
        alertPositive.setTextColor(ContextCompat.getColor(activity, R.color.red));
        alertPositive.setText("删除");
        alertMessage.setText("确定删除?");
        alertNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show.dismiss();//关闭
            }
        });
        alertPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show.dismiss();
                DataBaseUtil dataBaseUtil = new DataBaseUtil();
                //删除数据库中的媒体记录
                if (dataBaseUtil.deletemedia(pohtoList.get(position).primaryId) > 0) {
                    pohtoList.remove(position);
                    mediaAdapter.notifyDataSetChanged();
                }
                editTextImgCount.setText(String.valueOf(pohtoList.size() - 1));
                dataBaseUtil.updatePhotoCount(uuid, pohtoList.size() - 1);//更新到图片的条数
                dataBaseUtil.close();
            }
        });
    }

    //使用AlertDialog显示界面,点击拍照或者图片文件夹
    Dialog myDialog;

    public void select() {
       
        // Creates the photo folder up front so the camera has somewhere to write.
        File file = new File(SysConfig.photo);
        if (!file.exists()) {//创建文件夹
            file.mkdirs();
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.view_select_dialog_photo, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        myDialog = builder.create();
        myDialog.show();
        TextView camera = (TextView) view.findViewById(R.id.tv_camera);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takenPhoto();
                myDialog.dismiss();
            }
        });

        TextView tv_photo = (TextView) view.findViewById(R.id.tv_photo);
        tv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery result is a content URI, which handle resolves back to a file path
                // through the DATA column.
                takenType = photo;//从相册选择
                myDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, CAMERA_CODE);
            }
        });
    }


    public void takenVideo() {
        takenType = video;//视频类型
        String filename = "";
        File file = new File(SysConfig.video);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The video path is fixed here so handleVideo can find the file after the capture returns.
        filename = sf.format(new Date()) + ".mp4";
        videoPath = SysConfig.video + File.separator + filename;

        File fileTemp = new File(videoPath);
        Uri fromFile = null;
        if (Build.VERSION.SDK_INT >= 24) {
            String authority = activity.getPackageName() + ".fileprovider";
            fromFile = FileProvider.getUriForFile(activity, authority, fileTemp);
        } else {
            fromFile = Uri.fromFile(fileTemp);
        }
        Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
        // Quality 0 asks for low quality, and the duration limit is 10 seconds.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        activity.startActivityForResult(intent, CAMERA_CODE);
    }

    private String cameraPath;//相机
    private boolean takineYD = false;

    //调用相机拍照
    public void takenPhoto() {
        takenType = camera;//相机拍照
        Intent cameraint = new Intent("android.media.action.IMAGE_CAPTURE");
        // getMediaFileUri also stores the target in cameraPath and photoPath, which handle reads
        // when the result returns, so this order matters.
        cameraint.putExtra(MediaStore.EXTRA_OUTPUT, getMediaFileUri()); // 设置文件保存路径
        activity.startActivityForResult(cameraint, CAMERA_CODE);
    }

    private Uri getMediaFileUri() {
        String filename = "";
        File file = new File(SysConfig.photo);
        if (!file.exists()) {
            file.mkdirs();
        }
        filename = sf.format(new Date()) + pngName;
        cameraPath = SysConfig.photo + File.separator + filename;
        // photoPath and cameraPath hold the same value.
        photoPath = SysConfig.photo + File.separator + filename;
        File fileTemp = new File(cameraPath);
        Uri fromFile = null;
        if (Build.VERSION.SDK_INT >= 24) {

            String authority = activity.getPackageName() + ".fileprovider";
            fromFile = FileProvider.getUriForFile(activity, authority, fileTemp);
        } else {
            fromFile = Uri.fromFile(fileTemp);
        }
        return fromFile;
    }

    public void handle(Intent intent) {
        if (takenType == camera) {
            // The camera wrote straight to cameraPath, so the file is already in place.
            handlePhoto(cameraPath, photoPath);
        } else if (takenType == photo) {
            if (intent != null) {
                try {
                    Uri uri = intent.getData();
                    String[] conlumns = new String[]{MediaStore.Images.Media.DATA};
                    // Resolves the picked content URI to a filesystem path via the DATA column;
                    // any failure, including a null cursor, is caught and the pick is dropped.
                    Cursor cursor = activity.getContentResolver().query(uri, conlumns, null, null, null);
                    String path;
                    try {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(conlumns[0]);
                        path = cursor.getString(columnIndex);
                    } finally {
                        // Closed in finally so the cursor is released even when reading it throws.
                        cursor.close();
                    }
                    String photoName1 = sf.format(new Date()) + pngName;
                    String target_path = SysConfig.photo + File.separator + photoName1;
                    handlePhoto(path, target_path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getPhotoPath(Intent intent) {
        // Returns "" when the mode is neither camera nor a usable gallery pick, or when the camera
        // file does not exist, for example after the user cancelled.
        String path = "";
        if (takenType == camera) {
            if (new File(cameraPath).exists()) {
                path = cameraPath;//回去到 相机路径
            }
        } else if (takenType == photo && intent != null) {
            try {
                Uri uri = intent.getData();
                String[] conlumns = new String[]{MediaStore.Images.Media.DATA};
                Cursor cursor = activity.getContentResolver().query(uri, conlumns, null, null, null);
                try {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(conlumns[0]);
                    path = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    public String getCameraPath(){
        return cameraPath;
    }

    private void handlePhoto(String photopath, String targetPath) {
        try {
            // Nothing is added when the source file is missing, so a cancelled capture leaves the
            // list untouched.
            if (new File(photopath).exists()) {
                Media media = new Media();
                media.primaryId = UUID.randomUUID().toString();
                media.RecordID = uuid;//表的记录ID
                media.filelastname = "png";
                media.phototime = dfTime.format(new Date());
                media.photoPath = photopath;
                // Coordinates are taken from the last known location only when LocationHelper has
                // one; x is longitude and y is latitude.
                if (LocationHelper.location != null) {
                    media.x = LocationHelper.location.getLongitude();
                    media.y = LocationHelper.location.getLatitude();
                }
                // Inserting at size()-1 keeps the placeholder last. Example: with [A, add] the new
                // item lands at index 1, giving [A, new, add] and a count of 2.
                pohtoList.add(pohtoList.size() - 1, media);
                mediaAdapter.notifyDataSetChanged();
                editTextImgCount.setText(String.valueOf(pohtoList.size() - 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void handleVideo(){
        // Checks videoPath, which only takenVideo sets, so this must follow a takenVideo capture.
        if (new File(videoPath).exists()) {
            Media media = new Media();
            media.primaryId = UUID.randomUUID().toString();
            media.RecordID = uuid;//表的记录ID
            media.filelastname = "mp4";
            media.phototime = dfTime.format(new Date());
            if (LocationHelper.location != null) {
                media.x = LocationHelper.location.getLongitude();
                media.y = LocationHelper.location.getLatitude();
            }
            media.photoPath = videoPath;
            // Videos go to the front of the list, unlike photos, which go just before the
            // placeholder.
            pohtoList.add(0, media);
            mediaAdapter.notifyDataSetChanged();
            editTextImgCount.setText(String.valueOf(pohtoList.size() - 1));
        }
    }

    /**
     * Returns a new list without the placeholder; with only the placeholder, or nothing, it is
     * empty. Example: [A, B, add] gives [A, B].
     */
    public List<Media> getPhotoList() {//图片集合
        List<Media> list = new ArrayList<>();
        if (pohtoList.size() > 1) {
            list.addAll(pohtoList);
            list.remove(list.size() - 1);
        }
        return list;
    }

    /**
     * 上传图片到Http
     */
    public int sucessCount = 0;//sucess
    public int failCount = 0;//failure

    /**
     * Posts each media on a new thread and counts HTTP 200 as success; when success plus failure
     * reaches list.size(), message 1001 goes to the handler. An empty list, or an exception that
     * stops the loop, means 1001 is never sent. The counters are shared with
     * upLoadMediaForMoreList and reset at the start of each run.
     */
    public void upLoadMedia(final Handler handler, final List<Media> list, final String tabKey) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sucessCount = 0;
                failCount = 0;
                try {
                    String netId = SharedPreUtil.read("NetID");
                    for (Media media : list) {
                        // Each media is stamped with the table key and the stored NetID before the
                        // post, which changes the caller's objects.
                        media.TableName = tabKey;
                        media.NetID = netId;//子网ID
                        String path = media.photoPath;
                        File file = new File(path);
                        int uploadCode = HttpClient.postHttp(Constants.HTTP_PHOTO_ADDRESS, path, media);
                        if (uploadCode == 200) {//上传成功
                            sucessCount++;
                        } else {
                            failCount++;
                        }
                        if (sucessCount + failCount == list.size()) {
                            handler.sendEmptyMessage(1001);//发送Hadle.完成上传
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 上传图片到Http
     */
    public void upLoadMediaForMoreList(final Handler handler, final List<List<Media>> listUpload, final List<String> tabKeyList) {
        // Same as upLoadMedia over several lists; tabKeyList.get(j) is the key for
        // listUpload.get(j), so tabKeyList needs at least as many entries.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sucessCount = 0;
                failCount = 0;
                int total = 0;
                // The total is counted first so 1001 fires once, after the last item of the last
                // list. Example: lists of 2 and 3 items give 5, reached on the fifth post.
                for (List<Media> list : listUpload) total += list.size();
                try {
                    String netId = SharedPreUtil.read("NetID");
                    for (int j = 0; j < listUpload.size(); j++) {
                        String tabKey = tabKeyList.get(j);
                        List<Media> list = listUpload.get(j);
                        for (Media media : list) {
                            media.TableName = tabKey;
                            media.NetID = netId;
                            String path = media.photoPath;
                            File file = new File(path);
                            int uploadCode = HttpClient.postHttp(Constants.HTTP_PHOTO_ADDRESS, path, media);
                            if (uploadCode == 200) {//上传成功
                                sucessCount++;
                            } else {
                                failCount++;
                            }
                            if (sucessCount + failCount == total) {
                                handler.sendEmptyMessage(1001);//发送Hadle.完成上传
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Loads the record's saved media by uuid and inserts them at the front, ahead of anything
     * already added and the placeholder; needs setData first for mediaAdapter and uuid.
     */
    public void queryMedias() {
        DataBaseUtil baseUtil = new DataBaseUtil();
        ArrayList<Media> list = baseUtil.queryMedias(uuid);
        baseUtil.close();
        pohtoList.addAll(0,list);
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * 遍历文件夹
     */

    private List<String> oldPaths = new ArrayList<>();
    private List<String> newPaths = new ArrayList<>();

    /**
     * Replaces the list's contents with the absolute paths of the entries in a fixed folder under
     * SysConfig.SDPath; if the folder cannot be listed, the list is left empty.
     */
    private void setFileList(List<String> list) {
        String filePath = SysConfig.SDPath + File.separator + "元道经纬相机";
        list.clear();
        File dir = new File(filePath);
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            String filename = files[i].getAbsolutePath();
            list.add(filename);
        }
    }

    public void onResult() {
        // Runs only when takineYD is set, and clears it so one result is handled once.
        if (!takineYD) {
            return;
        }
        takineYD = false;
        List<String> difPahts = new ArrayList<>();//相差的文件的位置.
        setFileList(newPaths);
        // A path counts as new when it is absent from oldPaths.
        for (String newfile : newPaths) {
            boolean isNewPhoto = true;
            for (String oldfile : oldPaths) {
                if (oldfile.equals(newfile)) {//如果文件夹内的文件路径和之前的文件路径相同,就证明不是新增的文件
                    isNewPhoto = false;
                }
            }
            if (isNewPhoto) {
                difPahts.add(newfile);//新增的文件
            }
        }
        if (difPahts.size() > 0) {//大于0
            int postion = 0;
            // Picks the most recently modified new file. Example: modified times 100 and 250
            // select the second.
            long lastModified = new File(difPahts.get(postion)).lastModified();
            for (int i = 1; i < difPahts.size(); i++) {
                File file = new File(difPahts.get(i));
                long lastModified1 = file.lastModified();
                if (lastModified < lastModified1) {
                    lastModified = lastModified1;
                    postion = i;
                }
            }
            String photpPath = activity.getFilesDir() + File.separator + sf.format(new Date()) + pngName;//文件的地址.
            // Adds the chosen file through handlePhoto, the same way as a camera capture.
            handlePhoto(difPahts.get(postion), photpPath);
        }
    }
}
