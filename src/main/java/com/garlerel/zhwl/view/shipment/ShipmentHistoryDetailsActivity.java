/*
 * Shows one finished shipment, read from the local database by the id in the intent: its route,
 * times, actual distance, computed driving time and, if present, the shipper's rating of the
 * driver. initData also runs MessageStatusHandlerTask with the push message id from the intent,
 * and closes the screen with a toast when no record is found. The comment button opens
 * ShipmentCommentActivity for a result; on RESULT_OK the button is disabled, and it is hidden when
 * the record already says the driver has commented.
 */
package com.garlerel.zhwl.view.shipment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garlerel.mobile.tools.DateUtil;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.model.Shipment;
import com.garlerel.zhwl.services.MessageStatusHandlerTask;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.Date;

public class ShipmentHistoryDetailsActivity extends TmsBaseActivity implements
        View.OnClickListener {
    private Shipment shipment;
    /**
     * Ties the ShipmentCommentActivity launch in onClick to the check in onActivityResult.
     */
    private final int CommentRequestCode = 69;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shipment_history_details);
        super.onCreate(savedInstanceState);
        // Must follow setContentView, because initUI looks up views from the layout.
        initData();
    }

    private void initUI() {

        // Hides the comment button when the stored record says the driver has already commented.
        if (shipment.isDriverComment()) {
            findViewById(R.id.commentBtn).setVisibility(View.GONE);
        }
        TextView shipmentNoTv = findViewById(R.id.shipmentNoTv);
        shipmentNoTv.setText("运单号：" + shipment.getShipmentNo());
        TextView shipmentProviderTv = findViewById(R.id.shipmentProviderTv);
        shipmentProviderTv.setText("【" + shipment.getProviderName() + "】");
        TextView shipmentInfoTv = findViewById(R.id.shipmentInfoTv);
        // Weight is appended after a slash only when present: goods "A" with weight "20" shows
        // A/20, with no weight just A.
        String shipmentWeight = StringUtil.isNotEmpty(shipment.getWeight()) ? "/"
                + shipment.getWeight()
                : "";
        shipmentInfoTv.setText(shipment.getGoodsName() + shipmentWeight);
        TextView sourceCityTv = findViewById(R.id.sourceCityTv);
        sourceCityTv.setText("起运地：" + shipment.getSourceCity());
        TextView destinationCityTv = findViewById(R.id.destinationCityTv);
        destinationCityTv.setText("卸货地：" + shipment.getDestinationCity());
        TextView createTimeTv = findViewById(R.id.createTimeTv);
        createTimeTv.setText("运单生成：" + shipment.getCreateTime());
        TextView leaveSourceCityTimeTv = findViewById(R.id.leaveSourceCityTimeTv);
        String leaveCityTime = shipment.getLeaveSourceCityTime();
        leaveSourceCityTimeTv.setText("离开起运城市："
                + (StringUtil.isNotEmpty(leaveCityTime) ? leaveCityTime : "未知"));
        TextView arriveDestinationCityTimeTv = findViewById(R.id.arriveDestinationCityTimeTv);
        String arriveCityTime = shipment.getArriveDesinationCityTime();
        arriveDestinationCityTimeTv
                .setText("达到卸货城市："
                        + (StringUtil.isNotEmpty(arriveCityTime) ? arriveCityTime
                        : "未知"));

        TextView unloadTimeTv = findViewById(R.id.unloadTimeTv);
        String unloadTime = StringUtil.isNotEmpty(shipment.getUnloadTime()) ? shipment
                .getUnloadTime()
                : "未知";

        unloadTimeTv.setText("卸货：" + unloadTime);

        TextView totalDistanceTv = findViewById(R.id.totalDistanceTv);
        // Non-empty distance is followed by the kilometer unit string; otherwise 未知 is shown.
        String distance = StringUtil.isNotEmpty(shipment.getDistance()) ? shipment
                .getDistance() + getString(R.string.unitKilometer) : "未知";
        totalDistanceTv.setText("实际行驶路程：" + distance);

        showTotalTime();
        showShipperComment();
    }

    private void showTotalTime() {
        String time = "未知";
        TextView totalTimeTv = findViewById(R.id.totalTimeTv);
        // Both times go through the same parser, and each result is null-checked before use.
        Date createDate = DateUtil.getDateByMinutesTimeStr(shipment
                .getCreateTime());
        if (StringUtil.isNotEmpty(shipment.getUnloadTime())) {
            Date unloadDate = DateUtil.getDateByMinutesTimeStr(shipment
                    .getUnloadTime());
            // The duration is shown only when both times parse and unloading is after creation;
            // otherwise the label keeps 未知.
            if (createDate != null && unloadDate != null
                    && unloadDate.after(createDate)) {
                long milliseconds = unloadDate.getTime()
                        - createDate.getTime();
                // Example: 95,400,000 ms gives 1 day, remainder 9,000,000 ms gives 2 hours, and
                // 1,800,000 ms left within the hour gives 30 minutes, shown as 1天2小时30分. Seconds
                // are dropped, and a zero day count is omitted while hours always appear, e.g.
                // 0小时45分.
                long days = milliseconds / (1000 * 60 * 60 * 24);
                long hours = (milliseconds % (1000 * 60 * 60 * 24))
                        / (1000 * 60 * 60);
                long minutes = (milliseconds % (1000 * 60 * 60))
                        / (1000 * 60);
                time = (days == 0 ? "" : days + "天") + hours + "小时" + minutes
                        + "分";

            }
        }
        totalTimeTv.setText("实际行驶时间：" + time);
    }

    private void showShipperComment() {
        // The shipper's rating section stays hidden unless an evaluation time is stored.
        if (StringUtil.isNotEmpty(shipment.getShipperEvaluateTime())) {
            findViewById(R.id.commentLlv).setVisibility(View.VISIBLE);
            RatingBar commentRaBar = findViewById(R.id.shipperRatingBar);
            commentRaBar.setRating(shipment.getShipperEvaluateLevel());
            TextView commentTimeTv = findViewById(R.id.shipperCommentTimeTv);
            commentTimeTv.setText(shipment.getShipperEvaluateTime());
            TextView commentContentTv = findViewById(R.id.shipperCommentTv);
            commentContentTv.setText(shipment.getShipperEvaluateContent());
        }

    }

    private void initData() {
        // A missing extra gives id 0, which is still looked up.
        int shipmentId = getIntent().getIntExtra("shipmentMessageId", 0);
        // push消息状态处理任务
        new MessageStatusHandlerTask(this, null)
                .execute(getIntent().getIntExtra("pushMessageId", 0));
        shipment = DaoFactory.getInstance().getShipmentDao()
                .queryShipmentById(shipmentId);
        // initUI runs only for a found record, so its field reads never see a null shipment.
        if (shipment != null) {
            initUI();
        } else {
            AppToast.showCenterShort("未查询到此运单");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commentBtn:
                // 运单评价
                Intent intent = new Intent(ShipmentHistoryDetailsActivity.this,
                        ShipmentCommentActivity.class);
                // ShipmentCommentActivity reads this "shipmentNumber" extra both to fill the
                // rating and to mark the local record.
                intent.putExtra("shipmentNumber", shipment.getShipmentNo());
                ShipmentHistoryDetailsActivity.this.startActivityForResult(intent,
                        CommentRequestCode);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only disables the button for this screen; on later openings initUI hides it when the
        // record reports isDriverComment.
        if (requestCode == CommentRequestCode && resultCode == RESULT_OK) {
            // 评价成功，将btn设置为不可用
            findViewById(R.id.commentBtn).setEnabled(false);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

}
