/*
 * Lists six fixed roadside-assistance services, each with a name, description and phone number.
 * Tapping a row opens or closes its details panel, and at most one row is open at a time.
 * showDetailsPosition is shared between onItemClick and getView, and notifyDataSetChanged redraws
 * the rows. Tapping the number opens the dialer with it filled in through a tel: URI.
 */
package com.garlerel.zhwl.view.toolbox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.zhwl.R;
import com.garlerel.zhwl.model.RoadAssistanceInfo;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class RoadAssistanceActivity extends TmsBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Filled once in initUI, before the adapter is attached.
	 */
	private List<RoadAssistanceInfo> infoList = new ArrayList<RoadAssistanceInfo>();
	private RoadAssistanceAdapter adapter;

	private ListView roadAssistanceLv;

	/**
	 * INVALID_POSITION means no row is open.
	 */
	private int showDetailsPosition = AdapterView.INVALID_POSITION;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_road_assistance);
		super.onCreate(savedInstanceState);
		initUI();
	}

	private void initUI() {
		infoList.add(new RoadAssistanceInfo("大陆汽车俱乐部救援中心", "中国第一家汽车俱乐部，提供24小时救援", "400-818-1010"));
		infoList.add(new RoadAssistanceInfo("易车会救援", "全国汽车救援服务网络，24小时提供服务", "400-889-8898"));
		infoList.add(new RoadAssistanceInfo("米其林随你行道路救援", "针对\"随你行\"会员，提供24小时服务", "400-889-0088"));
		infoList.add(new RoadAssistanceInfo("中石化救援", "针对记名加油卡用户，24小时提供救援", "95105988"));
		infoList.add(new RoadAssistanceInfo("中联车盟全国道路救援", "全国领先的汽车道路救援网服务商", "400-810-8208"));
		infoList.add(new RoadAssistanceInfo("太平洋保险", "针对车险用户，24小时提供救援", "95500"));

		roadAssistanceLv = findViewById(R.id.roadAssistanceLv);

		adapter = new RoadAssistanceAdapter();
		roadAssistanceLv.setAdapter(adapter);

		roadAssistanceLv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping row 2 opens it; tapping 2 again closes it; tapping 4 while 2 is open moves the
		// open row to 4.
		showDetailsPosition = showDetailsPosition == position ? AdapterView.INVALID_POSITION : position;
		adapter.notifyDataSetChanged();
	}

	class RoadAssistanceAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return infoList == null ? 0 : infoList.size();
		}

		@Override
		public Object getItem(int position) {
			return infoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RoadAssistanceInfo info = infoList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(RoadAssistanceActivity.this).inflate(R.layout.item_road_assistance,
						null);
				// The listener is set once per inflated row and survives recycling. onClick reads
				// the number from the view's current text, so it always uses the row's present
				// data.
				convertView.findViewById(R.id.roadAssistanceNumberTv).setOnClickListener(this);
			}

			((TextView) convertView.findViewById(R.id.roadAssistanceNameTv)).setText(info.getName());
			((TextView) convertView.findViewById(R.id.roadAssistanceDescriptionTv)).setText(info.getDescription());
			((TextView) convertView.findViewById(R.id.roadAssistanceNumberTv)).setText(info.getPhoneNumber());

			// Recycled rows must be reset in both directions, or a stale open panel would appear
			// on another row.
			if (showDetailsPosition == position) {
				convertView.findViewById(R.id.roadAssistanceDetailsLlv).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.roadAssistanceDetailsLlv).setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			String phoneNumber = ((TextView) v).getText().toString();
			// ACTION_VIEW with a tel: URI opens the dialer with the number and does not place the
			// call.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phoneNumber)));
		}

	}

	@Override
    protected void onResume() {
        super.onResume();
        // TCAgent page tracking: this onResume call is paired with the onPause call below.
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

}
