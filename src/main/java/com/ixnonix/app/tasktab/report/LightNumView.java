/*
 * Builds a repeatable group of input rows for pest entries inside a caller-supplied LinearLayout
 * and writes the groups back to the task as a JSON array. addItemViewContent builds the container
 * once, then initData collects the task's group fields as templates, rebuilds saved groups from
 * taskEntity.itemList and renders them with addView. Each group is a DataEntity whose cloned
 * fields in entityList line up index for index with the row views in viewList, plus a random guid
 * that tags its remove icon. Adding goes through a dictionary fetch and a pick dialog that rejects
 * a pest name already entered; removing asks for confirmation first. isTrueValue copies edited
 * text into the fields, checks the counts and stores getSaveJson in taskEntity.itemList.
 */
package com.ixnonix.app.tasktab.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.adapter.SelectDialogAdapter;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.interfaces.PositiveButtonClick;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.xml.FieldEntity;
import com.ixnonix.app.xml.ReadXMLOpt;
import com.ixnonix.app.xml.TaskEntity;
import com.ixnonix.app.xml.ViewEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 灯诱虫数录入
 */
public class LightNumView {

    /**
     * Pick dialog currently open; showSelectDialog checks it so a second tap cannot stack another
     * dialog.
     */
    private Dialog myDialog;

    Activity activity;

    private TaskEntity taskEntity;

    /**
     * Inner container inflated from view_content_tab; once set, addItemViewContent returns early,
     * and while it is null isTrueValue skips all checks.
     */
    LinearLayout viewItemContent;

    /**
     * Template fields (those with group set) that are cloned for every new group.
     */
    List<FieldEntity> baseEntitys = new ArrayList<>();

    /**
     * One entry per group, in the same order as the groups appear on screen.
     */
    List<DataEntity> dataEntitys = new ArrayList<>();

    /**
     * Separator views, one per rendered group; removal looks them up with the same index as
     * dataEntitys.
     */
    List<View> lineViews = new ArrayList<>();

    /**
     * Created lazily in isTrueValue the first time an empty value needs its field type.
     */
    ReadXMLOpt readXMLOpt;


    /**
     * Dictionary name of the PestName field, looked up on the first add; while it stays empty the
     * lookup repeats on every add.
     */
    String arrayName = "";

    public LightNumView(Activity activity) {
        this.activity = activity;
    }

    /**
     * The parameter is the caller's layout and the field receives the inner container. The
     * add-group view is appended before initData renders any rows, so the add button sits above
     * every group.
     */
    public void addItemViewContent(final LinearLayout viewItemContent, TaskEntity taskEntity) {
        if (this.viewItemContent != null)
            return;
        this.viewItemContent = (LinearLayout) View.inflate(activity, R.layout.view_content_tab, null);
        viewItemContent.addView(this.viewItemContent);
        final View view = View.inflate(activity, R.layout.view_add_pest, null);
        final View add_group = view.findViewById(R.id.add_group);

        add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGroupData();
            }
        });

        this.viewItemContent.addView(view);
        this.taskEntity = taskEntity;
        initData();
    }

    /**
     * 添加重复数据
     */
    private void addGroupData() {
        // getArrayName can return an empty string when no template is named PestName, in which
        // case the lookup is simply retried next time.
        if (arrayName.equals(""))
            arrayName = getArrayName();
        ((BaseActivity) activity).showDialog("加载中...");

        ((BaseActivity) activity).getDictionary(arrayName, "0", "", new ResultBack() {

            @Override
            public void onResultBack(Object result) {
                ((BaseActivity) activity).dismissDialog();
                // The fetch result itself is ignored; the entries are read from the local database
                // under arrayName, and the database helper is closed before the dialog opens.
                SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
                String[] array = systemDataBaseUtil.getDictionarys(arrayName);
                systemDataBaseUtil.close();
                showSelectDialog(array, new ResultBack() {

                    @Override
                    public void onResultBack(Object result) {

                        // The new group is appended at the end, so addView(size - 1) renders only
                        // it: with 2 groups, adding one makes size 3 and addView(2) inflates rows
                        // for the third alone.
                        addBaseEntity(result.toString());
                        addView(dataEntitys.size() - 1);
                    }
                });
            }
        });
    }

    /**
     * Compares value with the current trimmed text of every PestName row in every group, relying
     * on viewList and entityList sharing the same order and length.
     */
    private boolean nameHasExist(String value) {
        for (int i = 0; i < dataEntitys.size(); i++) {
            DataEntity dataEntity = dataEntitys.get(i);
            for (int j = 0; j < dataEntity.viewList.size(); j++) {
                String str = dataEntity.viewList.get(j).editText.getText().toString().trim();
                if (str.equals(value) && dataEntitys.get(i).entityList.get(j).fieldName.equals(PestName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One group of rows: entityList holds the cloned fields, viewList the matching widgets, and
     * guid identifies the group for its remove icon.
     */
    class DataEntity {
        public List<ViewEntity> viewList = new ArrayList<>();
        public List<FieldEntity> entityList = new ArrayList<>();
        public String guid;
    }

    /**
     * Saved groups are loaded and rendered only when no group exists yet; addView(0) then renders
     * every group from the first.
     */
    public void initData() {
        for (FieldEntity entity : taskEntity.listEntity) {
            if (entity.group) {
                baseEntitys.add(entity);
            }
        }
        if (dataEntitys.size() == 0) {
            setItemList();
            addView(0);
        }
    }

    /**
     * Clones every template and pre-fills the PestName field with the chosen name. If a clone
     * throws, the trace is printed and the group is still appended with the fields cloned before
     * it.
     */
    private void addBaseEntity(String pestName) {
        DataEntity dataEntity = new DataEntity();
        try {
            for (FieldEntity entity : baseEntitys) {
                FieldEntity baseEntity = (FieldEntity) entity.clone();
                if (baseEntity.fieldName.equals(PestName)) {
                    baseEntity.textValue = pestName;
                }
                dataEntity.entityList.add(baseEntity);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        dataEntitys.add(dataEntity);
    }

    /**
     * Returns the dictionary name of the first PestName template, or an empty string when there is
     * none.
     */
    private String getArrayName() {
        for (FieldEntity entity : baseEntitys) {
            if (entity.fieldName.equals(PestName)) {
                return entity.arrayName;
            }
        }
        return "";
    }

    /**
     * Field name that marks the pest-name field in each group; it drives the duplicate check, the
     * visibility rule and the dictionary lookup.
     */
    final String PestName = "PestName";

    /**
     * itemList is a JSON array of objects keyed by field name, and each object becomes one group.
     * A field missing from an object keeps the template value; for example [{"PestName":"a"}]
     * yields one group with only PestName filled. A null or empty itemList adds nothing, and on a
     * parse error the groups read before it are kept.
     */
    private void setItemList() {
        try {
            if (taskEntity.itemList == null || taskEntity.itemList.equals(""))
                return;
            JSONArray jsonArray = new JSONArray(taskEntity.itemList);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                DataEntity dataEntity = new DataEntity();
                for (FieldEntity entity : baseEntitys) {
                    FieldEntity baseEntity = (FieldEntity) entity.clone();
                    dataEntity.entityList.add(baseEntity);
                }

                for (int j = 0; j < dataEntity.entityList.size(); j++) {
                    String attribute = dataEntity.entityList.get(j).fieldName;
                    if (jsonObject.has(attribute))
                        dataEntity.entityList.get(j).textValue = jsonObject.getString(attribute);
                }
                dataEntitys.add(dataEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders every group from position to the end, giving each a fresh guid. m counts the fields
     * of the current group so the separator is added just before its first row.
     */
    private void addView(int position) {
        for (int i = position; i < dataEntitys.size(); i++) {
            DataEntity dataEntity = dataEntitys.get(i);
            dataEntitys.get(i).guid = UUID.randomUUID().toString();
            int m = 0;
            for (final FieldEntity entity : dataEntity.entityList) {
                boolean visible = getVisible(dataEntity, entity);
                m++;
                View itemFig = View.inflate(activity, R.layout.view_item_tab2, null);
                ImageView imageViewAdd = (ImageView) itemFig.findViewById(R.id.icon_add);
                // The guid tag lets the remove listener find the owning group even after earlier
                // groups have been removed and indexes have shifted.
                imageViewAdd.setTag(dataEntitys.get(i).guid);
                imageViewAdd.setOnClickListener(listener);

                TextView textView = (TextView) itemFig.findViewById(R.id.textview);
                final EditText editText = (EditText) itemFig.findViewById(R.id.edittext);
                textView.setText(entity.name);

                // Fields with compute set to notnull or cannull get a star drawn before their
                // label.
                if (entity.compute.equals("notnull") || entity.compute.equals("cannull")) {
                    Drawable drawable = activity.getResources().getDrawable(R.mipmap.star);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                            .getMinimumHeight());
                    textView.setCompoundDrawables(drawable, null, null, null);
                }

                if (m == 1) {
                    View viewLine = View.inflate(activity, R.layout.view_item_line, null);
                    lineViews.add(viewLine);
                    viewItemContent.addView(viewLine);

                }

                editText.setText(entity.textValue);

                // Fields backed by a dictionary are made read-only. All but PestName get a
                // half-size down arrow and open a picker from the hosting activity, while PestName
                // stays fixed once it is chosen at creation.
                if (!"".equals(entity.arrayName)) {
                    entity.editenable = false;
                    if (!entity.fieldName.equals(PestName)) {
                        Drawable drawableRight = activity.getResources()
                                .getDrawable(
                                        R.mipmap.icon_down);
                        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth() / 2,
                                drawableRight.getMinimumHeight() / 2);
                        editText.setCompoundDrawables(null, null, drawableRight, null);
                        editText.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Only these two host activities provide the picker; under any
                                // other host a tap does nothing.
                                if (activity instanceof TaskTableCollectActivity) {
                                    ((TaskTableCollectActivity) activity).showArray(entity,
                                            editText);
                                }
                                if (activity instanceof TaskTableUpdateActivity) {
                                    ((TaskTableUpdateActivity) activity).showArray(entity,
                                            editText);
                                }
                            }
                        });
                    }
                }
                // The focus flags follow editenable, which the dictionary branch above may already
                // have cleared.
                editText.setCursorVisible(entity.editenable);
                editText.setFocusable(entity.editenable);
                editText.setFocusableInTouchMode(entity.editenable);
                // Hidden rows are still added and tracked, so viewList keeps the same indexes as
                // entityList.
                itemFig.setVisibility(visible ? View.VISIBLE : View.GONE);
                viewItemContent.addView(itemFig);
                setEditTextInputType(entity, editText);

                // Row widgets are stored in field order, which nameHasExist and isTrueValue depend
                // on when they read entityList with the same index.
                ViewEntity viewEntity = new ViewEntity();
                viewEntity.editText = editText;
                viewEntity.textView = textView;
                viewEntity.tabItem = itemFig;
                viewEntity.imageView = imageViewAdd;
                dataEntitys.get(i).viewList.add(viewEntity);
            }
        }
        // Icons are refreshed for every group, not only the rows just added.
        setImageStaue();
    }

    /**
     * The first row of each group shows the reduce icon that acts as its remove button. Other rows
     * use INVISIBLE rather than GONE, so their rows keep the icon's space.
     */
    private void setImageStaue() {
        for (int i = 0; i < dataEntitys.size(); i++) {
            for (int j = 0; j < dataEntitys.get(i).viewList.size(); j++) {
                if (j == 0) {
                    dataEntitys.get(i).viewList.get(j).imageView.setImageResource(R.mipmap.icon_reduce);
                    dataEntitys.get(i).viewList.get(j).imageView.setVisibility(View.VISIBLE);
                } else {
                    dataEntitys.get(i).viewList.get(j).imageView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 删除 虫种类
     */
    View.OnClickListener listener = new View.OnClickListener() {
        // Nothing is removed until the user confirms the alert.
        @Override
        public void onClick(final View v) {
            ((BaseActivity) activity).showAlertDialog("确定移除?", "移除", R.color.base_color, new PositiveButtonClick() {
                @Override
                public void onClick() {
                    // The tag is the group guid set in addView; index stays -1 when no current
                    // group carries it.
                    String tag = v.getTag().toString();
                    int index = -1;
                    for (int i = 0; i < dataEntitys.size(); i++) {
                        if (tag.equals(dataEntitys.get(i).guid)) {
                            index = i;
                            break;
                        }
                    }
                    if (index == -1 || index > dataEntitys.size()) {
                        return;
                    }
                    // Only the group's row views are removed from the container; their field
                    // values are dropped along with the DataEntity.
                    DataEntity dataEntity = dataEntitys.get(index);
                    for (int j = 0; j < dataEntity.viewList.size(); j++) {
                        viewItemContent.removeView(dataEntity.viewList.get(j).tabItem);
                    }
                    // The separator is removed at the group's own index, which assumes one line
                    // per group stored in the same order as dataEntitys.
                    if (lineViews.size() > 0) {
                        viewItemContent.removeView(lineViews.get(index));
                        lineViews.remove(index);
                    }
                    dataEntitys.remove(index);
                    setImageStaue();
                }
            });
        }
    };

    /**
     * Int32 gets a number keyboard only when the field has no dictionary. Unknown types keep the
     * layout's default input type.
     */
    private void setEditTextInputType(FieldEntity entity, EditText editText) {
        switch (entity.type) {
            case "Int32":
                if (entity.arrayName.equals("")) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                break;
            case "Double":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case "signInt32":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case "signDouble":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            default:
                break;
        }
    }

    /**
     * Returning true means the page may proceed. If the container was never built, true is
     * returned and itemList is left alone; if the container is hidden, itemList is cleared; any
     * table other than TB_LightLarvaNumIvg also passes unchanged. Otherwise every group must have
     * a nonzero sum of MalePestNum and FemalePestNum, or a toast is shown and false is returned.
     */
    public boolean isTrueValue(TaskEntity taskEntity) {
        if (viewItemContent == null)
            return true;

        if (viewItemContent.getVisibility() == View.GONE) {
            taskEntity.itemList = "";
            return true;
        }

        if (!taskEntity.SqTabName.equals("TB_LightLarvaNumIvg"))
            return true;
        for (int i = 0; i < dataEntitys.size(); i++) {
            double fIPestNum = 0;
            DataEntity dataEntity = dataEntitys.get(i);
            for (int j = 0; j < dataEntity.viewList.size(); j++) {
                String textValue = dataEntity.viewList.get(j).editText.getText().toString().trim();
                // An empty field whose type is "1" or "2" counts as "0": male empty and female "2"
                // sums to 2 and passes, while both empty sums to 0 and fails.
                if (textValue.equals("")) {
                    if (readXMLOpt == null) {
                        readXMLOpt = new ReadXMLOpt(activity);
                    }
                    String type = readXMLOpt.getFieldType(dataEntitys.get(i).entityList.get(j));
                    if (type.equals("2") || type.equals("1"))
                        textValue = "0";
                }
                FieldEntity fieldEntity = dataEntitys.get(i).entityList.get(j);
                // Every field's text is copied into its entity, not only the counts, so
                // getSaveJson sees all edits. On failure, groups already checked keep these
                // updated values.
                dataEntitys.get(i).entityList.get(j).textValue = textValue;
                if (fieldEntity.fieldName.equals("MalePestNum") || fieldEntity.fieldName.equals("FemalePestNum"))
                    fIPestNum += ((BaseActivity) activity).convertD(textValue);
            }
            if (fIPestNum == 0) {
                ((BaseActivity) activity).makeToast("请填写虫数");
                return false;
            }
        }
        // itemList is written only after all groups pass.
        taskEntity.itemList = getSaveJson();
        return true;
    }

    /**
     * Builds one object per group, keyed by field name; with no groups it returns an empty array,
     * and a repeated field name keeps the later value.
     */
    private String getSaveJson() {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < dataEntitys.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                for (FieldEntity entity : dataEntitys.get(i).entityList) {
                    jsonObject.put(entity.fieldName, entity.textValue);
                }
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * Returns the parsed number, or 0 for an empty or unparsable string.
     */
    public double convertD(String str) {
        if (!str.equals(""))
            try {
                return Double.parseDouble(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        return 0;
    }

    /**
     * Does nothing while a dialog is showing or when array is null. Picking a name that is already
     * used shows a toast and keeps the dialog open; any other pick closes it and passes the name
     * on.
     */
    public void showSelectDialog(final String[] array, final ResultBack resultBack) {
        if (myDialog != null && myDialog.isShowing())
            return;
        if (null == array) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.view_select_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        myDialog = builder.create();
        myDialog.show();

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("请选择");

        final ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(new SelectDialogAdapter(activity, array, ""));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                String result = array[position];
                if (nameHasExist(result)) {
                    ((BaseActivity) activity).makeToast("名称已存在");
                    return;
                }
                myDialog.dismiss();
                resultBack.onResultBack(result);
            }
        });

    }

    /**
     * An empty visibleForValue means always visible. Otherwise the text after "=" is split on "、"
     * and the row shows only when the group's pest name equals one of those parts; "X=A、B" shows
     * the row for pest B but hides it for C. The part before "=" is never checked, and text that
     * does not split into exactly two parts on "=" hides the row.
     */
    private boolean getVisible(DataEntity dataEntity, FieldEntity entity) {
        String pestName = "";
        for (FieldEntity entityx : dataEntity.entityList) {
            if (entityx.fieldName.equals(PestName)) {
                pestName = entityx.textValue;
                break;
            }
        }
        if (entity.visibleForValue.equals("")) {
            return true;
        }

        String[] names = entity.visibleForValue.split("=");
        if (names.length == 2) {
            String[] array = names[1].split("、");
            for (String value : array) {
                if (pestName.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
