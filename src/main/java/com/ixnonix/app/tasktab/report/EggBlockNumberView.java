/*
 * Manages a repeatable block of form rows inside a task-table screen. The group-flagged fields of
 * a TaskEntity serve as templates, each added block gets its own copies with one row view per
 * field, and the blocks are read from and written to a JSON array in itemList. The host calls
 * addItemViewContent to create the hidden container, then setVisible to show or hide it; the first
 * setVisible also loads the saved blocks. On save, isTrueValue validates the rows and writes
 * itemList back. dataEntitys holds the blocks in on-screen order, and each block's viewList and
 * entityList are index-aligned.
 */
package com.ixnonix.app.tasktab.report;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.interfaces.PositiveButtonClick;
import com.ixnonix.app.xml.FieldEntity;
import com.ixnonix.app.xml.TaskEntity;
import com.ixnonix.app.xml.ViewEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 卵块数录入: repeated egg-block groups built from the form's group fields, the counterpart of
 * LightNumView for every table except TB_LightLarvaNumIvg. The groups are kept in itemList, one
 * JSON object per block keyed by fieldName.
 */
public class EggBlockNumberView {

    /**
     * Host screen; it must be a BaseActivity for the dialog and toast, and the dictionary picker
     * opens only when it is a TaskTableCollectActivity or TaskTableUpdateActivity.
     */
    private Activity activity;

    /**
     * Container for the add row and all block rows; it is null until addItemViewContent, and
     * setVisible and isTrueValue return early while it is null.
     */
    private LinearLayout viewItemContent;

    /**
     * Set by the first setVisible; until then the section is hidden and itemList is left alone.
     */
    private TaskEntity taskEntity;

    /**
     * Template fields, which are the task's fields with group set, in form order; initData fills
     * this list once.
     */
    private List<FieldEntity> baseEntitys = new ArrayList<>();

    /**
     * Current blocks in display order; isTrueValue writes them to itemList in this same order.
     */
    private List<DataEntity> dataEntitys = new ArrayList<>();

    /**
     * One egg block: its separator, row views and field values, in the same order.
     */
    class DataEntity {
        View lineView;
        List<ViewEntity> viewList = new ArrayList<>();
        List<FieldEntity> entityList = new ArrayList<>();
    }

    public EggBlockNumberView(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the hidden section once, however many group fields call it.
     */
    public void addItemViewContent(LinearLayout viewContent) {
        if (viewItemContent != null)
            return;
        viewItemContent = (LinearLayout) View.inflate(activity, R.layout.view_content_tab, null);
        viewContent.addView(viewItemContent);
        View view = View.inflate(activity, R.layout.view_add_pest, null);
        ((TextView) ((ViewGroup) view).getChildAt(0)).setText("卵块");
        Button addGroup = (Button) view.findViewById(R.id.add_group);
        addGroup.setText("添加卵块");
        addGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new block gets empty values and is appended both to the list and to the bottom
                // of the container.
                DataEntity dataEntity = newGroup();
                dataEntitys.add(dataEntity);
                addView(dataEntity);
            }
        });
        viewItemContent.addView(view);
        // The section stays hidden until a group field's visibility rule calls setVisible with
        // true.
        viewItemContent.setVisibility(View.GONE);
    }

    /**
     * The visibility rule of a group field shows or hides the whole section. The saved blocks are
     * read from itemList the first time.
     */
    public void setVisible(boolean visible, TaskEntity taskEntity) {
        if (viewItemContent == null)
            return;
        // Only the first task entity is kept, so later calls only toggle visibility and the saved
        // blocks are never read or added twice.
        if (this.taskEntity == null) {
            this.taskEntity = taskEntity;
            initData();
        }
        viewItemContent.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void initData() {
        for (FieldEntity entity : taskEntity.listEntity) {
            if (entity.group)
                baseEntitys.add(entity);
        }
        try {
            // An empty itemList means no saved blocks; any other text is parsed as a JSON array of
            // objects.
            if (!"".equals(taskEntity.itemList)) {
                JSONArray jsonArray = new JSONArray(taskEntity.itemList);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    DataEntity dataEntity = newGroup();
                    for (FieldEntity entity : dataEntity.entityList) {
                        // A key missing from a saved object leaves that field empty, and keys with
                        // no matching template field are ignored.
                        if (jsonObject.has(entity.fieldName))
                            entity.textValue = jsonObject.getString(entity.fieldName);
                    }
                    dataEntitys.add(dataEntity);
                }
            }
        } catch (Exception e) {
            // A parse error stops reading, but the blocks read before it are still shown by the
            // loop below.
            e.printStackTrace();
        }
        for (DataEntity dataEntity : dataEntitys) {
            addView(dataEntity);
        }
    }

    /**
     * Each block clones the templates, so editing one block never changes another.
     */
    private DataEntity newGroup() {
        DataEntity dataEntity = new DataEntity();
        try {
            for (FieldEntity entity : baseEntitys) {
                // Clearing textValue keeps a template's current value out of the new block.
                FieldEntity baseEntity = (FieldEntity) entity.clone();
                baseEntity.textValue = "";
                dataEntity.entityList.add(baseEntity);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return dataEntity;
    }

    private void addView(final DataEntity dataEntity) {
        // Each block starts with a separator, followed by one row per field in entityList order,
        // so viewList index j matches entityList index j.
        dataEntity.lineView = View.inflate(activity, R.layout.view_item_line, null);
        viewItemContent.addView(dataEntity.lineView);
        for (int j = 0; j < dataEntity.entityList.size(); j++) {
            final FieldEntity entity = dataEntity.entityList.get(j);
            View itemFig = View.inflate(activity, R.layout.view_item_tab2, null);
            ImageView imageView = (ImageView) itemFig.findViewById(R.id.icon_add);
            TextView textView = (TextView) itemFig.findViewById(R.id.textview);
            final EditText editText = (EditText) itemFig.findViewById(R.id.edittext);
            textView.setText(entity.name);
            // Required fields get a star left of the label; isTrueValue is what enforces them.
            if (entity.compute.equals("notnull")) {
                Drawable drawable = activity.getResources().getDrawable(R.mipmap.star);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(drawable, null, null, null);
            }
            editText.setText(entity.textValue);
            // Dictionary fields are picked from the form's list, not typed.
            if (!"".equals(entity.arrayName)) {
                // Switching editenable off makes the row non-focusable below, so its value can
                // only change through the picker.
                entity.editenable = false;
                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity instanceof TaskTableCollectActivity)
                            ((TaskTableCollectActivity) activity).showArray(entity, editText);
                        if (activity instanceof TaskTableUpdateActivity)
                            ((TaskTableUpdateActivity) activity).showArray(entity, editText);
                    }
                });
            }
            editText.setCursorVisible(entity.editenable);
            editText.setFocusable(entity.editenable);
            editText.setFocusableInTouchMode(entity.editenable);
            setEditTextInputType(entity, editText);
            // Only the first row of a block carries the remove icon.
            if (j == 0) {
                // The first row's icon becomes the remove button for the whole block.
                imageView.setImageResource(R.mipmap.icon_reduce);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remove(dataEntity);
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so the later rows line up
                // with the first.
                imageView.setVisibility(View.INVISIBLE);
            }
            viewItemContent.addView(itemFig);
            ViewEntity viewEntity = new ViewEntity();
            viewEntity.editText = editText;
            viewEntity.textView = textView;
            viewEntity.tabItem = itemFig;
            viewEntity.imageView = imageView;
            dataEntity.viewList.add(viewEntity);
        }
    }

    private void remove(final DataEntity dataEntity) {
        ((BaseActivity) activity).showAlertDialog("确定移除?", "移除", R.color.base_color, new PositiveButtonClick() {
            @Override
            public void onClick() {
                // Removing the rows, the separator and the list entry drops the block from the
                // next itemList written by isTrueValue.
                for (ViewEntity viewEntity : dataEntity.viewList) {
                    viewItemContent.removeView(viewEntity.tabItem);
                }
                viewItemContent.removeView(dataEntity.lineView);
                dataEntitys.remove(dataEntity);
            }
        });
    }

    private void setEditTextInputType(FieldEntity entity, EditText editText) {
        // Only the numeric types change the keyboard; any other type keeps the layout's input
        // type. For example, signDouble allows both a minus sign and a decimal point.
        switch (entity.type) {
            case "Int32":
                // Int32 fields backed by a dictionary skip the number keyboard, since their value
                // comes from the picker.
                if (entity.arrayName.equals(""))
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "Double":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case "signInt32":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case "signDouble":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            default:
                break;
        }
    }

    /**
     * Copies the screen values into the blocks and writes itemList. A hidden section clears
     * itemList; a section never shown leaves it as it is. A notnull field left empty blocks saving.
     */
    public boolean isTrueValue(TaskEntity taskEntity) {
        // There is nothing to validate when the section was never built or never shown, and
        // itemList is left unchanged.
        if (viewItemContent == null || this.taskEntity == null)
            return true;
        // A hidden section saves no blocks, even if blocks were entered before it was hidden.
        if (viewItemContent.getVisibility() == View.GONE) {
            taskEntity.itemList = "";
            return true;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for (DataEntity dataEntity : dataEntitys) {
                JSONObject jsonObject = new JSONObject();
                for (int j = 0; j < dataEntity.entityList.size(); j++) {
                    FieldEntity entity = dataEntity.entityList.get(j);
                    // Row j of the block holds field j; the text is trimmed, so spaces alone count
                    // as empty.
                    String textValue = dataEntity.viewList.get(j).editText.getText().toString().trim();
                    // The check stops at the first empty required field, for example the first
                    // notnull field of block 2, before itemList is assigned, so the previous
                    // itemList survives a failed check.
                    if (textValue.equals("") && entity.compute.equals("notnull")) {
                        ((BaseActivity) activity).makeToast("请填写卵块的" + entity.name);
                        return false;
                    }
                    // Each value is copied back into the block's entity as well as into the JSON
                    // object keyed by fieldName.
                    entity.textValue = textValue;
                    jsonObject.put(entity.fieldName, textValue);
                }
                jsonArray.put(jsonObject);
            }
        } catch (Exception e) {
            // A JSON error stops the loop, but the blocks built before it are still written below.
            e.printStackTrace();
        }
        // Zero blocks give "[]" rather than an empty string, so a visible but empty section saves
        // as an empty array.
        taskEntity.itemList = jsonArray.toString();
        return true;
    }
}
