/*
 * Shows a toolbox screen of nine buttons, each of which opens its own screen. initUI registers the
 * activity itself as the click listener for all nine buttons. onClick maps the clicked view's id
 * to a target activity and starts it with a plain intent that carries no extras. Key presses are
 * handed to the base class's quitApp.
 */
package com.garlerel.zhwl.view.toolbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.garlerel.zhwl.R;
import com.garlerel.zhwl.view.AccountBookActivity;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.garlerel.zhwl.view.freight.FreightDetailsActivity;
import com.garlerel.zhwl.view.locate.LocateListActivity;

public class ToolBoxActivity extends TmsBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist when the base
        // class's onCreate runs; initUI runs after both, so findViewById finds every button.
        setContentView(R.layout.activity_tool_box);
        super.onCreate(savedInstanceState);
        initUI();
    }

    /**
     * Each id must exist in activity_tool_box, or findViewById returns null and the
     * setOnClickListener call throws during onCreate.
     */
    private void initUI() {
        findViewById(R.id.tool_box_account_btn).setOnClickListener(this);
        findViewById(R.id.tool_box_freight_btn).setOnClickListener(this);
        findViewById(R.id.tool_box_locate_btn).setOnClickListener(this);
        findViewById(R.id.tool_box_petroleum_price_btn).setOnClickListener(this);
        findViewById(R.id.tool_box_road_assistance_btn).setOnClickListener(this);
        findViewById(R.id.tool_box_emergency_survival_btn).setOnClickListener(this);
        findViewById(R.id.tool_box_new_traffic_rules_btn).setOnClickListener(this);
        findViewById(R.id.tool_box_repair_guide_btn).setOnClickListener(this);
        findViewById(R.id.tool_box_insurance_knowledge_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all nine buttons, so the view id is the only thing that tells them
        // apart; an id with no case falls to default and does nothing.
        switch (v.getId()) {
            case R.id.tool_box_account_btn:// 额外收入
                startActivity(new Intent(this, AccountBookActivity.class));
                break;
            case R.id.tool_box_freight_btn:// 运费管理
                startActivity(new Intent(this, FreightDetailsActivity.class));
                break;
            case R.id.tool_box_locate_btn:// 客户定位
                startActivity(new Intent(this, LocateListActivity.class));
                break;
            case R.id.tool_box_new_traffic_rules_btn:// 新交规
                startActivity(new Intent(this, NewTrafficRulesActivity.class));
                break;
            case R.id.tool_box_petroleum_price_btn:// 石油信息
                startActivity(new Intent(this, PretroleumPriceActivity.class));
                break;
            case R.id.tool_box_road_assistance_btn:// 道路救援
                startActivity(new Intent(this, RoadAssistanceActivity.class));
                break;
            case R.id.tool_box_emergency_survival_btn:// 应急自救
                startActivity(new Intent(this, EmergencySurvivalActivity.class));
                break;
            case R.id.tool_box_repair_guide_btn:// 车辆维修
                startActivity(new Intent(this, RepairGuideActivity.class));
                break;
            case R.id.tool_box_insurance_knowledge_btn:// 保险知识
                startActivity(new Intent(this, InsuranceKnowledgeActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key event goes to the base class's quitApp, whose return value decides whether the
        // key counts as consumed; this screen adds no key handling of its own.
        return quitApp(keyCode, event, this);
    }
}
