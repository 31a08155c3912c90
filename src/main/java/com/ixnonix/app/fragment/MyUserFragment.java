/*
 * Lists users handed over by MyUserActivity and filters them by a search key. setActivity supplies
 * the host, a type passed to the adapter, and the users. The users are copied into both list,
 * which the adapter shows, and alList, the full set the filter reads from. BaseFragment calls
 * viewLoad once, on the first visible hint after the view exists; it builds the adapter and, for
 * more than ten users, shows the search bar. Tapping a row opens UserUploadCountActivity for that
 * user.
 */
package com.ixnonix.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnonix.app.R;
import com.ixnonix.app.activity.MyUserActivity;
import com.ixnonix.app.activity.UserUploadCountActivity;
import com.ixnonix.app.adapter.MyUserAdapter;
import com.ixnonix.app.entity.MyUser;
import com.ixnonix.app.interfaces.ResultBack;

import java.util.ArrayList;

public class MyUserFragment extends BaseFragment
{
    MyUserActivity activity;
    RecyclerView recyclerView;
    MyUserAdapter adapter;
    int type;
    /**
     * Rows shown by the adapter; the search filter clears this list and refills it from alList.
     */
    ArrayList<MyUser> list = new ArrayList<>();
    /**
     * The full user set, which is never filtered, so an empty key restores every row.
     */
    ArrayList<MyUser> alList = new ArrayList<>();
    EditText etKey;
    ImageView ivClear;
    LinearLayout llSearch;

    public MyUserFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_my_user, container, false);
    }

    @Override
    protected void initListener()
    {

    }

    @Override
    protected void initView(View view)
    {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        etKey = (EditText) view.findViewById(R.id.et_key);
        llSearch = (LinearLayout) view.findViewById(R.id.ll_search);
        ivClear = (ImageView) view.findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(listener);
    }

    @Override
    protected void refreshLoad()
    {

    }

    @Override
    protected void viewLoad()
    {
        initData();
    }

    private void initData()
    {
        adapter = new MyUserAdapter(activity, list, type, new ResultBack()
        {
            @Override
            public void onResultBack(Object data)
            {
                // The adapter reports the tapped row index as data. Its string form is parsed back
                // to an int and used to read the name and NetID from the filtered list.
                int pos = Integer.parseInt(data.toString());
                Intent intent = new Intent(activity, UserUploadCountActivity.class);
                intent.putExtra("name", list.get(pos).Name);
                intent.putExtra("netId", list.get(pos).NetID);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);

        // Show the search bar only for longer lists
        if (alList.size() > 10)
        {
            llSearch.setVisibility(View.VISIBLE);
            etKey.addTextChangedListener(textWatcher);
        }
    }

    public void updateUser(int position, MyUser user)
    {
        // Edited fields are copied onto the row object itself. alList holds the same objects, so
        // later filtering sees the change too.
        list.get(position).NetName = user.NetName;
        list.get(position).Name = user.Name;
        list.get(position).TelPhone = user.TelPhone;
        list.get(position).PassWord = user.PassWord;

        adapter.notifyDataSetChanged();
    }

    public void setActivity(MyUserActivity activity, int type, ArrayList<MyUser> list)
    {
        this.activity = activity;
        this.type = type;
        // Appends rather than replaces, so each call adds users to both lists.
        this.list.addAll(list);
        alList.addAll(list);

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    View.OnClickListener listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if (id == R.id.iv_clear)
            {
                // Emptying the key triggers the text watcher, when attached, which restores the
                // full list.
                etKey.setText("");
                ivClear.setVisibility(View.INVISIBLE);
            }
        }
    };

    TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if (adapter == null || ivClear == null)
                return;

            // The key is trimmed, so a key of only spaces counts as empty and restores every user.
            String key = s.toString().trim();
            if (key.equals(""))
            {
                ivClear.setVisibility(View.INVISIBLE);

                list.clear();
                list.addAll(alList);
                adapter.notifyDataSetChanged();
            }
            else
            {
                ivClear.setVisibility(View.VISIBLE);

                list.clear();
                for (MyUser mu : alList)
                {
                    // A user matches when Name, NetID or NetName contains the key as typed, so
                    // matching is case-sensitive.
                    if (mu.Name.contains(key) || mu.NetID.contains(key) || mu.NetName.contains(key))
                        list.add(mu);
                }

                adapter.notifyDataSetChanged();
            }
        }
    };
}
