/*
 * Lets the driver rate a shipment's shipper on three rating bars, add a text comment and submit
 * it. Each rating change sets a fourth, overall bar to the truncated average of the three, and
 * each text change updates the remaining-character label. The commit button runs validate, which
 * rejects any unrated bar and fills the shared ratingVo. CommitCommentTask then posts ratingVo to
 * the "shipmentRating" service; on true it marks the local shipment as commented, returns
 * RESULT_OK and closes.
 */
package com.garlerel.zhwl.view.shipment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pelsatec.phone.model.ShipmentRatingVo;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

public class ShipmentCommentActivity extends TmsBaseActivity implements
		View.OnClickListener, RatingBar.OnRatingBarChangeListener {
	private RatingBar descrptionRaBar;
	private RatingBar timelyRaBar;
	private RatingBar attitudeRaBar;
	private RatingBar complexRaBar;
	private EditText shipmentCommentContent;
	private TextView lastCountTv;
	/**
	 * Filled by validate just before CommitCommentTask is created, and read by that task's run.
	 */
	private ShipmentRatingVo ratingVo = new ShipmentRatingVo();
	/**
	 * Only used to compute the remaining count shown in lastCountTv.
	 */
	private final int commentMaxLength = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shipment_comment);
		super.onCreate(savedInstanceState);
		initUI();
	}

	private void initUI() {
		lastCountTv = findViewById(R.id.lastCountTv);
		shipmentCommentContent = findViewById(R.id.shipmentEvaluateContent);
		shipmentCommentContent.addTextChangedListener(new CustomeTextWatch());
		descrptionRaBar = findViewById(R.id.descrptionRaBar);
		timelyRaBar = findViewById(R.id.timelyRaBar);
		attitudeRaBar = findViewById(R.id.attitudeRaBar);
		descrptionRaBar.setOnRatingBarChangeListener(this);
		timelyRaBar.setOnRatingBarChangeListener(this);
		attitudeRaBar.setOnRatingBarChangeListener(this);
		// The overall bar gets no listener; its value comes only from onRatingChanged.
		complexRaBar = findViewById(R.id.complexRaBar);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commitBtn:
			// The task is started only when all three ratings are set and ratingVo has been
			// filled.
			if (validate()) {
				new CommitCommentTask(this, "正在提交评价，请耐心等待...").execute();
			}

			break;
		case R.id.rightButton:
			this.finish();
			break;

		default:
			break;
		}
	}

	class CustomeTextWatch implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// With 120 characters typed, the label reads 还可以输入380字.
			lastCountTv
					.setText("还可以输入" + (commentMaxLength - s.length()) + "字");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	class CommitCommentTask extends TmsAsyncTask<Void, Void, Boolean> {

		public CommitCommentTask(Context context, String progressMsg) {
			super(context, progressMsg);

		}

		@Override
		protected Boolean run(Void... params) throws Exception {
			
			SpringServicesImpl<Boolean> service = new SpringServicesImpl<Boolean>();
			// Sends ratingVo to the "shipmentRating" service and returns the service's boolean
			// answer.
			return service
					.HttpPostJsonForBoolean("shipmentRating", ratingVo);
		}

		@Override
		protected void post(Boolean outResult) {
			if (outResult) {
				// Marks the local record, found by the same "shipmentNumber" extra, as commented
				// by the driver.
				DaoFactory
						.getInstance()
						.getShipmentDao()
						.updateDriverCommentStatusByshipmentNo(
								getIntent()
										.getStringExtra("shipmentNumber"));

				AppToast.showCenterShort("评价成功!");
				// RESULT_OK is what ShipmentHistoryDetailsActivity checks before disabling its
				// comment button.
				setResult(RESULT_OK);
				finish();
			} else {
				AppToast.showCenterShort("评价失败，请稍后重试!");
			}
		}

	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Ignores which bar changed and recomputes from all three; the int cast truncates, so
		// ratings 5, 4 and 4 give 13 / 3 = 4.33 and an overall rating of 4.
		int complex = (int) ((attitudeRaBar.getRating()
				+ descrptionRaBar.getRating() + timelyRaBar.getRating()) / 3);
		complexRaBar.setRating(complex);
	}

	private boolean validate() {
		boolean isValid = false;
		// A rating of 0 means the bar has not been touched, so the toast names the missing item
		// and validation stops at the first one.
		if (descrptionRaBar.getRating() == 0) {
			AppToast.showCenterShort("请为发货人描述评分");
			return isValid;
		}
		if (timelyRaBar.getRating() == 0) {
			AppToast.showCenterShort("请为发货人装卸货速度评分");
			return isValid;
		}
		if (attitudeRaBar.getRating() == 0) {
			AppToast.showCenterShort("请为发货人服务态度评分");
			return isValid;
		}
		ratingVo.setComment(shipmentCommentContent.getEditableText().toString());
		// The casts drop fractions, so a half-star rating of 3.5 is sent as 3.
		ratingVo.setEva1((int) descrptionRaBar.getRating());
		ratingVo.setEva2((int) timelyRaBar.getRating());
		ratingVo.setEva3((int) attitudeRaBar.getRating());
		ratingVo.setShipmentNo(getIntent().getStringExtra("shipmentNumber"));
		isValid = true;
		return isValid;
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
