/*
 * Builds and shows the app's modal pick lists and free-text input dialogs for a host Activity,
 * writing the chosen value into an EditText or passing it to a ResultBack callback. Every dialog
 * is created through AlertDialog.Builder from an inflated layout and stored in myDialog, and each
 * list method returns early while that dialog is still showing, so an instance opens one picker at
 * a time. Entries containing "@" switch to showInputDialog for custom text. Searchable lists show
 * a search row above 15 entries and requery SQLite helpers on each keystroke, replacing showList
 * or showNameList, which the click listeners then index. SelectMoreDialog keeps its ticks in the
 * static selectMoreList and joins them with commas on confirm.
 */
package com.ixnonix.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.adapter.SelectDialogAdapter;
import com.ixnonix.app.adapter.SelectMoreDialogAdapter;
import com.ixnonix.app.adapter.SelectNoDialogAdapter;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.sqlite.DataBaseUtil;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One instance is bound to one Activity and reuses its fields across calls, so each new dialog
 * overwrites the references left by the previous one.
 */
public class AlertDialogUtil {

    /**
     * Backing list for showNoDialog; it is replaced on every call and grows when the add callback
     * appends a number.
     */
    ArrayList<String> list = new ArrayList<>();
    /**
     * Kept as a field so the add callback built inside showNoDialog can reach the adapter and
     * refresh it after appending.
     */
    SelectNoDialogAdapter adapter;
    private Activity activity;
    /**
     * Most recently created dialog; the guards check isShowing on it, and every listener dismisses
     * through this field, so they close whichever dialog was assigned last.
     */
    private Dialog myDialog;
    private AlertDialog alertDialog;
    /**
     * Current contents of a searchable list; click handlers index into it, so it must always match
     * the adapter currently on the ListView.
     */
    String[] showList;
    /**
     * Same role as showList for the user-name dialog, filled from the user query while searching.
     */
    String[] showNameList;

    public AlertDialogUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * 选择列表,可以点回
     *
     * @param editText
     * @param title
     * @param array
     * @param resultBack
     */
    public void showDialogCanBack(final EditText editText, String title, final String[] array, ResultBack resultBack) {
        // Returns without doing anything if a dialog from this instance is already open, which
        // stops a double tap from stacking two pickers.
        if (myDialog!=null && myDialog.isShowing()){
            return;
        }
        if (array==null){
            return;
        }
        // Index of the entry equal to the field's current text, or -1 when none matches; for text
        // "B" and entries {"A","B","C"} the loop stops with position 1.
        int position = -1;
        for (int i = 0; i < array.length; i++) {
            if (editText.getText().toString().equals(array[i])) {
                position = i;
                break;
            }
        }
        View v = LayoutInflater.from(activity).inflate(R.layout.view_select_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(v);
        myDialog = builder.create();
        myDialog.show();

        ((TextView) v.findViewById(R.id.tv_title)).setText(title);

        ListView listView = (ListView) v.findViewById(R.id.list_view);

        // The adapter receives the matched index so it can mark the current entry.
        listView.setAdapter(new SelectDialogAdapter(activity, array, position));
        listView.setSelection(position);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before the callback so the callback can open another dialog. The field
                // itself is not written here; only the callback sees the pick, and picking the
                // entry that is already in the field just closes the list.
                myDialog.dismiss();
                if (!editText.getText().toString().equals(array[position])) {
                    resultBack.onResultBack(array[position]);
                }
            }
        });
    }


    /**
     * 普通文字选择列表
     *
     * @param editText
     * @param title
     * @param array
     */
    public void showDialog(final EditText editText, String title, final String[] array, ResultBack resultBack) {
        if (myDialog!=null && myDialog.isShowing()){
            return;
        }
        if (array==null){
            return;
        }
        int position = -1;
        for (int i = 0; i < array.length; i++) {
            if (editText.getText().toString().equals(array[i])) {
                position = i;
                break;
            }
        }
        // Same flow as showDialogCanBack, but the chosen text goes straight into the field and the
        // callback is only a notification.
        View v = LayoutInflater.from(activity).inflate(R.layout.view_select_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(v);
        myDialog = builder.create();
        myDialog.show();

        ((TextView) v.findViewById(R.id.tv_title)).setText(title);

        ListView listView = (ListView) v.findViewById(R.id.list_view);

        listView.setAdapter(new SelectDialogAdapter(activity, array, position));
        // Scrolling is skipped when the current text matched no entry and the index is still -1.
        if (position != -1)
            listView.setSelection(position);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                myDialog.dismiss();
                // An entry containing "@" opens the free-text dialog with isMore false, so the
                // typed text replaces the field instead of the entry itself being written.
                if (!array[position].contains("@")) {
                    editText.setText(array[position]);
                } else {
                    showInputDialog(editText, false);
                }
                // Runs for every pick with the fixed string "true", including the "@" case, where
                // it fires before the user has typed anything.
                resultBack.onResultBack("true");
            }
        });
    }

    /**
     * 普通文字选择列表
     *
     * @param editText
     * @param title
     * @param array
     */
    public void showDialog(final EditText editText, String title, final String[] array) {
        // Same as the callback overload of showDialog but without any notification to the caller.
        if (myDialog!=null && myDialog.isShowing()){
            return;
        }
        if (array==null){
            return;
        }
        int position = -1;
        for (int i = 0; i < array.length; i++) {
            if (editText.getText().toString().equals(array[i])) {
                position = i;
                break;
            }
        }
        View v = LayoutInflater.from(activity).inflate(R.layout.view_select_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(v);
        myDialog = builder.create();
        myDialog.show();

        ((TextView) v.findViewById(R.id.tv_title)).setText(title);

        ListView listView = (ListView) v.findViewById(R.id.list_view);

        listView.setAdapter(new SelectDialogAdapter(activity, array, position));
        if (position != -1)
            listView.setSelection(position);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                myDialog.dismiss();
                // Plain entries are written as they are; "@" entries defer to the free-text
                // dialog, which replaces the field on confirm.
                if (!array[position].contains("@")) {
                    editText.setText(array[position]);
                } else {
                    showInputDialog(editText, false);
                }
            }
        });
    }

    /**
     * 作物品种搜索对话框展示
     *
     * @param editText
     * @param CopName
     * @param array
     */
    public void showCropVarietiesDialog(final EditText editText, final String CopName, final String[] array, final ResultBack resultBack) {

        // Asks the system database whether CopName allows multiple values and closes the helper
        // before branching; if it does, the multi-select dialog takes over and applies its own
        // guards.
        SystemDataBaseUtil dataBaseUtil = new SystemDataBaseUtil();
        boolean isMore = dataBaseUtil.canSelectMore(CopName);
        dataBaseUtil.close();
        if (isMore) {
            SelectMoreDialog(editText, CopName, array);
            return;
        }
        if (myDialog!=null && myDialog.isShowing()){
            return;
        }
        if (array==null){
            return;
        }
        // The list starts with the full array; searching replaces it and an empty key restores it.
        showList = array;
        View v = LayoutInflater.from(activity).inflate(R.layout.view_select_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(v);
        myDialog = builder.create();
        myDialog.show();

        ((TextView) v.findViewById(R.id.tv_title)).setText("请选择");

        final ListView listView = (ListView) v.findViewById(R.id.list_view);

        // The current value is passed as text rather than an index, so the match is found by value
        // even after filtering changes positions.
        listView.setAdapter(new SelectDialogAdapter(activity, showList, editText.getText().toString()));

        // The search row is only revealed for long lists, for example 16 entries show it while 15
        // do not.
        if (array.length>15){
            v.findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
        }

        final LinearLayout viewNothing = (LinearLayout) v.findViewById(R.id.ll_nothing);
        final EditText editTextKey = (EditText) v.findViewById(R.id.et_key);
        editTextKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The key is trimmed, so spaces alone count as empty and restore the full array
                // without touching the database.
                String key = editTextKey.getText().toString().trim();
                if (key.equals("")){
                    showList = array;
                }else {
                    // A new helper is opened and closed for each keystroke; the result replaces
                    // showList for the CopName dictionary.
                    SystemDataBaseUtil util = new SystemDataBaseUtil();
                    showList = util.searchDictionarys(CopName,key);
                    util.close();
                }
                // An empty result shows the ll_nothing placeholder and hides it again as soon as
                // something matches.
                if (showList.length>0){
                    viewNothing.setVisibility(View.GONE);
                }else {
                    viewNothing.setVisibility(View.VISIBLE);
                }
                // A fresh adapter is set each time, so the list and showList stay in step for the
                // click listener.
                SelectDialogAdapter listAdapter = new SelectDialogAdapter(activity, showList, editText.getText().toString());

                listView.setAdapter(listAdapter);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                myDialog.dismiss();
                // Reads from showList rather than array, so a tapped position maps to the filtered
                // rows currently shown.
                String strInput = showList[position];
                if (!strInput.contains("@")) {
                    // The field is written and the caller notified only when the pick differs from
                    // the trimmed current text; resultBack may be null here.
                    if (!editText.getText().toString().trim().equals(strInput)) {
                        editText.setText(showList[position]);
                        if (null != resultBack)
                            resultBack.onResultBack(strInput);
                    }
                } else {
                    // Custom entry: the free-text dialog replaces the field, and the callback is
                    // not called for that path.
                    showInputDialog(editText, false);
                }
            }
        });
    }

    /**
     * 搜索对话框展示
     * @param strSelect
     * @param CopName
     * @param array
     * @param resultBack
     */
    public void showSelectDialog(final String strSelect, final String CopName, final String[] array, final ResultBack resultBack) {

        // Same search picker as showCropVarietiesDialog, but without the multi-select check or a
        // target field: strSelect only marks the current entry and the result goes to the
        // callback.
        if (myDialog!=null && myDialog.isShowing()){
            return;
        }
        if (array==null){
            return;
        }
        showList = array;
        View v = LayoutInflater.from(activity).inflate(R.layout.view_select_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(v);
        myDialog = builder.create();
        myDialog.show();

        ((TextView) v.findViewById(R.id.tv_title)).setText("请选择");

        final ListView listView = (ListView) v.findViewById(R.id.list_view);

        listView.setAdapter(new SelectDialogAdapter(activity, showList, strSelect));

        if (array.length>15){
            v.findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
        }

        final LinearLayout viewNothing = (LinearLayout) v.findViewById(R.id.ll_nothing);
        final EditText editTextKey = (EditText) v.findViewById(R.id.et_key);
        editTextKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = editTextKey.getText().toString().trim();
                if (key.equals("")){
                    showList = array;
                }else {
                    SystemDataBaseUtil util = new SystemDataBaseUtil();
                    showList = util.searchDictionarys(CopName,key);
                    util.close();
                }
                if (showList.length>0){
                    viewNothing.setVisibility(View.GONE);
                }else {
                    viewNothing.setVisibility(View.VISIBLE);
                }
                SelectDialogAdapter listAdapter = new SelectDialogAdapter(activity, showList, strSelect);

                listView.setAdapter(listAdapter);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every pick is reported, including the entry already selected, and "@" entries
                // get no special handling.
                myDialog.dismiss();
                String strInput = showList[position];
                    resultBack.onResultBack(strInput);
            }
        });
    }

    /**
     * 自定义输入框
     */
    public void showInputDialog(final EditText editText, final boolean isMore) {
        // Has no isShowing guard, so it can be opened right after a list dismisses; it replaces
        // myDialog with the input dialog.
        View v = LayoutInflater.from(activity).inflate(R.layout.view_input_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(v);
        myDialog = builder.create();
        myDialog.show();
        final EditText inputEditText = (EditText) v.findViewById(R.id.et_input);
        Button btnNegative = (Button) v.findViewById(R.id.btn_negative);
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        Button btnPositive = (Button) v.findViewById(R.id.btn_positive);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                // Blank or whitespace-only input leaves the field unchanged.
                String input = inputEditText.getText().toString().trim();
                if (!input.equals("")) {
                    String strNewInput = "";
                    // In multi-select mode with a non-empty field the input is appended after a
                    // comma, for example "A,B" plus "C" gives "A,B,C"; otherwise the input
                    // replaces the field.
                    if (isMore && !editText.getText().toString().trim().equals("")) {
                        strNewInput = editText.getText().toString().trim() + "," + input;
                    } else {
                        strNewInput = input;
                    }
                    editText.setText(strNewInput);
                }
            }
        });
    }


    /**
     * 输入框,输入内容通过resultBack返回
     *
     * @param resultBack
     */
    public void showInputDialogForResult(final ResultBack resultBack) {
        View v = LayoutInflater.from(activity).inflate(R.layout.view_input_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(v);
        myDialog = builder.create();
        myDialog.show();
        final EditText inputEditText = (EditText) v.findViewById(R.id.et_input);
        Button btnNegative = (Button) v.findViewById(R.id.btn_negative);
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        Button btnPositive = (Button) v.findViewById(R.id.btn_positive);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike showInputDialog, the trimmed text is handed over even when empty;
                // cancelling produces no callback.
                myDialog.dismiss();
                String input = inputEditText.getText().toString().trim();

                if (resultBack != null) {
                    resultBack.onResultBack(input);
                }
            }
        });
    }

    /**
     * Static, so it is shared by every instance and reachable from other classes; each
     * SelectMoreDialog call clears it before loading the field's current values.
     */
    public static List<String> selectMoreList = new ArrayList<>();
    /**
     * Kept as a field because the search listener swaps in new adapters and the click listener
     * must notify whichever one is current.
     */
    SelectMoreDialogAdapter selectMoreDialogAdapter;

    /**
     * 多选对话框
     *
     * @param CopName
     * @param array
     */
    public void SelectMoreDialog(final EditText editText, final String CopName, final String[] array) {
        if (myDialog!=null && myDialog.isShowing()){
            return;
        }
        if (array==null){
            return;
        }
        //initData
        selectMoreList.clear();
        // Fixed-size view over the array, used only for membership checks below.
        List<String> listAll = Arrays.asList(array);
        // Splits the field's comma-joined text; with entries {"A","B"} the text "A,,X" yields only
        // "A", since empty parts are skipped and values not in the array are dropped.
        String[] strSelect = editText.getText().toString().split(",");
        if (null != strSelect && strSelect.length > 0) {
            for (String s : strSelect) {
                if (!s.equals("")) {
                    if (listAll.contains(s)) {
                        selectMoreList.add(s);
                    }
                }
            }
        }

        showList = array;
        View v = LayoutInflater.from(activity).inflate(R.layout.view_select_all_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(v);
        myDialog = builder.create();
        myDialog.show();
        // Reveals the cancel and confirm row, which this multi-select layout uses instead of
        // closing on a tap.
        v.findViewById(R.id.ll_button).setVisibility(View.VISIBLE);
        // Cancelling leaves the field untouched; the toggled ticks stay in selectMoreList until
        // the next call clears them.
        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        v.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();

                // Joins the ticks in the order they were added, for example ["B","A"] becomes
                // "B,A"; with no ticks the field is cleared to "".
                String sNames = "";
                if (selectMoreList.size() > 0) {
                    sNames = selectMoreList.get(0);
                    for (int i = 1; i < selectMoreList.size(); i++) {
                        sNames = sNames + "," + selectMoreList.get(i);
                    }
                }

                editText.setText(sNames);
            }
        });


        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);

        final ListView listView = (ListView) v.findViewById(R.id.list_view);

        // The adapter is given the field text as it was when the dialog opened.
        selectMoreDialogAdapter = new SelectMoreDialogAdapter(activity, showList, editText.getText().toString());

        listView.setAdapter(selectMoreDialogAdapter);

        if (array.length>15){
            v.findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
        }

        final EditText editTextKey = (EditText) v.findViewById(R.id.et_key);
        editTextKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = editTextKey.getText().toString().trim();
                if (key.equals("")){
                    showList = array;
                }else {
                    SystemDataBaseUtil util = new SystemDataBaseUtil();
                    showList = util.searchDictionarys(CopName,key);
                    util.close();
                }
                // Searching replaces the adapter, but ticks live in selectMoreList, so they
                // survive filtering.
                selectMoreDialogAdapter = new SelectMoreDialogAdapter(activity, showList, editText.getText().toString());
                listView.setAdapter(selectMoreDialogAdapter);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps toggle the entry in selectMoreList and keep the dialog open; the refresh
                // redraws the rows.
                String strInput = showList[position];
                if (!strInput.contains("@")) {
                    if (selectMoreList.contains(strInput))
                        selectMoreList.remove(strInput);
                    else
                        selectMoreList.add(strInput);
                    selectMoreDialogAdapter.notifyDataSetChanged();
                } else {
                    // An "@" entry closes the picker and opens free text in append mode;
                    // unconfirmed ticks are discarded, and the typed text is appended to the
                    // field's existing value.
                    myDialog.dismiss();
                    showInputDialog(editText, true);
                }
            }
        });
    }

    /**
     * 获取用户对象展示框
     *
     * @param editText
     * @param title
     * @param array
     * @param resultBack
     */
    public void showUserNameDialog(final EditText editText, String title, final String[] array, final ResultBack resultBack) {
        if (myDialog!=null && myDialog.isShowing()){
            return;
        }
        if (array==null){
            return;
        }
        // Same search picker pattern, but it keeps its own list in showNameList and searches users
        // instead of a dictionary.
        showNameList = array;
        View v = LayoutInflater.from(activity).inflate(R.layout.view_select_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(v);
        myDialog = builder.create();
        myDialog.show();

        ((TextView) v.findViewById(R.id.tv_title)).setText(title);

        final ListView listView = (ListView) v.findViewById(R.id.list_view);

        listView.setAdapter(new SelectDialogAdapter(activity, showNameList, editText.getText().toString()));
        if (array.length>15){
            v.findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
        }

        final LinearLayout viewNothing = (LinearLayout) v.findViewById(R.id.ll_nothing);
        final EditText editTextKey = (EditText) v.findViewById(R.id.et_key);
        editTextKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = editTextKey.getText().toString().trim();
                if (key.equals("")){
                    showNameList = array;
                }else {
                    // Each keystroke opens a DataBaseUtil helper, queries users matching the key
                    // and closes it.
                    DataBaseUtil util = new DataBaseUtil();
                    showNameList = util.queryUsers(key);
                    util.close();
                }
                if (showNameList.length>0){
                    viewNothing.setVisibility(View.GONE);
                }else {
                    viewNothing.setVisibility(View.VISIBLE);
                }
                SelectDialogAdapter listAdapter = new SelectDialogAdapter(activity, showNameList, editText.getText().toString());

                listView.setAdapter(listAdapter);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                myDialog.dismiss();
                // The field is not written here; only a changed name is passed to the callback.
                if (!editText.getText().toString().equals(showNameList[position])) {
                    resultBack.onResultBack(showNameList[position]);
                }
            }
        });
    }

    /**
     * 带添加按钮的展示框
     *
     * @param SqTabName
     * @param editText
     * @param arrays
     */
    public void showNoDialog(final String SqTabName, final EditText editText, String[] arrays) {
        if (myDialog!=null && myDialog.isShowing()){
            return;
        }
        if (arrays==null){
            return;
        }
        // Copied into a mutable ArrayList because the add callback appends to it; a list returned
        // by Arrays.asList is fixed-size and would reject add.
        list = new ArrayList<>(Arrays.asList(arrays));
        View v = LayoutInflater.from(activity).inflate(R.layout.view_select_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(v);
        myDialog = builder.create();
        myDialog.show();

        ((TextView) v.findViewById(R.id.tv_title)).setText("请选择");

        ListView listView = (ListView) v.findViewById(R.id.list_view);

        // The adapter calls this callback to add an entry; it names the new entry after the next
        // count, so three entries produce "4".
        adapter = new SelectNoDialogAdapter(activity, list, editText.getText().toString(), new ResultBack() {
            @Override
            public void onResultBack(Object result) {
                String name = String.valueOf((list.size() + 1));
                DataBaseUtil dataBaseUtil = new DataBaseUtil();
                // The new number is stored in the table named by SqTabName before it is added to
                // the list in memory.
                dataBaseUtil.insertNo(SqTabName, new String[]{name});
                list.add(name);
                // Refreshing the adapter shows the new row at once, without reopening the dialog.
                adapter.notifyDataSetChanged();
            }
        });


        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                myDialog.dismiss();
                // Uses the live list, so rows added while the dialog is open can be picked too.
                editText.setText(list.get(position));
            }
        });
    }
}
