/*
 * Binds Recognization entries into a RecyclerView, each item_recognization card showing the type
 * and its description, with no click handling.
 */
package com.ixnonix.app.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnonix.app.R;

import java.util.List;

public class RecognizationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<Recognization> list;

    public RecognizationAdapter(Activity activity, List<Recognization> list) {
        this.activity = activity;
        this.list = list;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        ViewGroup inflate = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_recognization, viewGroup, false);
        return new ViewContentHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewContentHolder viewContentHolder = (ViewContentHolder) holder;
        // The list is read by position on each bind, so the caller must notify the adapter after
        // changing the list for the cards to match it.
        Recognization data = list.get(position);
        viewContentHolder.textViewName.setText(data.type);
        viewContentHolder.textViewDescription.setText(data.description);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds the two text views once per card: the type goes to tv_type and the description to
     * tv_description.
     */
    public class ViewContentHolder extends RecyclerView.ViewHolder {
        TextView textViewName;
        TextView textViewDescription;

        public View rootView;

        public ViewContentHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.textViewName = (TextView) rootView.findViewById(R.id.tv_type);
            this.textViewDescription = (TextView) rootView.findViewById(R.id.tv_description);
        }
    }

}
