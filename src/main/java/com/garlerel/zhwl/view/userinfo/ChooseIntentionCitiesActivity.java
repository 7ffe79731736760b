/*
 * Lets the user pick up to five preferred regions from an expandable list and saves the choice for
 * the current vehicle. Group 0 is "全国" (whole country) with no children, group 1 is a label
 * holding three hot regions, and the groups after that are provinces with their cities, all loaded
 * by InitDataTask. choosedList holds the chosen names, and every check change rebuilds the
 * comma-joined intentionCities string and redraws the list. A delete panel can replace the string
 * with one button per choice. Saving posts the string to "setDistrict", and on success stores it
 * in preferences and finishes with RESULT_OK.
 */
package com.garlerel.zhwl.view.userinfo;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pelsatec.phone.model.CitySetingVo;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.consts.UserConst;
import com.garlerel.zhwl.database.CodeDataDao;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChooseIntentionCitiesActivity extends TmsBaseActivity implements ExpandableListView.OnGroupClickListener,
        View.OnClickListener {
    private ExpandableListView citiesExpandListView;
    private Button intentionDeleteBtn;
    private TextView intentionCitiesTv, intentionCitiesTipsTv;
    /**
     * Group names and their child lists are index-aligned: childDataList.get(i) holds the children
     * of groupDataList.get(i). Both stay empty until InitDataTask.post fills them.
     */
    private List<String> groupDataList = new ArrayList<String>();
    private List<List<String>> childDataList = new ArrayList<List<String>>();
    /**
     * Holds names, not positions, in the order they were chosen. Rows are checked with contains(),
     * so a name that appears in two places is shown checked in both.
     */
    private List<String> choosedList = new ArrayList<String>();
    /**
     * Checked only when adding a name other than "全国", and before any province or city is dropped.
     */
    private final int maxChoose = 5;
    private CitiesAdapter citiesAdapter;
    /**
     * The comma-joined form of choosedList, rebuilt by updateChoosedCities. It is what the save
     * task sends and stores.
     */
    private String intentionCities = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist when the base
        // class's onCreate runs.
        setContentView(R.layout.activity_choose_intention_cities);
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void initUI() {
        intentionCitiesTv = findViewById(R.id.intentionCitiesTv);
        intentionCitiesTipsTv = findViewById(R.id.intentionCitiesTipsTv);

        intentionDeleteBtn = findViewById(R.id.intentionDeleteBtn);
        citiesExpandListView = findViewById(R.id.citiesExpandListView);
        citiesAdapter = new CitiesAdapter();
        citiesExpandListView.setAdapter(citiesAdapter);
        citiesExpandListView.setOnGroupClickListener(this);
        // Saved choices are restored before loading starts, so the rows are drawn with their check
        // states once post notifies the adapter.
        initIntentionCities();
        new InitDataTask(this, "正在加载数据...").execute();
    }

    private void initIntentionCities() {
        intentionCities = PreferencesUtils.getIntentionCities();
        // The saved value is the same comma-joined form that updateChoosedCities produces, so
        // splitting on "," restores the list; nothing saved yet ("") means nothing chosen.
        String[] cities = intentionCities.split(",");
        // "".split(",") returns one empty string, not an empty array, so without this check an
        // empty name would be added when nothing was saved.
        if (StringUtil.isNotEmpty(intentionCities)) {
            choosedList.addAll(Arrays.asList(cities));
        }
        // Refreshes the text, the tips and the delete button from the restored list.
        updateChoosedCities();
    }

    private void updateDeleteButton() {
        if (choosedList.size() == 0) {
            intentionDeleteBtn.setVisibility(View.GONE);
        } else {
            intentionDeleteBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each name is prefixed with a comma and the leading comma is cut off: ["A","B"] gives ",A,B"
     * and then "A,B". An empty list leaves "" untouched.
     */
    private void updateChoosedCities() {
        String cities = "";
        for (int i = 0; i < choosedList.size(); i++) {
            cities += "," + choosedList.get(i);
        }
        // Keeps the delete button hidden while nothing is chosen.
        updateDeleteButton();
        if (StringUtil.isNotEmpty(cities)) {
            cities = cities.substring(1);
        }
        intentionCities = cities;
        intentionCitiesTv.setText(intentionCities);
        intentionCitiesTipsTv.setText("已选择" + choosedList.size() + "个地区，最多不能超过" + maxChoose + "个");
    }

    /**
     * run fills its own lists, and post appends them to the adapter's lists, so the adapter never
     * sees a partly built list. The child lists must be added in the same order as the groups: an
     * empty list for "全国", the three hot regions for "热门地区", then one city list per province.
     */
    class InitDataTask extends TmsAsyncTask<Void, Void, Void> {
        // Filled off the UI thread and handed to the adapter's lists in post(), on the UI thread.
        private List<String> groups = new ArrayList<String>();
        private List<List<String>> children = new ArrayList<List<String>>();

        public InitDataTask(Context context, String msg) {
            super(context, msg);
        }

        @Override
        protected Void run(Void... params) throws Exception {
            CodeDataDao codeDataDao = DaoFactory.getInstance().getCodeDataDao();
            groups.add("全国");
            groups.add("热门地区");
            // Provinces start at index 2, after the two fixed groups; the loop below relies on
            // this offset.
            groups.addAll(codeDataDao.searchAllProvinceStringList());
            List<String> topCities = new ArrayList<String>();
            topCities.add("长三角");
            topCities.add("珠三角");
            topCities.add("京津唐");

            children.add(new ArrayList<String>());
            children.add(topCities);
            for (int i = 2; i < groups.size(); i++) {
                // Each province's cities are looked up by the province name, not by a code.
                children.add(codeDataDao.queryCityNameListByParentCodeName(groups.get(i)));
            }
            return null;
        }

        @Override
        protected void post(Void outResult) {
            // The lists are appended to rather than replaced.
            groupDataList.addAll(groups);
            childDataList.addAll(children);
            citiesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads and changes the activity's lists directly. It is also the click listener for every
     * row's checkbox and for the checkLlv container around it, so taps on either route into
     * onClick.
     */
    class CitiesAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

        @Override
        public int getGroupCount() {
            return groupDataList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The "全国" group has zero children, so it can never expand.
            return childDataList.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupDataList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childDataList.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ChooseIntentionCitiesActivity.this).inflate(R.layout.item_expand_list_group, null);
                CheckBox normalCheckBox = convertView.findViewById(R.id.normalCheckBox);
                // 每一行都接上点击：行会在不同位置间复用，“热门地区”的点击由onClick忽略
                convertView.findViewById(R.id.checkLlv).setOnClickListener(this);
                normalCheckBox.setOnClickListener(this);
            }
            String groupName = groupDataList.get(groupPosition);
            CheckBox normalCheckBox = convertView.findViewById(R.id.normalCheckBox);
            TextView groupNameTv = convertView.findViewById(R.id.groupNameTv);
            groupNameTv.setText(groupName);

            ImageView expandedStatus = convertView.findViewById(R.id.expandedStatus);

            // The arrow appears only for groups that have children, so "全国" shows none; it points
            // down while the group is expanded.
            if (childDataList.size() > groupPosition && childDataList.get(groupPosition).size() > 0) {
                expandedStatus.setVisibility(View.VISIBLE);
                if (isExpanded) {
                    expandedStatus.setImageResource(R.drawable.arrow_down);
                } else {
                    expandedStatus.setImageResource(R.drawable.arrow);
                }
            } else {
                expandedStatus.setVisibility(View.GONE);
            }

            // a group row is tagged with -1 in place of a group position
            normalCheckBox.setTag(R.string.tag_first, -1);
            // onClick reads the name from tag_second.
            normalCheckBox.setTag(R.string.tag_second, groupName);
            // Position 1 is the "热门地区" label: its checkbox is hidden but keeps its space, and its
            // text stays gray because the label itself cannot be chosen, only its three children.
            if (groupPosition != 1) {
                normalCheckBox.setVisibility(View.VISIBLE);
                // The check state and the blue or gray color come from choosedList on every bind,
                // so a change made anywhere shows up after notifyDataSetChanged.
                if (choosedList.contains(groupName)) {
                    normalCheckBox.setChecked(true);
                    groupNameTv.setTextColor(getResources().getColor(R.color.cornflowerBlue));
                } else {
                    normalCheckBox.setChecked(false);
                    groupNameTv.setTextColor(getResources().getColor(R.color.deepGray));
                }
            } else {
                normalCheckBox.setVisibility(View.INVISIBLE);
                groupNameTv.setTextColor(getResources().getColor(R.color.deepGray));
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ChooseIntentionCitiesActivity.this).inflate(R.layout.item_expand_list_child, null);
                CheckBox normalCheckBox = convertView.findViewById(R.id.normalCheckBox);

                convertView.findViewById(R.id.checkLlv).setOnClickListener(this);

                normalCheckBox.setOnClickListener(this);
            }
            String childName = childDataList.get(groupPosition).get(childPosition);
            CheckBox normalCheckBox = convertView.findViewById(R.id.normalCheckBox);
            TextView childNameTv = convertView.findViewById(R.id.childNameTv);
            childNameTv.setText(childDataList.get(groupPosition).get(childPosition));

            // A real group position, unlike the -1 on group rows, tells onClick this is a city, so
            // it can drop the province that contains it.
            normalCheckBox.setTag(R.string.tag_first, groupPosition);
            normalCheckBox.setTag(R.string.tag_second, childName);
            if (choosedList.contains(childName)) {
                normalCheckBox.setChecked(true);
                childNameTv.setTextColor(getResources().getColor(R.color.cornflowerBlue));
            } else {
                normalCheckBox.setChecked(false);
                childNameTv.setTextColor(getResources().getColor(R.color.deepGray));
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return childDataList.get(groupPosition).size() > 0;
        }

        /**
         * Called when a city is checked: removes its province so the two are not both chosen.
         */
        private void unCheckParentCity(int groupPosition) {
            String groupName = groupDataList.get(groupPosition);
            choosedList.remove(groupName);
        }

        /**
         * Called when a province is checked: removes every one of its cities. parentName comes
         * from a group row's tag, so indexOf finds it in groupDataList.
         */
        private void unCheckChildCity(String parentName) {
            int parentIndex = groupDataList.indexOf(parentName);
            List<String> childList = childDataList.get(parentIndex);
            for (int i = 0; i < childList.size(); i++) {
                choosedList.remove(childList.get(i));
            }
        }

        @Override
        public void onClick(View v) {
            CheckBox checkView;
            if (v.getId() == R.id.checkLlv) {
                checkView = v.findViewById(R.id.normalCheckBox);
                checkView.setChecked(!checkView.isChecked());
            } else {
                checkView = (CheckBox) v;
            }
            String cityName = (String) checkView.getTag(R.string.tag_second);
            if ("热门地区".equals(cityName)) {
                return;
            }
            int groupPosition = (Integer) checkView.getTag(R.string.tag_first);
            // Checking "全国" clears every other choice, so the whole country stands alone. Any
            // other choice is first checked against the cap: with five chosen, a sixth is refused
            // and its box is unchecked again, even if adding it would have dropped its province or
            // cities.
            if (checkView.isChecked()) {
                if ("全国".equals(cityName)) {
                    choosedList.clear();
                } else {
                    if (choosedList.size() == maxChoose) {
                        AppToast.showCenterShort("已达上限，请删除后再添加!");
                        checkView.setChecked(false);
                        return;
                    }
                    // a province and its cities exclude each other
                    if (groupPosition != -1) {
                        unCheckParentCity(groupPosition);
                    } else {
                        unCheckChildCity(cityName);
                    }
                    // Picking any specific region drops "全国".
                    choosedList.remove("全国");
                }
                choosedList.add(cityName);
            } else {
                choosedList.remove(cityName);
            }
            // When the delete panel is showing, it is rebuilt along with the string, so its buttons
            // stay in step with choosedList.
            if (findViewById(R.id.intentionCityViewSvw).getVisibility() == View.GONE) {
                updateChoosedCities();
            } else {
                showDeleteViews();
            }
            // Redraws every row, because the removals above can uncheck rows other than the one
            // that was tapped.
            citiesAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return childDataList.get(groupPosition).isEmpty();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.intentionDeleteBtn:
                // The button's label doubles as the mode: "确定" means the delete panel is open and
                // this tap closes it, otherwise the tap opens the panel if anything is chosen.
                String buttonText = intentionDeleteBtn.getText().toString();
                if ("确定".equals(buttonText)) {
                    showChooseCities();
                } else if (choosedList.size() > 0) {
                    showDeleteViews();
                }
                break;
            case R.id.intentionSaveBtn:
                // Saving with nothing chosen is refused with a toast, so an empty district is only
                // ever sent for "全国".
                if (choosedList.size() > 0) {
                    new CommitIntentionCitiesTask(this, "正在保存，请稍后...").execute();
                } else {
                    AppToast.showCenterShort("请先选择常运城市");
                }
                break;
            default:
                break;
        }
    }

    private void showChooseCities() {
        // The label goes back to "删除", so the next tap opens the panel again.
        intentionDeleteBtn.setText("删除");
        findViewById(R.id.intentionCityViewSvw).setVisibility(View.GONE);
        findViewById(R.id.intentionCityStrSvw).setVisibility(View.VISIBLE);
        updateChoosedCities();
    }

    /**
     * Each panel button shows exactly one chosen name, so its text is the name to remove; the
     * panel is then rebuilt and the list redrawn.
     */
    private View.OnClickListener deleteOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String cityName = ((Button) v).getText().toString();
            choosedList.remove(cityName);
            showDeleteViews();
            citiesAdapter.notifyDataSetChanged();
        }
    };

    private void showDeleteViews() {
        // Changes made while the panel is open reach intentionCities too, which the save sends.
        updateChoosedCities();
        LinearLayout intentionCitiesLv = findViewById(R.id.intentionCitiesLv);
        // The buttons are rebuilt from scratch on each call, so the panel always matches
        // choosedList.
        intentionCitiesLv.removeAllViews();
        for (int i = 0; i < choosedList.size(); i++) {

            Button cityButton = new Button(this);
            cityButton.setBackgroundResource(R.drawable.delete_city_bg_selector);
            cityButton.setText(choosedList.get(i));
            cityButton.setTextColor(getResources().getColor(R.color.black));
            cityButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            cityButton.setOnClickListener(deleteOnclick);
            // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so it is valid inside
            // this LinearLayout. The margins are 6 raw pixels, while the text size above is 17 sp.
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(6, 6, 6, 6);
            cityButton.setLayoutParams(layoutParams);
            intentionCitiesLv.addView(cityButton);
        }
        // When the last choice is deleted, the panel closes itself and falls back to the string
        // view with the delete button hidden.
        if (choosedList.size() == 0) {
            intentionDeleteBtn.setVisibility(View.GONE);
            showChooseCities();
        } else {
            intentionDeleteBtn.setText("确定");
            intentionDeleteBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.intentionCityViewSvw).setVisibility(View.VISIBLE);
            findViewById(R.id.intentionCityStrSvw).setVisibility(View.GONE);
        }
    }

    class CommitIntentionCitiesTask extends TmsAsyncTask<Void, Void, Boolean> {

        public CommitIntentionCitiesTask(Context context, String msg) {
            super(context, msg);
        }

        @Override
        protected Boolean run(Void... params) throws Exception {
            SpringServicesImpl<Boolean> service = new SpringServicesImpl<Boolean>();
            CitySetingVo vo = new CitySetingVo();
            int vehicleId = UserConst.getDriverAndVehicle().getVehicleId();
            vo.setVehicleId(vehicleId);
            // If "全国" is the only choice, the server receives an empty district, while preferences
            // still store "全国", so reopening the screen restores it as checked.
            vo.setDistrict("全国".equals(intentionCities) ? "" : intentionCities);
            return service.HttpPostJsonForBoolean("setDistrict", vo);
        }

        @Override
        protected void post(Boolean outResult) {
            // On failure the user stays on the screen with a toast, and preferences keep their old
            // value.
            if (outResult) {
                PreferencesUtils.setIntentionCities(intentionCities);
                setResult(RESULT_OK);
                finish();
            } else {
                AppToast.showCenterShort("保存失败，请稍后重试!");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The TCAgent resume and pause calls are paired with the activity's own lifecycle.
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }
}
