/*
 * Provides an editable ListView row for each JianYiPlant: the plant name plus five EditTexts for
 * IArea, ILand, DArea, Adult and Larva. Each EditText gets a TextSwitcher that writes every edit
 * straight back into the matching field of the list entry at that row's position. The list itself
 * therefore holds the user's input, ready to be read later. A bottom spacer view appears only
 * under the last row.
 */
package com.ixnonix.app.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.entity.JianYiPlant;

import java.util.List;

public class JianYiPlantAdapter extends BaseAdapter {
    Activity activity;
    private List<JianYiPlant> list;

    public JianYiPlantAdapter(Activity activity, List<JianYiPlant> list) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Holder holder = new Holder();
        JianYiPlant data = list.get(position);
        // A fresh row is inflated on every call and the recycled view is ignored. A reused view
        // would still carry earlier watchers that write to other positions.
        view = LayoutInflater.from(activity).inflate(R.layout.item_jianyi, null);
        holder.view_bottom = view.findViewById(R.id.view_bottom);
        holder.plantName = (TextView) view.findViewById(R.id.tv_name);
        holder.plantName.setText(list.get(position).PlantName);

        TextSwitcher areaSwitcher = new TextSwitcher(position, 1);
        holder.IArea = (EditText) view.findViewById(R.id.IArea);
        holder.IArea.addTextChangedListener(areaSwitcher);
        // The watcher is attached before setText, so this first fill runs afterTextChanged and
        // writes the shown text back. A null field becomes "", because setText shows null as
        // empty.
        holder.IArea.setText(data.IArea);

        TextSwitcher ILandSwitcher = new TextSwitcher(position, 2);
        holder.ILand = (EditText) view.findViewById(R.id.ILand);
        holder.ILand.addTextChangedListener(ILandSwitcher);
        holder.ILand.setText(data.ILand);

        TextSwitcher DareaSwitcher = new TextSwitcher(position, 3);
        holder.DArea = (EditText) view.findViewById(R.id.DArea);
        holder.DArea.addTextChangedListener(DareaSwitcher);
        holder.DArea.setText(data.DArea);

        TextSwitcher AdultSwitcher = new TextSwitcher(position, 4);
        holder.Adult = (EditText) view.findViewById(R.id.Adult);
        holder.Adult.addTextChangedListener(AdultSwitcher);
        holder.Adult.setText(data.Adult);


        TextSwitcher LarvaSwitcher = new TextSwitcher(position, 5);
        holder.Larva = (EditText) view.findViewById(R.id.Larva);
        holder.Larva.addTextChangedListener(LarvaSwitcher);
        holder.Larva.setText(data.Larva);


        // Only the last index shows view_bottom; for example, with 4 plants only position 3 shows
        // it.
        if (position == list.size() - 1) {
            holder.view_bottom.setVisibility(View.VISIBLE);
        } else {
            holder.view_bottom.setVisibility(View.GONE);
        }
        return view;
    }

    private class Holder {
        TextView plantName;
        EditText IArea, ILand, DArea, Adult, Larva;
        View view_bottom;
    }

    /**
     * A watcher tied to one row and one field: type 1 is IArea, 2 is ILand, 3 is DArea, 4 is Adult
     * and 5 is Larva.
     */
    class TextSwitcher implements TextWatcher {
        private int type;
        private int position;

        public TextSwitcher(int position, int type) {
            this.type = type;
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any exception, such as a position past the end after the list shrank, is swallowed
            // and that edit is not stored.
            try {
                switch (type) {
                    case 1:
                        list.get(position).IArea = s.toString();
                        break;
                    case 2:
                        list.get(position).ILand = s.toString();
                        break;
                    case 3:
                        list.get(position).DArea = s.toString();
                        break;
                    case 4:
                        list.get(position).Adult = s.toString();
                        break;
                    case 5:
                        list.get(position).Larva = s.toString();
                        break;
                }
            } catch (Exception e) {
            }
        }
    }
}
