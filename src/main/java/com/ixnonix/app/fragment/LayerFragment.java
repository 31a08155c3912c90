/*
 * Shows the map's layers as a grid of toggle tiles inside a popup view. The layer list lives in
 * the LayerUtil returned by the host MapActivity, which must be set through setActivity before the
 * view is created. The adapter reads that list on every bind and count rather than keeping a copy.
 * Tapping a tile flips that layer's selected flag, redraws the grid and asks LayerUtil to update
 * the layers.
 */
package com.ixnonix.app.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.activity.MapActivity;
import com.ixnonix.app.activity.map.LayerUtil;
import com.ixnonix.app.entity.Layer;
import com.ixnonix.app.interfaces.ItemClick;
import com.ixnonix.app.widget.RatioRelativeLayout;

public class LayerFragment extends Fragment
{
    private RecyclerView recyclerView;
    private MapActivity activity;
    private LayerAdapter layerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // No view is cached here, so each onCreateView call inflates the layout and builds a fresh
        // adapter.
        View mRootView = inflater.inflate(R.layout.view_popup_window, container, false);
        initView(mRootView);
        return mRootView;
    }

    public void setActivity(MapActivity activity)
    {
        this.activity = activity;
    }

    private void initView(View mRootView)
    {
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);
        LayerUtil layerUtil = activity.getShpUtil();
        // The grid has two columns by default or when no LayerUtil exists yet, and one column for
        // a single layer. For example, 1 layer gives 1 span and 3 layers give 2.
        int spanCount = 2;
        if (layerUtil != null)
        {
            spanCount = layerUtil.layers.size() == 1 ? 1 : 2;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, spanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Fixed size tells RecyclerView that item changes do not resize it. Nested scrolling is
        // off so the grid does not scroll on its own inside its container.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        layerAdapter = new LayerAdapter(new ItemClick()
        {
            @Override
            public void onItemClick(int position)
            {
                // Taps are ignored while the activity has no LayerUtil.
                if (activity.getShpUtil() == null)
                    return;

                // The flag is flipped on the shared Layer object itself. Every tile is then
                // rebound, and updateLayer makes LayerUtil act on the new selection.
                activity.getShpUtil().layers.get(position).selected = !activity.getShpUtil().layers.get(position).selected;
                layerAdapter.notifyDataSetChanged();

                activity.getShpUtil().updateLayer();
            }
        });

        recyclerView.setAdapter(layerAdapter);
    }

    /**
     * The adapter has no item list of its own. Count and bind read activity.getShpUtil().layers,
     * which must be non-null while the grid is shown.
     */
    class LayerAdapter extends RecyclerView.Adapter
    {
        private ItemClick itemClick;

        public LayerAdapter(ItemClick itemClick)
        {
            this.itemClick = itemClick;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            ViewGroup v = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_layer, parent, false);
            return new ViewContentHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            Layer layer = activity.getShpUtil().layers.get(position);

            ViewContentHolder contentHolder = (ViewContentHolder) holder;

            contentHolder.layerName.setText(layer.layerName);
            contentHolder.viewLegend.setBackgroundResource(layer.legend);

            // Selected tiles show the select overlay with base_color text; other tiles hide it and
            // use text_color.
            if (layer.selected)
            {
                contentHolder.viewSelect.setVisibility(View.VISIBLE);

                // Context.getColor exists only from API 23 (M), so older versions go through
                // ContextCompat.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    contentHolder.layerName.setTextColor(getActivity().getColor(R.color.base_color));
                else
                    contentHolder.layerName.setTextColor(ContextCompat.getColor(getActivity(), R.color.base_color));
            }
            else
            {
                contentHolder.viewSelect.setVisibility(View.GONE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    contentHolder.layerName.setTextColor(getActivity().getColor(R.color.text_color));
                else
                    contentHolder.layerName.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color));
            }

            contentHolder.rootView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position is captured at bind time. It stays current because every toggle
                    // calls notifyDataSetChanged, which rebinds all tiles.
                    itemClick.onItemClick(position);
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return activity.getShpUtil().layers.size();
        }

        public class ViewContentHolder extends RecyclerView.ViewHolder
        {
            public View rootView;
            public RatioRelativeLayout viewLegend;
            public RelativeLayout viewSelect;
            public TextView layerName;

            public ViewContentHolder(View view)
            {
                super(view);

                this.rootView = view;
                this.viewLegend = (RatioRelativeLayout) view.findViewById(R.id.view_legend);
                this.viewSelect = (RelativeLayout) view.findViewById(R.id.select_view);
                this.layerName = (TextView) view.findViewById(R.id.tv_name);
            }
        }
    }
}
