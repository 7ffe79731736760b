/*
 * Shows one stored goods message with its cargo, route, pickup date and provider, and lets the
 * driver express interest, decline, mute goods messages, delete the message or phone the provider.
 * initData loads the Goods row named by the launching intent and drives initUI and resetReplyView.
 * The reply, decline and mute actions run background tasks that call the server and, on success,
 * write an operate-result string into the goods table and call initData again to redraw.
 * Confirmation dialogs route their buttons through the listener fields below, and leaving the
 * screen by any path returns to MainTabActivity.
 */
package com.garlerel.zhwl.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.pelsatec.phone.enums.MessageType;
import cn.pelsatec.phone.model.DriverAndVehicleVo;
import cn.pelsatec.phone.model.message.PhoneMessage;
import cn.pelsatec.phone.model.message.TextMessageVo;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.model.Parameter;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.DateUtil;
import com.garlerel.mobile.tools.JsonUtil;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.consts.UserConst;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.model.Goods;
import com.garlerel.zhwl.services.MessageStatusHandlerTask;
import com.garlerel.zhwl.tools.AlertDialogDisplayer;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.main.MainTabActivity;
import com.tendcloud.tenddata.TCAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GoodsDetailActivity extends TmsBaseActivity implements
        View.OnClickListener {

    /**
     * Row loaded by initData and replaced on every reload; the tasks, listeners and view code all
     * read it, so they assume a successful load has already happened.
     */
    private Goods goods;

    /**
     * 回复业务消息异步任务，可以根据status来判断有意向或者没兴趣
     *
     */
    class ReplyGoodsMessage extends TmsAsyncTask<Integer, Void, Boolean> {
        /**
         * The loading hint is handed to TmsAsyncTask, which uses it while the request runs.
         */
        public ReplyGoodsMessage(Context context, String loadingHint) {
            super(context, loadingHint);
        }

        /**
         * Set in run and read in post, so post knows which choice was sent: 0 for interest, any
         * other value for the decline branch.
         */
        private Integer status;

        @Override
        protected Boolean run(Integer... params) throws Exception {
            status = params[0];
            SpringServicesImpl<Boolean> services = new SpringServicesImpl<Boolean>();

            Parameter messageIdParam = new Parameter("systmemessageId",
                    String.valueOf(goods.getSystemMessageId()));

            // The caller's status value is sent as-is: agreeBtn passes 0 and the decline dialog
            // passes 1.
            Parameter statusParam = new Parameter("status", String.valueOf(params[0]));

            // The message id and status travel as request parameters, and the server's boolean
            // answer decides which branch post takes.
            return services.HttpGetJsonForBoolean("replyGoodsMsg", messageIdParam, statusParam);
        }

        @Override
        protected void post(Boolean outResult) {
            // Local state changes only after the server accepts the reply; on failure the row
            // stays unchanged and only a toast is shown.
            if (outResult) {
                // The two result strings written here are the same literals that resetReplyView
                // compares against, so both must be changed together.
                if (status == 0) {// 有意向
                    DaoFactory.getInstance().getGoodsDao()
                            .updateOperateResult(goods.getId(), "\u6709\u610f\u5411");
                } else {
                    DaoFactory.getInstance().getGoodsDao()
                            .updateOperateResult(goods.getId(), "\u6ca1\u5174\u8da3");
                }
                // Reloading from the database makes resetReplyView hide the operate buttons now
                // that a result is stored.
                initData();
            } else {
                AppToast.showCenter("\u64cd\u4f5c\u5931\u8d25", false);
            }
        }
    }

    /**
     * 设置免打扰异步任务
     */
    class SetNoTroubleTask extends TmsAsyncTask<Void, Void, Boolean> {

        public SetNoTroubleTask(Context context, String loadingHint) {
            super(context, loadingHint);

        }

        @Override
        protected Boolean run(Void... params) throws Exception {
            SpringServicesImpl<Boolean> services = new SpringServicesImpl<Boolean>();
            // Assumes UserConst already holds a driver-and-vehicle object; its vehicle id
            // identifies whose goods messages are muted.
            Parameter vehicleIdParam = new Parameter("vehicleId", String.valueOf(UserConst
                    .getDriverAndVehicle().getVehicleId()));

            // Fixed length value of 3 sent with every mute request.
            Parameter lengthParam = new Parameter("length", String.valueOf(3));

            Parameter messageIdParam = new Parameter("systmemessageId", String.valueOf(goods.getSystemMessageId()));
            // The message id, vehicle id and length are sent together as request parameters.
            return services.HttpGetJsonForBoolean("noTroubleGoodsMsg", messageIdParam,vehicleIdParam, lengthParam);
        }

        @Override
        protected void post(Boolean outResult) {
            // On success a local notice is saved first, then the third result string is stored,
            // which resetReplyView shows through its catch-all branch.
            if (outResult) {
                notifyNoTroubleSuccess();
                DaoFactory.getInstance().getGoodsDao()
                        .updateOperateResult(goods.getId(), "\u514d\u6253\u6270");
                // The shared driver-and-vehicle object is read, flagged as muted and written back
                // through UserConst, so other screens reading it see the muted state.
                DriverAndVehicleVo driverAndVehicleVo = UserConst
                        .getDriverAndVehicle();
                driverAndVehicleVo.setNoTrouble(true);
                UserConst.setDriverAndVehicle(driverAndVehicleVo);// 设置免打扰标志

                initData();
            } else {
                AppToast.showCenter("\u64cd\u4f5c\u5931\u8d25", false);
            }
        }

    }

    /**
     * Holds the most recently started reply task; each tap overwrites it with a new task.
     */
    private ReplyGoodsMessage reply;

    /**
     * 业务消息删除的点击事件
     */
    private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The same listener serves both dialog buttons, and only confirmBtn acts; any other
            // id, such as cancel, just closes the dialog.
            switch (v.getId()) {
                case R.id.confirmBtn:
                    // Deletes the message by system id and goods id in one DAO call, and leaves
                    // the screen only when that call reports success.
                    if (DaoFactory.getInstance().getMessageDao()
                            .deleteGoodsMessageBySystemId(
                                    goods.getSystemMessageId(), goods.getId())) {
                        AppToast.showCenter("\u8be5\u4e1a\u52a1\u6d88\u606f\u5df2\u5220\u9664", false);
                        finish();
                    } else {
                        AppToast.showCenter("\u5220\u9664\u5931\u8d25", false);
                    }
                    break;

                default:
                    break;
            }
            // Runs for both buttons and after finish() too, so the dialog is always dismissed.
            AlertDialogDisplayer.userDefinedCloseAlterDialog();
        }
    };

    /**
     * 业务消息拒绝接收的点击事件
     */
    private View.OnClickListener rejectOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirmBtn:
                    // Status 1 takes the decline branch in ReplyGoodsMessage.post.
                    reply = new ReplyGoodsMessage(GoodsDetailActivity.this,
                            "\u6b63\u5728\u64cd\u4f5c\uff0c\u8bf7\u7a0d\u540e...");
                    reply.execute(1);
                    break;

                default:
                    break;
            }
            AlertDialogDisplayer.userDefinedCloseAlterDialog();
        }
    };

    /**
     * 设置免打扰确认框的点击事件
     */
    private View.OnClickListener troubleOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirmBtn:
                    // A new task is built on each confirm because an AsyncTask instance can run
                    // only once.
                    new SetNoTroubleTask(GoodsDetailActivity.this, "\u6b63\u5728\u64cd\u4f5c\uff0c\u8bf7\u7a0d\u540e...").execute();

                    break;

                default:
                    break;
            }
            AlertDialogDisplayer.userDefinedCloseAlterDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, and initData then fills it.
        setContentView(R.layout.activity_goods_details);
        super.onCreate(savedInstanceState);

        initData();
    }

    /**
     * Fills every text field from the goods row; it runs on each reload, so click listeners are
     * attached again each time.
     */
    private void initUI() {
        findViewById(R.id.callPelsatecCenter).setOnClickListener(this);
        findViewById(R.id.callProviderTv).setOnClickListener(this);

        TextView goodsInfoTv = findViewById(R.id.goodsInfoTv);
        TextView sourceCityTv = findViewById(R.id.sourceCityTv);
        TextView destinationCityTv = findViewById(R.id.destinationCityTv);
        TextView distanceTv = findViewById(R.id.distanceTv);
        TextView goodsSourceTimeTv = findViewById(R.id.goodsSourceTimeTv);
        TextView goodsRemarkTv = findViewById(R.id.goodsRemarkTv);
        TextView goodsProviderTv = findViewById(R.id.goodsProviderTv);
        TextView receiveTimeTv = findViewById(R.id.receiveTimeTv);
        // The provider name sits between fixed text, so a null name would show up literally in the
        // string.
        goodsProviderTv.setText("\u8d27\u4e3b\u3010" + goods.getProviderName() + "\u3011 \u53d1\u6765\u4e1a\u52a1\u7533\u8bf7");
        receiveTimeTv.setText(goods.getOperateTime());

        // 货物信息
        String weight = "", volume = "";

        // Empty or null weight and volume become "" so the format string never receives null.
        if (StringUtil.isNotEmpty(goods.getWeight())) {
            weight = goods.getWeight();
        }

        if (StringUtil.isNotEmpty(goods.getVolume())) {
            volume = goods.getVolume();
        }

        // The shipment_details_Info resource takes type, weight and volume in that order.
        String shipmentInfo = String.format(getString(R.string.shipment_details_Info), goods.getType(),
                            weight, volume);

        goodsInfoTv.setText("\u8d27\u7269\u4fe1\u606f\uff1a " + shipmentInfo);

        // 始运地和目的地地址
        sourceCityTv.setText("\u8d77\u8fd0\u5730\uff1a " + goods.getSourceCity());
        destinationCityTv.setText("\u5378\u8d27\u5730\uff1a " + goods.getDestinationCity());

        // A distance is shown with the kilometre unit appended; an empty distance shows fixed
        // placeholder text instead.
        distanceTv.setText("\u76f8\u8ddd\u7ea6\uff1a "
                + (StringUtil.isNotEmpty(goods.getDistance()) ? goods
                .getDistance() + getString(R.string.unitKilometer)
                : "\u672a\u77e5"));

        // 日期
        goodsSourceTimeTv.setText("\u8d77\u8fd0\u65f6\u95f4 \uff1a " + goods.getSourceTime()
                + getLastDay());
        // 备注

        goodsRemarkTv.setText(goods.getNote());

    }

    /**
     * Builds the relative-day suffix shown after the pickup time from DateUtil.diffDate's day
     * count: 1 and 2 get their own words, 0 gives "", and larger counts are written out, so 5
     * yields " (5" plus the future suffix.
     */
    private String getLastDay() {
        String strDay = "";
        Date sourceDate = DateUtil.convertStringToDate(goods.getSourceTime());
        long longDay = DateUtil.diffDate(sourceDate);
        if (longDay > 0) {
            if (longDay == 1)
                strDay = " (\u660e\u5929)";
            else if (longDay == 2)
                strDay = " (\u540e\u5929)";
            else
                strDay = " (" + longDay + "\u5929\u540e)";
        } else if(longDay < 0){
            // Past dates mirror the future case; -5 is negated and printed as 5 with the past
            // suffix.
            if (longDay == -1)
                strDay = " (\u6628\u5929)";
            else if (longDay == -2)
                strDay = " (\u524d\u5929)";
            else
                strDay = " (" + (-longDay) + "\u5929\u524d)";
        }
        // An empty string is returned when the difference is 0, so nothing is appended for the
        // same day.
        return strDay;
    }

    /**
     * 根据goodsMessageId查询到业务详情后，为页面初始化数据
     */
    private void initData() {
        // Missing extra defaults to 0, which takes the same exit as a goods id not found in the
        // database.
        int goodsMessageId = getIntent().getIntExtra("goodsMessageId", 0);
        if (goodsMessageId != 0) {
            goods = DaoFactory.getInstance().getGoodsDao()
                    .queryGoodsById(goodsMessageId);
            // On success the message-status task runs for this message's system id before the
            // views are filled.
            if (goods != null) {
                // 处理该条消息的状态
                new MessageStatusHandlerTask(this, null).execute(goods
                        .getSystemMessageId());
                initUI();
                resetReplyView();
                return;// 如果查询到业务详情，那么就无需执行下面的跳转操作了。
            }
        }

        // 查询不到业务详情，那么直接跳回首页，并提示
        AppToast.showCenter("\u672a\u67e5\u8be2\u5230\u6b64\u4e1a\u52a1\u8be6\u60c5,\u8fd4\u56de\u4e3b\u9875\u3002", false);
        // When nothing is found, the toast is shown and the screen returns to the main page
        // instead of showing empty fields.
        leftBtnClick();
        return;

    }

    /**
     * 进入详情页面之后，根据goods数据判断应该显示哪种提示信息
     */
    private void resetReplyView() {
        // Empty result means the message has not been answered, so the operate buttons from the
        // layout stay as they are.
        final String operateRsult = goods.getOperateResult();
        // Any stored result swaps the operate buttons for the reply-status panel.
        if (StringUtil.isNotEmpty(operateRsult)) {// 被回复过
            findViewById(R.id.goodsOperateLv).setVisibility(View.GONE);
            findViewById(R.id.replyGoodsLv).setVisibility(View.VISIBLE);
            TextView replyStatusTv = findViewById(R.id.replyStatusTv);
            if ("\u6709\u610f\u5411".equals(operateRsult)) {
                TextView replyTimeTv = findViewById(R.id.replyTimeTv);
                replyTimeTv.setText(goods.getOperateResultTime());
                findViewById(R.id.callProviderTipsLv).setVisibility(View.VISIBLE);
                replyStatusTv
                        .setBackgroundResource(R.drawable.flag_blue);
                replyStatusTv.setText("\u6709\u610f\u5411");
            } else if ("\u6ca1\u5174\u8da3".equals(operateRsult)) {
                replyStatusTv.setBackgroundResource(R.drawable.flag_red);
                replyStatusTv.setText("\u6ca1\u5174\u8da3");
                findViewById(R.id.callProviderTv).setVisibility(View.GONE);
                findViewById(R.id.callProviderTipsLv).setVisibility(View.GONE);
            } else {
                // Any result other than the first two strings lands here, including the mute
                // result written by SetNoTroubleTask.
                replyStatusTv
                        .setBackgroundResource(R.drawable.flag_gray);
                replyStatusTv.setText("\u514d\u6253\u6270");
                findViewById(R.id.callProviderTv).setVisibility(View.GONE);
                findViewById(R.id.callProviderTipsLv).setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Delete and decline go through a confirmation dialog, while agreeBtn sends its reply
            // at once.
            case R.id.deleteBtn:
                AlertDialogDisplayer.userDefinedShowDialogWithCustomClicker(
                        GoodsDetailActivity.this, null, "\u5220\u9664\u6b64\u6761\u4e1a\u52a1\u6d88\u606f\uff1f", "\u5220\u9664", "\u53d6\u6d88",
                        deleteOnClickListener, deleteOnClickListener, true);
                break;
            case R.id.agreeBtn: // 有意向
                // Status 0 marks interest, as tested in ReplyGoodsMessage.post.
                reply = new ReplyGoodsMessage(this, "\u6b63\u5728\u64cd\u4f5c\uff0c\u8bf7\u7a0d\u540e...");
                reply.execute(0);
                break;
            case R.id.unAgreeBtn: // 没兴趣
                AlertDialogDisplayer
                        .userDefinedShowDialogWithCustomClicker(
                                GoodsDetailActivity.this,
                                null,
                                "\u662f\u5426\u5bf9\u6b64\u6761\u4e1a\u52a1\u6d88\u606f\u6ca1\u5174\u8da3\uff1f",
                                "\u786e\u5b9a", "\u53d6\u6d88",
                                rejectOnClickListener, rejectOnClickListener, true);
                break;
            case R.id.noTroubleBtn:// 免打扰

                // Warning text shown in the mute confirmation dialog before the request is sent.
                String info = "\u8bbe\u7f6e\u514d\u6253\u6270\u540e\uff0c\u4f60\u4e09\u4e2a\u5c0f\u65f6\u5185\u65e0\u6cd5\u63a5\u6536\u5230\u8d27\u6e90\u4fe1\u606f\uff0c\u662f\u5426\u7ee7\u7eed\uff1f";


                AlertDialogDisplayer
                        .userDefinedShowDialogWithCustomClicker(
                                GoodsDetailActivity.this,
                                null, info,
                                "\u7ee7\u7eed", "\u53d6\u6d88",
                                troubleOnClickListener,
                                troubleOnClickListener, true);
                break;
            // Both this id and callPelsatecCenter were given this listener in initUI; the other
            // buttons are presumably wired by the layout.
            case R.id.callProviderTv:// 呼叫货主
                callProvider();
                break;
            // The service-centre action is delegated to the base class's right-button handler.
            case R.id.callPelsatecCenter:// 客服中心
                rightBtnClick();
                break;

            default:
                break;
        }
    }

    //拨打货主的电话
    private void callProvider() {
        // With a "tel:" URI, ACTION_VIEW opens the dialer rather than placing the call.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("tel:" + goods.getProviderNumber()));
        startActivity(intent);
    }

    /**
     * 设置了免打扰后，在消息中心通知免打扰，免打扰期间不再接收消息
     */
    private void notifyNoTroubleSuccess() {
        // Saves a local text message to the message store so the mute notice appears among the
        // other messages; the same text goes into the JSON content and the info field.
        TextMessageVo textMessageVo = new TextMessageVo();
        textMessageVo
                .setContent("\u60a8\u5df2\u7ecf\u8bbe\u7f6e\u514d\u6253\u6270\u72b6\u6001\u6210\u529f\uff0c\u5728\u540e\u7eed\u7684\u4e09\u4e2a\u5c0f\u65f6\u5185\u4e0d\u518d\u63a5\u6536\u8d27\u6e90\u6d88\u606f\uff0c\u5982\u679c\u8981\u53d6\u6d88\u514d\u6253\u6270\u72b6\u6001\uff0c\u53ef\u91cd\u65b0\u53d1\u5e03\u8fd0\u529b\u3002");
        PhoneMessage message = new PhoneMessage();
        message.setContent(JsonUtil.beanToJson(textMessageVo));// 设置消息内容
        // 设置消息发出的时间
        try {
            // The current time string is parsed back into a Date with this pattern, so
            // DateUtil.getCurrentDateTimeStr must produce "yyyy-MM-dd HH:mm:ss".
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            // If parsing fails, the operate time stays unset and the message is still saved.
            Date date = sdf.parse(DateUtil.getCurrentDateTimeStr());
            message.setOperateTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        message.setInfo("\u60a8\u5df2\u7ecf\u8bbe\u7f6e\u514d\u6253\u6270\u72b6\u6001\u6210\u529f\uff0c\u5728\u540e\u7eed\u7684\u4e09\u4e2a\u5c0f\u65f6\u5185\u4e0d\u518d\u63a5\u6536\u8d27\u6e90\u6d88\u606f\uff0c\u5982\u679c\u8981\u53d6\u6d88\u514d\u6253\u6270\u72b6\u6001\uff0c\u53ef\u91cd\u65b0\u53d1\u5e03\u8fd0\u529b\u3002");
        message.setMessageType(MessageType.text.getFlag());// 设置消息类型为文本消息
        message.setSystemMessageId(-2);// 本地生成的消息，将系统消息主键设置为-2
        message.setOtherId(1);
        message.setOperateType(1);
        // Saved even when the operate time could not be set, since the catch block does not
        // return.
        DaoFactory.getInstance().getMessageDao().saveMessage(message);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and sent to the main page instead of popping the activity stack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leftBtnClick();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void leftBtnClick() {
        backToMainPage();
    }

    private void backToMainPage() {
        // Always opens MainTabActivity and finishes this screen, whatever screen launched it.
        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
        finish();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are reported to the TCAgent analytics SDK in step with the activity
        // lifecycle.
        TCAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

}
