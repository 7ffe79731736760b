/*
 * Shows the "More" tab: a list built from more_array plus a call-center button. Row 0 opens
 * FeedbackActivity, row 1 checks for an upgrade, and row 2 opens VoisInfoActivity. The upgrade
 * check sends the app's versionName to the "checkVersion" service. If the reply carries a download
 * URL, it opens UpgradeActivity with the reply. Otherwise it shows an "already the latest version"
 * toast. The call-center button opens a tel: URI for customerServiceNumber.
 */
package com.garlerel.zhwl.view.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.pelsatec.phone.model.UpgradeInfo;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.model.Parameter;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.consts.AppConstantsParameter;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.UpgradeActivity;
import com.garlerel.zhwl.view.more.FeedbackActivity;
import com.garlerel.zhwl.view.more.VoisInfoActivity;

/**
 * 更多
 */
public class MoreFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView moreList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.more, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views are found through the host activity in onStart, after this fragment's layout is in
        // place. The listener and adapter are set again each time the fragment starts.
        moreList = (ListView) getActivity().findViewById(R.id.moreList);
        moreList.setFastScrollEnabled(false);
        moreList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        moreList.setOnItemClickListener(this);
        initData();
    }

    private void initData() {

        getActivity().findViewById(R.id.callCenterBtn).setOnClickListener(this);

        String[] more = getResources().getStringArray(R.array.more_array);
        // Each row shows one entry of more_array, so the row order must match the cases in
        // onItemClick.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_self, more);
        moreList.setAdapter(arrayAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow more_array order. A position other than 0, 1 or 2 does nothing.
        switch (position) {
            case 0:
                //意见反馈
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case 1:
                //检查升级
                new CheckUpgradeAsynTask(getActivity(), "正在检查新版本...").execute();
                break;
            case 2:
                startActivity(new Intent(getActivity(), VoisInfoActivity.class));
                break;
        }
    }

    class CheckUpgradeAsynTask extends TmsAsyncTask<Void, String, UpgradeInfo> {

        public CheckUpgradeAsynTask(Context context, String info) {
            super(context, info, true);
        }

        @Override
        protected UpgradeInfo run(Void... params) throws Exception {
            SpringServicesImpl<UpgradeInfo> businessImpl = new SpringServicesImpl<UpgradeInfo>();
            // Sends the installed version as the appVersion parameter. The JSON reply is mapped
            // onto UpgradeInfo.
            Parameter parameter = new Parameter("appVersion", AppConstantsParameter.versionName);
            return businessImpl.HttpGetJsonForObject("checkVersion", UpgradeInfo.class, parameter);
        }

        @Override
        protected void post(UpgradeInfo upgradeInfo) {
            // A null reply and a reply with an empty download URL both count as up to date, so
            // both show the same toast.
            if ((upgradeInfo != null) && (StringUtil.isNotEmpty(upgradeInfo.getDownLoadUrl()))) {
                Intent intent = new Intent(getActivity(), UpgradeActivity.class);
                intent.putExtra(UpgradeActivity.upgradeInfo, upgradeInfo);
                startActivity(intent);
            } else {
                //已经是最新版本
                AppToast.showCenterShort("已经是最新版本！");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.callCenterBtn) {
            // ACTION_VIEW with a tel: URI opens the dialer with the number filled in. It does not
            // place the call.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + getString(R.string.customerServiceNumber)));
            startActivity(intent);
        }
    }

}
