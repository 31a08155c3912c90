/*
 * Lets a user add entries to one of two kinds of dictionary: a crop-variety dictionary, or a
 * dictionary tied to a field of a survey form. At start, load fetches the varieties, the form
 * tables and the editable dictionary names from the web service. parse and parseXml then combine
 * these with per-plant XML asset files to build the maps behind the form-type, form-name and
 * dictionary pickers. Choosing a dictionary makes updateShowData read its entries from the local
 * database into alList and showList, which the search watcher filters. The add button opens an
 * input dialog, and add sends its text to the service and, on success, stores it locally.
 * selectEntity carries the chosen form dictionary between showTab, updateShowData and add.
 */
package com.ixnonix.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixnonix.app.R;
import com.ixnonix.app.adapter.StringAdapter;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.util.AlertDialogUtil;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The lists and maps below are filled once by load and its parse step and are only read by the
 * pickers afterwards. alList and showList are the exception: they change on each selection, search
 * or add.
 */
public class AddDictionaryActivity extends BaseActivity {

    @BindView(R.id.et_select_type)
    EditText etSelectType;
    @BindView(R.id.ll_plant_view)
    LinearLayout llPlantView;
    @BindView(R.id.et_plant_type)
    EditText etPlantType;//作物品种
    @BindView(R.id.ll_tabtype_view)
    LinearLayout llTabtypeView;
    @BindView(R.id.et_tab_type)
    EditText etTabType;
    @BindView(R.id.ll_tabname_view)
    LinearLayout llTabnameView;
    @BindView(R.id.et_tab_name)
    EditText etTabName;
    @BindView(R.id.ll_dicname_view)
    LinearLayout llDicnameView;
    @BindView(R.id.et_dic_name)
    EditText etDicName;//字典名称
    @BindView(R.id.ll_search)
    LinearLayout llSearch;
    @BindView(R.id.iv_clear)
    ImageView ivClear;
    @BindView(R.id.et_key)
    EditText etKey;// 搜索
    @BindView(R.id.btn_add)
    TextView btnAdd;//添加
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;//字典列表
    private AlertDialogUtil alertDialogUtil;
    /**
     * Index 0 selects variety mode everywhere: initViewVisible, updateShowData and add compare
     * etSelectType's text to it, and any other text means survey-form mode.
     */
    String[] dicTypeList = new String[]{"作物品种", "调查表字典"};
    /**
     * Names taken from the PlantName array of the load reply, offered by the et_plant_type picker.
     */
    List<String> varietyList = new ArrayList<>();
    /**
     * Plant names from the local database that have at least one form with an editable dictionary,
     * in the order getPlantListAll returns them.
     */
    List<String> tabTypeList = new ArrayList<>();

    /**
     * key：sqlname
     * 表单名称
     */
    Map<String, String> sqlTabForNameMap = new HashMap<>();
    /**
     * key：表单名称
     * sqlname
     */
    Map<String, String> TabNameForSqlMap = new HashMap<>();

    /**
     * Used only as a set, since key and value are the same: the dictionary names from DicList.
     * parseXml keeps only array attributes found here.
     */
    Map<String, String> canUpdateDiclMap = new HashMap<>();

    /**
     * Maps a plant name to the form names (typeName values) that have at least one editable
     * dictionary. Only plants with a non-empty list get an entry.
     */
    Map<String, List<String>> tabNameListMap = new HashMap<>();
    /**
     * Maps a form typeName to that form's dictionary entries. Keys hold the form name without the
     * plant, so a later file with the same form name replaces the earlier list.
     */
    Map<String, List<TabDicEntity>> tabDicListMap = new HashMap<>();

    /**
     * The adapter holds this list object itself. It is cleared and refilled in place, never
     * reassigned, so stringAdapter keeps seeing the current contents.
     */
    List<String> showList = new ArrayList<>();
    /**
     * Every entry of the shown dictionary, which is the source the search filters. It comes from
     * Arrays.asList, so it is a fixed-size list and is replaced rather than added to.
     */
    List<String> alList = new ArrayList<>();

    StringAdapter stringAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_add_dictionary);
        // Binding must come before initView, which reads the bound fields at once.
        ButterKnife.bind(this);
        initView();
        load();
    }

    private void initView() {
        this.initTileView("字典录入");
        alertDialogUtil = new AlertDialogUtil(this);
        // One drawable instance marks all five fields as dropdowns.
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_down);
        // The icon is drawn at half its minimum size; for example, a 48 by 48 icon gets bounds
        // 0,0,24,24.
        drawable.setBounds(0, 0, drawable.getMinimumWidth() / 2, drawable.getMinimumHeight() / 2);
        etSelectType.setCompoundDrawables(null, null, drawable, null);
        etPlantType.setCompoundDrawables(null, null, drawable, null);
        etTabType.setCompoundDrawables(null, null, drawable, null);
        etTabName.setCompoundDrawables(null, null, drawable, null);
        etDicName.setCompoundDrawables(null, null, drawable, null);
        // The screen starts in variety mode; initViewVisible below lays the rows out for it.
        etSelectType.setText(dicTypeList[0]);
        // The adapter gets showList itself, so later in-place edits plus notifyDataSetChanged
        // refresh the view.
        stringAdapter = new StringAdapter(AddDictionaryActivity.this, showList);
        recyclerView.setAdapter(stringAdapter);
        // The search bar stays hidden until updateShowData has a dictionary to show.
        llSearch.setVisibility(View.GONE);
        // textWatcher is a field initialiser, so it already exists when onCreate runs.
        etKey.addTextChangedListener(textWatcher);
        initViewVisible();
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialogForResult();
            }
        });
    }

    /**
     * Runs at start and after each change of dictionary type. It shows the plant row in variety
     * mode and the three form rows otherwise. The add button is hidden only when the field naming
     * this mode's dictionary is empty. If a selection is left over, updateShowData reloads that
     * dictionary and shows the button again. If nothing is chosen, updateShowData returns early
     * and showList keeps its old contents.
     */
    private void initViewVisible() {
        boolean isVarietyVisible = etSelectType.getText().toString().equals(dicTypeList[0]);
        //清空不显字典数据
        if (isVarietyVisible) {
            if (etPlantType.getText().toString().equals("")) {
                etPlantType.setText("");
                btnAdd.setVisibility(View.GONE);
            }
        } else {
            // In form mode an empty dictionary field also clears the form name, so the user picks
            // form name and dictionary again.
            if (etDicName.getText().toString().equals("")) {
                etTabName.setText("");
                etDicName.setText("");
                btnAdd.setVisibility(View.GONE);
            }
        }
        llPlantView.setVisibility(isVarietyVisible ? View.VISIBLE : View.GONE);
        llTabtypeView.setVisibility(!isVarietyVisible ? View.VISIBLE : View.GONE);
        llTabnameView.setVisibility(!isVarietyVisible ? View.VISIBLE : View.GONE);
        llDicnameView.setVisibility(!isVarietyVisible ? View.VISIBLE : View.GONE);
        updateShowData();
    }

    private void load() {
        showDialog("加载中...");
        ArrayList<WebParam> webParams = new ArrayList<WebParam>();
        // varietyList is filled here, then parse reads the tables and dictionaries of the same
        // reply. A malformed reply leaves varietyList holding whatever was read before the error,
        // and parse dismisses the loading dialog either way.
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "getUpdateDictionary", webParams, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String method, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // The reply must hold a PlantName array whose objects carry TypeName.
                    JSONArray varietyData = object.getJSONArray("PlantName");
                    for (int i = 0; i < varietyData.length(); i++) {
                        JSONObject jsonObject = varietyData.getJSONObject(i);
                        String str = jsonObject.getString("TypeName");
                        varietyList.add(str);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                parse(result);
            }

            @Override
            public void webserviceCallFailed(String method, String result) {
                // Dismissed here because parse is not reached on failure; the picker lists stay
                // empty.
                dismissDialog();
                makeToast("加载失败");
            }
        });
    }

    /**
     * The TabList maps must be filled before parseXml runs, since it filters by sqlTabForNameMap
     * and canUpdateDiclMap. An exception at any point stops the remaining steps but keeps what was
     * already built. The loading dialog is dismissed afterwards in every case.
     */
    private void parse(String result) {
        try {
            JSONObject object = new JSONObject(result);
            JSONArray tabData = object.getJSONArray("TabList");
            for (int i = 0; i < tabData.length(); i++) {
                JSONObject jsonObject = tabData.getJSONObject(i);
                String typeName = jsonObject.getString("typeName");
                String tableName = jsonObject.getString("tableName");
                // For example, {"typeName":"A","tableName":"t_a"} gives t_a to A in one map and A
                // to t_a in the other. A repeated key keeps the last value.
                sqlTabForNameMap.put(tableName, typeName);
                TabNameForSqlMap.put(typeName, tableName);
            }
            JSONArray dicData = object.getJSONArray("DicList");
            for (int i = 0; i < dicData.length(); i++) {
                String typeName = dicData.getJSONObject(i).getString("TypeName");
                canUpdateDiclMap.put(typeName, typeName);
            }
            SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
            String[] plantList = systemDataBaseUtil.getPlantListAll();
            // The database is closed before the loop, which reads only assets.
            systemDataBaseUtil.close();
            for (String plant : plantList) {
                parseXml(plant);
                // parseXml adds a plant to tabNameListMap only when it found forms, so this keeps
                // plants with nothing to edit out of the form-type picker.
                if (tabNameListMap.containsKey(plant)) {
                    tabTypeList.add(plant);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismissDialog();
    }

    private void clearList() {
        showList.clear();
        stringAdapter.notifyDataSetChanged();
    }

    /**
     * The dictionary name is the plant text in variety mode and selectEntity.arrayName in form
     * mode. An empty name returns early, leaving the list, button and search bar as they were.
     * Otherwise the entries are read from the local database into both alList and showList.
     */
    private void updateShowData() {
        boolean isVariety = etSelectType.getText().toString().equals(dicTypeList[0]);
        String diclName = "";
        if (isVariety) {
            diclName = etPlantType.getText().toString();
        } else {
            if (selectEntity != null) {
                diclName = selectEntity.arrayName;
            }
        }
        if (diclName.equals("")) return;
        if (!diclName.equals("")) {
            btnAdd.setVisibility(View.VISIBLE);
        }
        SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
        String[] data = systemDataBaseUtil.getDictionarys(diclName);
        systemDataBaseUtil.close();
        alList = Arrays.asList(data);
        List<String> list = Arrays.asList(data);
        showList.clear();
        showList.addAll(list);
        stringAdapter.notifyDataSetChanged();
        // Clearing the key fires afterTextChanged with an empty string. That hides ivClear and
        // copies alList into showList again, so the list ends unfiltered.
        etKey.setText("");
        llSearch.setVisibility(View.VISIBLE);
    }

    /**
     * Each plant has an asset folder of that name. In each XML file, the first Item's tabName
     * gives the table name. The other Items are kept as dictionary entries when their array
     * attribute is non-empty, differs from the plant name, has no "[", is not a repeat within the
     * file, and appears in canUpdateDiclMap. For example, arrays X, X, Y[1], Z with X and Z
     * editable give entries X and Z. An exception stops the remaining files of this plant, but
     * form names already found are still stored, since that put follows the catch.
     */
    private void parseXml(String plantName) {
        List<String> tabNameList = new ArrayList<>();
        try {
            String[] filenames = this.getResources().getAssets().list(plantName);
            for (int j = 0; j < filenames.length; j++) {
                // getName keeps only the last path part, so the asset path opened is
                // plantName/name.
                File filename = new File(filenames[j]);
                InputStream inputStream = this.getApplicationContext().getResources().getAssets().open(plantName + "/" + filename.getName());
                Document doc;
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    doc = builder.parse(inputStream);
                } finally {
                    inputStream.close();
                }
                Element rootElement = doc.getDocumentElement();
                NodeList items = rootElement.getElementsByTagName("Item");
                // Item 0 is the header carrying tabName, so the entry loop starts at 1.
                Element element0 = (Element) items.item(0);
                String tabName = element0.getAttribute("tabName");
                // Files whose table is absent from TabList are skipped.
                if (sqlTabForNameMap.containsKey(tabName)) {
                    String sqlTabName = sqlTabForNameMap.get(tabName);
                    List<TabDicEntity> tabDicEntityList = new ArrayList<>();
                    List<String> arrayList = new ArrayList<>();
                    for (int i = 1; i < items.getLength(); i++) {
                        Element element = (Element) items.item(i);
                        String array = getAttribute(element, "array");
                        String name = getAttribute(element, "name");
                        if (!arrayList.contains(array) && !array.equals(plantName) && !array.contains("[") && !array.equals("")) {
                            if (canUpdateDiclMap.containsKey(array)) {
                                tabDicEntityList.add(new TabDicEntity(plantName, name, array, sqlTabForNameMap.get(tabName)));
                                arrayList.add(array);
                            }
                        }

                    }
                    // A form is recorded only when it has at least one editable dictionary.
                    if (tabDicEntityList.size() != 0) {
                        tabDicListMap.put(sqlTabName, tabDicEntityList);
                        tabNameList.add(sqlTabForNameMap.get(tabName));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tabNameList.size() > 0) {
            tabNameListMap.put(plantName, tabNameList);
        }
    }

    /**
     * Returns "" when the lookup throws. The DOM getAttribute returns "" for a missing attribute,
     * so this never yields null, which the checks in parseXml rely on.
     */
    private String getAttribute(Element element, String str) {
        String source = "";
        try {
            source = element.getAttribute(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return source;
    }

    /**
     * Builds the request from the current mode. Variety mode sends dicType "1" with the plant
     * name; form mode sends "2" with selectEntity.arrayName. In form mode with no selectEntity,
     * both keys are left out. The JSON goes as strJson to addDictionaryForManger, whose reply must
     * carry status and message.
     */
    private void add(final String name) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (etSelectType.getText().toString().equals(dicTypeList[0])) {
                jsonObject.put("dicType", "1");
                jsonObject.put("dicTypeName", etPlantType.getText().toString().trim());
            } else {
                if (selectEntity != null) {
                    jsonObject.put("dicType", "2");
                    jsonObject.put("dicTypeName", selectEntity.arrayName);
                }
            }
            jsonObject.put("dicName", name);
            jsonObject.put("netId", SharedPreUtil.read("NetID"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<WebParam> webParams = new ArrayList<>();
        webParams.add(new WebParam("strJson", jsonObject.toString()));
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "addDictionaryForManger", webParams, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String method, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    boolean status = object.getBoolean("status");
                    String message = object.getString("message");
                    // The server message is shown for both success and refusal.
                    makeToast(message);
                    if (status) {
                        String tableName = "";
                        // The local write uses "0" in form mode and "1" in variety mode, while the
                        // request sent "2" or "1".
                        String dicType = "0";
                        if (etSelectType.getText().toString().equals(dicTypeList[0])) {
                            tableName = etPlantType.getText().toString().trim();
                            dicType = "1";
                        } else {
                            if (selectEntity != null) {
                                tableName = selectEntity.arrayName;
                            }
                        }
                        SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
                        systemDataBaseUtil.addDiationary(tableName, name, dicType);
                        // alList is rebuilt from the database, as updateShowData does, so search
                        // finds the new name. The shown list gets it at the top.
                        alList = Arrays.asList(systemDataBaseUtil.getDictionarys(tableName));
                        systemDataBaseUtil.close();
                        // The new name goes to index 0 of showList whatever search key is active.
                        showList.add(0, name);
                        stringAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void webserviceCallFailed(String method, String result) {
                // Only a toast is shown; nothing is written locally.
                makeToast("网络服务异常");
            }
        });
    }

    /**
     * Each field opens a picker through alertDialogUtil with its own option array. The callbacks
     * run after a choice is made.
     */
    @OnClick({R.id.et_select_type, R.id.et_plant_type, R.id.et_tab_type, R.id.et_tab_name, R.id.et_dic_name})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.et_select_type:
                alertDialogUtil.showCropVarietiesDialog(etSelectType, "请选择", dicTypeList, new ResultBack() {
                    @Override
                    public void onResultBack(Object data) {
                        initViewVisible();
                    }
                });
                break;
            case R.id.et_plant_type:
                // The array is copied at click time, so it is empty while load has not finished or
                // after it failed.
                String[] varieties = varietyList.toArray(new String[varietyList.size()]);
                alertDialogUtil.showCropVarietiesDialog(etPlantType, "请选择", varieties, new ResultBack() {
                    @Override
                    public void onResultBack(Object data) {
                        btnAdd.setVisibility(View.VISIBLE);
                        updateShowData();
                    }
                });
                break;
            case R.id.et_tab_type:
                String[] tabTypes = tabTypeList.toArray(new String[tabTypeList.size()]);
                alertDialogUtil.showCropVarietiesDialog(etTabType, "请选择", tabTypes, new ResultBack() {
                    @Override
                    public void onResultBack(Object data) {
                        // Changing the form type resets everything below it: the list,
                        // selectEntity, form name, dictionary name and add button.
                        clearList();
                        selectEntity = null;
                        etTabName.setText("");
                        etDicName.setText("");
                        btnAdd.setVisibility(View.GONE);
                    }
                });
                break;
            case R.id.et_tab_name:
                // Enforces the order: form type before form name, and form name before dictionary.
                if (etTabType.getText().toString().equals("")) {
                    makeToast("请先选择表单类型");
                    return;
                }
                // Looked up by the chosen plant text, which matches the keys parseXml stored.
                List<String> tabNameDataList = tabNameListMap.get(etTabType.getText().toString());
                String[] tabNames = tabNameDataList.toArray(new String[tabNameDataList.size()]);
                alertDialogUtil.showCropVarietiesDialog(etTabName, "请选择", tabNames, new ResultBack() {
                    @Override
                    public void onResultBack(Object data) {
                        // A new form name drops the old dictionary choice and its list.
                        etDicName.setText("");
                        selectEntity = null;
                        clearList();
                        btnAdd.setVisibility(View.GONE);
                    }
                });
                break;
            case R.id.et_dic_name:
                if (etTabName.getText().toString().equals("")) {
                    makeToast("请先选择表单名称");
                    return;
                }
                // Looked up by the chosen form name; a null result leaves nothing to pick.
                List<TabDicEntity> tabDicEntityList = tabDicListMap.get(etTabName.getText().toString());
                if (tabDicEntityList == null) return;
                showTab(tabDicEntityList);
                break;
        }
    }

    @OnClick({R.id.iv_clear})
    public void onViewClicked() {
        // Setting an empty key runs afterTextChanged, which restores the full list.
        etKey.setText("");
    }

    /**
     * ===========================================搜索相关============================================
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // A trimmed empty key copies all of alList back. Any other key keeps the entries that
        // contain it, case-sensitively. For example, with alList [apple, pineapple, Pear], key
        // "ap" keeps apple and pineapple, while "P" keeps only Pear.
        @Override
        public void afterTextChanged(Editable s) {
            if (stringAdapter == null || ivClear == null) return;
            // Trimming makes a key of only spaces behave as empty.
            String str = s.toString().trim();
            if (str.equals("")) {
                ivClear.setVisibility(View.INVISIBLE);
                showList.clear();
                showList.addAll(alList);
                stringAdapter.notifyDataSetChanged();
            } else {
                ivClear.setVisibility(View.VISIBLE);
                showList.clear();
                for (String key : alList) {
                    if (key.contains(str)) {
                        showList.add(key);
                    }
                }
                stringAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * ===========================================显示字典============================================
     */
    Dialog myDialog;

    /**
     * Builds a dialog from view_input_dialog and stores it in myDialog, which showTab also uses,
     * so the field holds the latest dialog. Cancel dismisses it. Add passes the trimmed text to
     * add, and add does not close the dialog.
     */
    public void showInputDialogForResult() {
        View inputView = LayoutInflater.from(this).inflate(R.layout.view_input_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(inputView);
        myDialog = builder.create();
        myDialog.show();

        // Declared final so the anonymous click listener can read it.
        final EditText inputEditText = (EditText) inputView.findViewById(R.id.et_input);
        Button negativeButton = (Button) inputView.findViewById(R.id.btn_negative);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        Button positiveButton = (Button) inputView.findViewById(R.id.btn_positive);
        positiveButton.setText("添加");
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputEditText.getText().toString().trim();
                add(content);
            }
        });
    }

    /**
     * Stays null until a dictionary is picked in showTab. It is set back to null when the form
     * type or form name changes, and is read by updateShowData and add.
     */
    TabDicEntity selectEntity;

    /**
     * Shows the form's dictionaries as a single-choice list. A click stores the entry, writes its
     * display name into etDicName, reloads the entries and closes the dialog.
     */
    public void showTab(final List<TabDicEntity> tabDicEntityList) {
        View listView = LayoutInflater.from(this).inflate(R.layout.view_select_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(listView);
        myDialog = builder.create();
        myDialog.show();
        TextView titleTextView = (TextView) listView.findViewById(R.id.tv_title);
        titleTextView.setText("请选择");
        ListView listView1 = (ListView) listView.findViewById(R.id.list_view);
        SelectDicDialogAdapter customDialogAdapter = new SelectDicDialogAdapter(tabDicEntityList);
        listView1.setAdapter(customDialogAdapter);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter was given, so it maps directly to the
                // tapped entity.
                selectEntity = tabDicEntityList.get(position);
                etDicName.setText(selectEntity.name);
                btnAdd.setVisibility(View.VISIBLE);
                updateShowData();
                myDialog.dismiss();
            }
        });
    }

    /**
     * Marks as selected the first entry whose name equals etDicName's trimmed text. When none
     * matches, select stays -1 and every radio shows off.
     */
    class SelectDicDialogAdapter extends BaseAdapter {
        List<TabDicEntity> tabDicEntityList;

        public SelectDicDialogAdapter(List<TabDicEntity> tabDicEntityList) {
            super();
            this.tabDicEntityList = tabDicEntityList;
            for (int i = 0; i < tabDicEntityList.size(); i++) {
                TabDicEntity tabDicEntity = tabDicEntityList.get(i);
                String str = etDicName.getText().toString().trim();
                if (str.equals(tabDicEntity.name)) {
                    select = i;
                    break;
                }
            }
        }

        /**
         * Declared after the constructor but set before the constructor's loop runs, because field
         * initialisers run right after super().
         */
        private int select = -1;

        @Override
        public int getCount() {
            return this.tabDicEntityList.size();
        }

        @Override
        public Object getItem(int position) {
            return tabDicEntityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        /**
         * Holder caches the looked-up views on the row through setTag, so recycled rows skip
         * findViewById. Only the text and radio image change per position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder itemHolder;
            if (convertView == null) {
                itemHolder = new Holder();
                convertView = LayoutInflater.from(AddDictionaryActivity.this).inflate(R.layout.item_select_dialog, null);
                itemHolder.textView = (TextView) convertView.findViewById(R.id.text);
                itemHolder.radioButton = (ImageView) convertView.findViewById(R.id.radiobutton);
                itemHolder.viewOther = (RelativeLayout) convertView.findViewById(R.id.rl_other);
                itemHolder.textViewOther = (TextView) convertView.findViewById(R.id.text_other);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (Holder) convertView.getTag();
            }
            TabDicEntity data = tabDicEntityList.get(position);
            itemHolder.textView.setText(data.name);

            // Only the row at select shows radio_on.
            if (select == position)
                itemHolder.radioButton.setImageResource(R.mipmap.radio_on);
            else
                itemHolder.radioButton.setImageResource(R.mipmap.radio_off);
            return convertView;
        }

        private class Holder {
            TextView textView;
            ImageView radioButton;
            RelativeLayout viewOther;
            TextView textViewOther;
        }
    }

    /**
     * type holds the plant name, name the display name from the XML name attribute, arrayName the
     * dictionary name used for database reads and requests, and TableCharName the form typeName.
     */
    class TabDicEntity {
        String type;
        String name;//显示名字
        String arrayName;

        String TableCharName;//表单名称

        TabDicEntity(String type, String name, String arrayName, String TableCharName) {
            this.type = type;
            this.name = name;
            this.arrayName = arrayName;
            this.TableCharName = TableCharName;
        }
    }

}
