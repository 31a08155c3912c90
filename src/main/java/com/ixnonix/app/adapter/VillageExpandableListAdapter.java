/*
 * Binds a list of villages, each holding its own list of crops, to a two-level expandable list in
 * which every crop row is an editable form. The list passed in is kept, not copied, so the
 * TextSwitcher watchers write each edit straight into the caller's Village and Crop objects. Taps
 * on add, delete and complete, and on the crop-name and variety fields, are handed to the hosting
 * activity, which changes the list's shape. The adapter shows those changes the next time its rows
 * are bound.
 */
package com.ixnonix.app.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.activity.SubmitPlantActivity;
import com.ixnonix.app.entity.Crop;
import com.ixnonix.app.entity.Village;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.util.AlertDialogUtil;

import java.util.List;

public class VillageExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Host screen; it supplies the crop choices, loading dialog, toasts and the add, delete and
     * complete actions that the row buttons call.
     */
    private SubmitPlantActivity activity;
    /**
     * Shared with the caller: row edits change these Village and Crop objects in place, and
     * changes the activity makes to the lists show up on the next bind.
     */
    private List<Village> villages;
    private AlertDialogUtil alertDialogUtil;

    public VillageExpandableListAdapter(SubmitPlantActivity activity, List<Village> villages) {
        this.activity = activity;
        this.villages = villages;
        alertDialogUtil = new AlertDialogUtil(activity);
    }

    @Override
    public int getGroupCount() {
        return villages.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes each village's crops list is non-null; a village with an empty list shows as a
        // group with no rows.
        return villages.get(groupPosition).crops.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return villages.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return villages.get(groupPosition).crops.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, matching hasStableIds returning false, so a row's id changes
        // whenever rows before it are added or removed.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int Gposition, boolean isExpanded, View convertView, ViewGroup parent) {
        Holder holder;
        // Group rows reuse convertView with the Holder kept in its tag, so every visibility below
        // is set again on each bind and nothing is left over from the previous village.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_parent_village, null);
            holder.villageName = (TextView) convertView.findViewById(R.id.tv_village_name);
            holder.addCrop = (LinearLayout) convertView.findViewById(R.id.ll_add_crop);
            holder.imgComplete = (ImageView) convertView.findViewById(R.id.iv_complete);
            holder.parentView = (LinearLayout) convertView.findViewById(R.id.ll_parent_view);
            holder.indicator = (ImageView) convertView.findViewById(R.id.iv_indicator);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Village item = villages.get(Gposition);
        holder.villageName.setText(item.villageName);
        // Both start hidden so a recycled view never keeps another village's add button or tick;
        // the expanded branch can show the add button, the collapsed one only the tick.
        holder.addCrop.setVisibility(View.GONE);
        holder.imgComplete.setVisibility(View.GONE);
        if (isExpanded) {
            holder.addCrop.setVisibility(View.VISIBLE);
            holder.parentView.setBackgroundResource(R.drawable.bg_item_select);
            holder.indicator.setImageResource(R.mipmap.icon_up);
        } else {
            holder.parentView.setBackgroundResource(R.drawable.bg_item_nomal);
            holder.indicator.setImageResource(R.mipmap.icon_down);
            if (item.isComplete)
                holder.imgComplete.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on each bind so it always carries this group's position.
        holder.addCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.addCrop(Gposition);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int Gposition, final int Cposition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows ignore convertView and inflate a fresh layout each time, so every bind gets
        // new EditTexts with new watchers, and the old watchers go away with the old views.
        final Holder holder = new Holder();
        convertView = LayoutInflater.from(activity).inflate(R.layout.item_child_crop, null);
        holder.editTextCropName = (EditText) convertView.findViewById(R.id.et_crop_name);
        holder.editTextCropType = (EditText) convertView.findViewById(R.id.et_crop_type);
        holder.select = (ImageView) convertView.findViewById(R.id.select);
        holder.editTextCropArea = (EditText) convertView.findViewById(R.id.et_crop_area);
        holder.bottomLine = (TextView) convertView.findViewById(R.id.view_bottom_line);
        holder.buttonComplete = (Button) convertView.findViewById(R.id.btn_complete);
        holder.delete = (RelativeLayout) convertView.findViewById(R.id.delete);
        final Crop data = villages.get(Gposition).crops.get(Cposition);

        // Fields are filled before any TextSwitcher is attached below, so showing the stored
        // values does not write them back into the crop.
        holder.editTextCropName.setText(data.cropName);
        holder.editTextCropType.setText(data.cropType);
        // As when the crop is picked
        if (!data.cropName.equals("")) showTypeInput(holder, data.cropName);
        // An area of 0 is shown as an empty field. Clearing the field, or entering text that is
        // not a number, resets cropArea to 0 in TextSwitcher.
        if(data.cropArea!=0)
            holder.editTextCropArea.setText(String.valueOf(data.cropArea));
        else holder.editTextCropArea.setText("");
        // The last crop of a village hides its divider and, when there is more than one village,
        // shows the complete button; with a single village the button keeps the visibility set in
        // the layout.
        if (Cposition == villages.get(Gposition).crops.size() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
            if (villages.size() != 1)
                holder.buttonComplete.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.buttonComplete.setVisibility(View.GONE);
        }
        // Delete is offered only when the village has more than one crop and this crop's ID is -1;
        // otherwise it is INVISIBLE and still takes up its space. For example, with two crops
        // whose IDs are -1 and 7, only the first shows delete.
        if (villages.get(Gposition).crops.size() > 1) {
            if (data.ID == -1)
                holder.delete.setVisibility(View.VISIBLE);
            else holder.delete.setVisibility(View.INVISIBLE);
        } else {
            holder.delete.setVisibility(View.INVISIBLE);
        }

        // The activity receives the positions captured at bind time, not the Crop itself.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.deleteCrop(Gposition, Cposition);
            }
        });
        holder.buttonComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.Complete(Gposition);
            }
        });

        holder.editTextCropName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a pick, setting the name fires the name watcher, which stores it in
                // data.cropName before showTypeInput reads that field. Clearing the variety also
                // empties data.cropType through its watcher.
                alertDialogUtil.showDialogCanBack(holder.editTextCropName, "选择种植作物", activity.crops, new ResultBack() {
                    @Override
                    public void onResultBack(Object object) {
                        holder.editTextCropName.setText(object.toString());
                        holder.editTextCropType.setText("");
                        showTypeInput(holder, data.cropName);
                    }
                });
            }
        });
        TextSwitcher name = new TextSwitcher(Gposition, Cposition, 1);
        holder.editTextCropName.addTextChangedListener(name);
        holder.editTextCropType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible name text decides whether the picker opens; the lookup below uses
                // data.cropName, which the name watcher keeps equal to that text.
                final String cropName = holder.editTextCropName.getText().toString();
                if (cropName.equals(""))
                    activity.makeToast("请先选择种植作物");
                else {
                    activity.showDialog("加载中...");
                    // Once getDictionary calls back, the varieties are read from the local
                    // database. The loading dialog is dismissed first, so when no varieties are
                    // found the tap ends with nothing shown.
                    activity.getDictionary(data.cropName, "1", "", new ResultBack() {
                        @Override
                        public void onResultBack(Object object) {
                            activity.dismissDialog();
                            SystemDataBaseUtil util = new SystemDataBaseUtil();
                            String[] types = util.getDictionarys(data.cropName);
                            util.close();
                            if(types.length==0)
                                return;
                            alertDialogUtil.showCropVarietiesDialog(holder.editTextCropType, cropName, types, null);
                        }
                    });
                }
            }
        });
        // Each watcher holds this bind's group and child positions, so afterTextChanged writes to
        // whichever crop sits at those positions in villages.
        TextSwitcher type = new TextSwitcher(Gposition, Cposition, 2);
        holder.editTextCropType.addTextChangedListener(type);
        TextSwitcher area = new TextSwitcher(Gposition, Cposition, 3);
        holder.editTextCropArea.addTextChangedListener(area);
        return convertView;
    }

    /**
     * With no known varieties the type is typed in by hand; otherwise it is picked from a list
     */
    private void showTypeInput(Holder holder, String cropName) {
        // Queries the database on every call, which means on every bind of a crop that has a name.
        // With 0 varieties the field is focusable with a cursor and the select arrow is hidden;
        // with, say, 3 varieties it cannot take focus, and the arrow is shown.
        SystemDataBaseUtil util = new SystemDataBaseUtil();
        String[] types = util.getDictionarys(cropName);
        util.close();
        holder.editTextCropType.setCursorVisible(types.length == 0);
        holder.editTextCropType.setFocusable(types.length == 0);
        holder.editTextCropType.setFocusableInTouchMode(types.length == 0);
        holder.select.setVisibility(types.length ==0?View.GONE:View.VISIBLE);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are never selectable; all interaction goes through the buttons and fields inside
        // them.
        return false;
    }

    /**
     * Shared by group and child rows; each kind fills only its own fields, and only group holders
     * are stored as view tags.
     */
    class Holder {
        EditText editTextCropName, editTextCropType;
        EditText editTextCropArea;
        TextView bottomLine, villageName;
        Button buttonComplete;
        ImageView imgComplete, indicator, select;
        LinearLayout addCrop, parentView;
        RelativeLayout delete;
    }

    /**
     * Writes edited text back into the crop: type 1 = name, 2 = variety, 3 = area.
     */
    class TextSwitcher implements TextWatcher {
        private int Gposition;
        private int Cposition;
        private int type;

        public TextSwitcher(int Gposition, int Cposition, int type) {
            this.type = type;
            this.Gposition = Gposition;
            this.Cposition = Cposition;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any exception while looking up the crop, such as positions that no longer exist
            // after the list shrank, is caught and ignored, and that edit is not stored.
            try {
                switch (type) {
                    case 1:
                        villages.get(Gposition).crops.get(Cposition).cropName = s.toString();
                        break;
                    case 2:
                        villages.get(Gposition).crops.get(Cposition).cropType = s.toString();
                        break;
                    case 3:
                        double area;
                        try {
                            // A valid number is stored as parsed; for example "12.50" becomes 12.5
                            // and is shown back as "12.5" on the next bind.
                            area = Double.parseDouble(s.toString());
                        } catch (NumberFormatException e) {
                            area = 0;
                        }
                        villages.get(Gposition).crops.get(Cposition).cropArea = area;
                        break;
                }
            }catch (Exception e){

            }
        }
    }
}
