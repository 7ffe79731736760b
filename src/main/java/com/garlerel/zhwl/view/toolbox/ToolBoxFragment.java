/*
 * Offers the same nine-button toolbox as ToolBoxActivity, but as a fragment placed inside another
 * activity. It inflates the same layout and wires the same buttons to the same target screens.
 * Unlike the activity, it does not handle keys, so the back key is left to the host. The buttons
 * are looked up through the host activity, so they can only be wired once the fragment's view is
 * part of that activity.
 */
package com.garlerel.zhwl.view.toolbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlerel.zhwl.R;
import com.garlerel.zhwl.view.AccountBookActivity;
import com.garlerel.zhwl.view.freight.FreightDetailsActivity;
import com.garlerel.zhwl.view.locate.LocateListActivity;

public class ToolBoxFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; attaching it here as well would add it twice.
        return inflater.inflate(R.layout.activity_tool_box, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI waits for onActivityCreated because it searches the host activity's view tree,
        // and the buttons are only found there once the inflated layout has been attached.
        initUI();
    }

    private void initUI() {
        // Activity.findViewById searches the whole activity rather than just this fragment's view,
        // so it finds the first view with each id; a host whose own views reuse these ids could
        // get its views wired instead.
        getActivity().findViewById(R.id.tool_box_account_btn).setOnClickListener(this);
        getActivity().findViewById(R.id.tool_box_freight_btn).setOnClickListener(this);
        getActivity().findViewById(R.id.tool_box_locate_btn).setOnClickListener(this);
        getActivity().findViewById(R.id.tool_box_petroleum_price_btn).setOnClickListener(this);
        getActivity().findViewById(R.id.tool_box_road_assistance_btn).setOnClickListener(this);
        getActivity().findViewById(R.id.tool_box_emergency_survival_btn).setOnClickListener(this);
        getActivity().findViewById(R.id.tool_box_new_traffic_rules_btn).setOnClickListener(this);
        getActivity().findViewById(R.id.tool_box_repair_guide_btn).setOnClickListener(this);
        getActivity().findViewById(R.id.tool_box_insurance_knowledge_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each intent uses the host activity as its context, and the fragment's own startActivity
        // launches it; an id with no case is ignored.
        switch (v.getId()) {
            case R.id.tool_box_account_btn:// 额外收入
                startActivity(new Intent(getActivity(), AccountBookActivity.class));
                break;
            case R.id.tool_box_freight_btn:// 运费管理
                startActivity(new Intent(getActivity(), FreightDetailsActivity.class));
                break;
            case R.id.tool_box_locate_btn:// 客户定位
                startActivity(new Intent(getActivity(), LocateListActivity.class));
                break;
            case R.id.tool_box_new_traffic_rules_btn:// 新交规
                startActivity(new Intent(getActivity(), NewTrafficRulesActivity.class));
                break;
            case R.id.tool_box_petroleum_price_btn:// 石油信息
                startActivity(new Intent(getActivity(), PretroleumPriceActivity.class));
                break;
            case R.id.tool_box_road_assistance_btn:// 道路救援
                startActivity(new Intent(getActivity(), RoadAssistanceActivity.class));
                break;
            case R.id.tool_box_emergency_survival_btn:// 应急自救
                startActivity(new Intent(getActivity(), EmergencySurvivalActivity.class));
                break;
            case R.id.tool_box_repair_guide_btn:// 车辆维修
                startActivity(new Intent(getActivity(), RepairGuideActivity.class));
                break;
            case R.id.tool_box_insurance_knowledge_btn:// 保险知识
                startActivity(new Intent(getActivity(), InsuranceKnowledgeActivity.class));
                break;
            default:
                break;
        }
    }

}
