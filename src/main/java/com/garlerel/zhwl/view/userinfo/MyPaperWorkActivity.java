/*
 * Shows the driver's four document photos (ID card, driver's licence, permit, driving licence) as
 * pages of a ViewPager kept in step with a row of radio buttons, and lets the user open, upload or
 * delete the photo on the page in view. Each page is built once in initView, either from a locally
 * stored image or, failing that, from a URL on the shared DriverAndVehicleVo that GetImageTask
 * downloads. Radio taps and page swipes both go through resetRadioButton, which moves the page,
 * the radio selection and the currentType flag together, and upload and delete act on that flag.
 * An upload returns through onActivityResult, which reloads the picture from local storage. A
 * delete asks the server first and clears the local copy and URL only when the server reports
 * success.
 */
package com.garlerel.zhwl.view.userinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.pelsatec.phone.enums.PictureType;
import cn.pelsatec.phone.model.DriverAndVehicleVo;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.http.HttpRequestUtils;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.EnvironmentImage;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.consts.UserConst;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的证件
 *
 */
public class MyPaperWorkActivity extends TmsBaseActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Its current item is the page index that the delete button, onActivityResult and
     * DeleteImageTask.post all act on.
     */
    private ViewPager myPaperViewPager;
    /**
     * Filled once by initView and never rebuilt; MyPagerAdapter attaches and detaches these same
     * View objects instead of inflating new ones.
     */
    private List<View> viewsList;
    /**
     * The order of these buttons is the page order in viewsList and the index order in
     * setCurrentType(int). Index 0 is the ID card, 1 the driver's licence, 2 the permit and 3 the
     * driving licence. Changing one order means changing all three.
     */
    private final Integer[] buttonIds = {R.id.myPaperWorkIdLicense_radioBtn, R.id.myPaperWorkDriversLicense_radioBtn,
            R.id.myPaperWorkPermitLicense_radioBtn, R.id.myPaperWorkDrivingLicense_radioBtn};
    /**
     * Starts as the ID card flag because page 0 and radio index 0 are the ID card; setCurrentType
     * keeps it in step after that. It is sent both to the upload screen and with the delete
     * request.
     */
    private String currentType = PictureType.driverNumber.getFlag();
    /**
     * Used only to recognise the upload screen's result in onActivityResult.
     */
    private final int requestCodeUploadLincense = 0x45;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_paperwork);
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void initUI() {
        myPaperViewPager = findViewById(R.id.myPaperViewPager);
        // initView must run before the adapter is set, because MyPagerAdapter.getCount reads
        // viewsList, which is still null until initView fills it.
        initView();
        // Swipes then reach onPageSelected, which moves the radio selection and currentType to
        // match the page.
        myPaperViewPager.setOnPageChangeListener(this);
        myPaperViewPager.setAdapter(new MyPagerAdapter());
        // Radio listeners are attached last, once the pager exists, because onCheckedChanged leads
        // to resetRadioButton, which calls myPaperViewPager.
        initRadios();
    }

    private void initRadios() {
        for (int i = 0; i < buttonIds.length; i++) {
            ((RadioButton) findViewById(buttonIds[i])).setOnCheckedChangeListener(this);
        }
    }

    /**
     * All four pages follow one pattern on the same layout. The prompt starts visible and the
     * image hidden. A picture already stored locally is shown at once. Otherwise, if the driver
     * record has a URL, GetImageTask downloads the picture and swaps the image in when it arrives.
     * With neither, the page keeps its no-document prompt.
     */
    private void initView() {
        // The shared record whose URLs are read here; deleteLincenseImage later clears them on the
        // same record.
        DriverAndVehicleVo driverAndVehicle = UserConst.getDriverAndVehicle();
        viewsList = new ArrayList<View>();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View permitView = layoutInflater.inflate(R.layout.page_my_paperwork_photo, null);
        ImageView permitIv = permitView.findViewById(R.id.page_myPaperWodkLincenseIv);
        // Taps reach onClick, which opens the file whose path is stored in this view's tag.
        permitIv.setOnClickListener(this);
        View permitTips = permitView.findViewById(R.id.page_myPaperworkTips);
        ((TextView) permitTips.findViewById(R.id.page_myPaperWodkNoLicensePrompt))
                .setText(R.string.myPaperWorkNoPermitLicense);
        permitTips.setVisibility(View.VISIBLE);
        permitIv.setVisibility(View.GONE);
        if (EnvironmentImage.permitLicenseImageIsExist()) {
            if (permitIv.getDrawable() == null) {
                Bitmap licenseBitmap = EnvironmentImage.getPermitLicenseBitmap();
                permitIv.setImageBitmap(licenseBitmap);
                // The tag holds the local path that onClick opens in an external viewer; only this
                // local-file branch sets a tag.
                permitIv.setTag(EnvironmentImage.getPermitLicensePath());
                permitTips.setVisibility(View.GONE);
                permitIv.setVisibility(View.VISIBLE);
            }
        } else if (StringUtil.isNotEmpty(driverAndVehicle.getPermitNoUrl())) {
            // The URL is passed as params[0] and the permit's local path as params[1], the order
            // GetImageTask.run expects.
            new GetImageTask(this, null, permitIv, permitTips).execute(driverAndVehicle.getPermitNoUrl(),
                    EnvironmentImage.getPermitLicensePath());
        }

        View idView = layoutInflater.inflate(R.layout.page_my_paperwork_photo, null);
        ImageView idLincenseIv = idView.findViewById(R.id.page_myPaperWodkLincenseIv);
        idLincenseIv.setOnClickListener(this);
        View idLincenseTips = idView.findViewById(R.id.page_myPaperworkTips);
        ((TextView) idLincenseTips.findViewById(R.id.page_myPaperWodkNoLicensePrompt))
                .setText(R.string.myPaperWorkNoIdLicense);
        idLincenseTips.setVisibility(View.VISIBLE);
        idLincenseIv.setVisibility(View.GONE);
        if (EnvironmentImage.idImageIsExist()) {
            if (idLincenseIv.getDrawable() == null) {
                Bitmap licenseBitmap = EnvironmentImage.getIdBitmap();
                idLincenseIv.setImageBitmap(licenseBitmap);
                idLincenseIv.setTag(EnvironmentImage.getIdPath());
                idLincenseTips.setVisibility(View.GONE);
                idLincenseIv.setVisibility(View.VISIBLE);
            }
        } else if (StringUtil.isNotEmpty(driverAndVehicle.getDriverIdNumberUrl())) {
            // Same as the permit page, but with the ID card URL and local path.
            new GetImageTask(this, null, idLincenseIv, idLincenseTips).execute(driverAndVehicle.getDriverIdNumberUrl(),
                    EnvironmentImage.getIdPath());
        }

        View driverView = layoutInflater.inflate(R.layout.page_my_paperwork_photo, null);
        ImageView driverLincenseIv = driverView.findViewById(R.id.page_myPaperWodkLincenseIv);
        driverLincenseIv.setOnClickListener(this);
        View driverLincenseTips = driverView.findViewById(R.id.page_myPaperworkTips);
        ((TextView) driverLincenseTips.findViewById(R.id.page_myPaperWodkNoLicensePrompt))
                .setText(R.string.myPaperWorkNoDriversLicense);
        driverLincenseTips.setVisibility(View.VISIBLE);
        driverLincenseIv.setVisibility(View.GONE);
        if (EnvironmentImage.driverLicenseImageIsExist()) {
            if (driverLincenseIv.getDrawable() == null) {
                Bitmap licenseBitmap = EnvironmentImage.getDriverLicenseBitmap();
                driverLincenseIv.setImageBitmap(licenseBitmap);
                driverLincenseIv.setTag(EnvironmentImage.getDriverLicensePath());
                driverLincenseTips.setVisibility(View.GONE);
                driverLincenseIv.setVisibility(View.VISIBLE);
            }
        } else if (StringUtil.isNotEmpty(driverAndVehicle.getLicenseNumberUrl())) {
            // Same pattern with the driver's licence URL and local path.
            new GetImageTask(this, null, driverLincenseIv, driverLincenseTips).execute(
                    driverAndVehicle.getLicenseNumberUrl(), EnvironmentImage.getDriverLicensePath());
        }
        View drivingView = layoutInflater.inflate(R.layout.page_my_paperwork_photo, null);
        ImageView drivingLicenseIv = drivingView.findViewById(R.id.page_myPaperWodkLincenseIv);
        drivingLicenseIv.setOnClickListener(this);
        View drivingLicenseTips = drivingView.findViewById(R.id.page_myPaperworkTips);
        ((TextView) drivingLicenseTips.findViewById(R.id.page_myPaperWodkNoLicensePrompt))
                .setText(R.string.myPaperWorkNoDrivingLicense);
        drivingLicenseTips.setVisibility(View.VISIBLE);
        drivingLicenseIv.setVisibility(View.GONE);
        if (EnvironmentImage.drivingLicenseImageIsExist()) {
            if (drivingLicenseIv.getDrawable() == null) {
                Bitmap licenseBitmap = EnvironmentImage.getDrivingLicenseBitmap();
                drivingLicenseIv.setImageBitmap(licenseBitmap);
                drivingLicenseIv.setTag(EnvironmentImage.getDrivingLicensePath());
                drivingLicenseTips.setVisibility(View.GONE);
                drivingLicenseIv.setVisibility(View.VISIBLE);
            }
        } else if (StringUtil.isNotEmpty(driverAndVehicle.getDrivingNoUrl())) {
            // Same pattern with the driving licence URL and local path.
            new GetImageTask(this, null, drivingLicenseIv, drivingLicenseTips).execute(driverAndVehicle.getDrivingNoUrl(),
                    EnvironmentImage.getDrivingLicensePath());
        }

        // The add order here is what fixes the page index of each document. It must match
        // buttonIds and setCurrentType(int), not the order the pages are built above.
        viewsList.add(idView);
        viewsList.add(driverView);
        viewsList.add(permitView);
        viewsList.add(drivingView);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking also fires this listener, so only the newly checked button is handled; the
        // setChecked(false) calls in resetRadioButton have no effect here.
        if (isChecked) {
            List<Integer> buttonList = Arrays.asList(buttonIds);
            // Arrays.asList over the Integer[] lets indexOf match the boxed view id; for example,
            // a tap on the permit radio gives index 2.
            resetRadioButton(buttonList.indexOf(buttonView.getId()));
        }
    }

    /**
     * Makes index the one selected position: it unchecks every other radio, moves the pager there
     * and sets currentType. An index outside 0 to 3, such as -1 from indexOf, matches no i, so
     * every radio is unchecked and the page and type stay as they were.
     */
    private void resetRadioButton(int index) {
        for (int i = 0; i < buttonIds.length; i++) {
            if (i != index) {
                ((RadioButton) findViewById(buttonIds[i])).setChecked(false);
            } else {
                // When the page actually changes, the pager reports it to onPageSelected, which
                // re-enters this method with the same index; that nested pass finds the state
                // already set.
                myPaperViewPager.setCurrentItem(i);
                setCurrentType(i);
                ((RadioButton) findViewById(buttonIds[i])).setChecked(true);
            }
        }
    }
    /**
     * Maps a page index to its PictureType flag, in the same order as buttonIds and viewsList; for
     * example, 3 gives vehicleLicense, which getLincenseImage and deleteLincenseImage pair with
     * the driving licence files. Any other value leaves currentType unchanged.
     */
    private void setCurrentType(int item) {
        switch (item) {
            case 0:{
                currentType=PictureType.driverNumber.getFlag();
                break;
            }
            case 1:{
                currentType=PictureType.driverLicense.getFlag();
                break;
            }
            case 2:{
                currentType=PictureType.license.getFlag();
                break;
            }
            case 3:{
                currentType=PictureType.vehicleLicense.getFlag();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myPaperWorkAddBtn:{
                Intent intent = new Intent(MyPaperWorkActivity.this, UploadLincenseActivity.class);
                // The upload screen receives the type of the page in view and can send a different
                // type back under the same key.
                intent.putExtra("linsenceType", currentType);
                startActivityForResult(intent, requestCodeUploadLincense);
                break;
            }
            case R.id.myPaperWorkDeleteBtn:{
                int item = myPaperViewPager.getCurrentItem();
                ImageView image = (ImageView) viewsList.get(item).findViewById(R.id.page_myPaperWodkLincenseIv);
                // The delete request goes out only when the page shows a picture; a page that
                // shows the prompt does nothing.
                if (image.getVisibility() == View.VISIBLE) {
                    // The task reads currentType, which names this page because resetRadioButton
                    // sets the page and the type together.
                    new DeleteImageTask(MyPaperWorkActivity.this, "正在删除证件，请耐心等待...").execute();
                }

                break;
            }

            case R.id.page_myPaperWodkLincenseIv: {
                Object tag = v.getTag();
                // Only images loaded from local storage in initView carry a path tag; taps on
                // other images do nothing.
                if (tag != null) {
                    String path = tag.toString();
                    if (StringUtil.isNotEmpty(path)) {
                        Intent imgIntent = new Intent(Intent.ACTION_VIEW);
                        imgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        imgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromFile(new File(path));
                        imgIntent.setDataAndType(uri, "image/*");
                        startActivity(imgIntent);
                    }
                }

                break;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    @Override
    public void onPageSelected(int item) {
        // Swipes take the same path as radio taps, so the radio and currentType follow the page.
        resetRadioButton(item);
    }

    /**
     * The pages are pre-built, so the adapter only attaches and detaches viewsList entries.
     * Because instantiateItem returns the page view itself, isViewFromObject can compare by
     * identity.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewsList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewsList.get(position));
            return viewsList.get(position);
        }

        @Override
        public int getCount() {
            return viewsList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    // 异步获取图片
    class GetImageTask extends TmsAsyncTask<String, Void, Bitmap> {

        private ImageView image;
        private View tipsView;

        public GetImageTask(Context context, String title, ImageView image, View tipsView) {
            super(context, title, false);
            this.image = image;
            this.tipsView = tipsView;
        }

        @Override
        protected Bitmap run(String... params) throws Exception {
            // params[0] is the URL and params[1] the local path given in initView; the Bitmap that
            // getResultByGet returns becomes the task result.
            return new HttpRequestUtils().getResultByGet(params[0], params[1]);
        }

        @Override
        protected void post(Bitmap bitmap) {
            // A null result leaves the prompt showing and the image hidden.
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
                image.setVisibility(View.VISIBLE);
                tipsView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the upload screen is handled here; all other results go
        // straight to the base class.
        if (resultCode == RESULT_OK && requestCode == requestCodeUploadLincense) {
            // 上传界面可改换类型，先翻到它送回的类型所在的页
            if (data != null && data.hasExtra("linsenceType")) {
                // Turns the returned flag back into a page index in buttonIds order; for example,
                // the license flag gives 2, the permit page. A flag that matches none gives -1,
                // which resetRadioButton treats as no selection.
                resetRadioButton(Arrays.asList(PictureType.driverNumber.getFlag(), PictureType.driverLicense.getFlag(),
                        PictureType.license.getFlag(), PictureType.vehicleLicense.getFlag()).indexOf(data.getStringExtra("linsenceType")));
            }
            // Runs after the page switch, so the current item and currentType both name the
            // returned type. The picture is read from local storage, not from the network.
            int item = myPaperViewPager.getCurrentItem();
            View view = viewsList.get(item);
            ImageView image = view.findViewById(R.id.page_myPaperWodkLincenseIv);
            Bitmap licenseBitmap = getLincenseImage(getCurrentType());
            image.setImageBitmap(licenseBitmap);
            view.findViewById(R.id.page_myPaperworkTips).setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private PictureType getCurrentType() {
        // Turns the stored flag back into its PictureType for the switch statements below.
        return PictureType.getStatusByFlag(currentType);
    }

    /**
     * Returns the locally stored bitmap for a type. The type names and image names differ:
     * vehicleLicense reads the driving licence image and license reads the permit image. Any other
     * type gives null.
     */
    private Bitmap getLincenseImage(PictureType type) {
        Bitmap bitmap = null;
        switch (type) {
            case driverNumber:
                bitmap = EnvironmentImage.getIdBitmap();
                break;
            case driverLicense:
                bitmap = EnvironmentImage.getDriverLicenseBitmap();
                break;
            case vehicleLicense:
                bitmap = EnvironmentImage.getDrivingLicenseBitmap();
                break;
            case license:
                bitmap = EnvironmentImage.getPermitLicenseBitmap();
                break;
            default:
                break;

        }
        return bitmap;
    }

    /**
     * Removes one document's local copy and clears its URL on the shared driver record, then
     * stores the record back, so a later initView neither shows nor downloads that document. The
     * return value is only the local deletion result; the URL is cleared either way.
     */
    private Boolean deleteLincenseImage(PictureType type) {
        Boolean deleted = false;
        DriverAndVehicleVo driverVo = UserConst.getDriverAndVehicle();
        switch (type) {
            case driverNumber:
                deleted = EnvironmentImage.deleteIdImage();
                driverVo.setDriverIdNumberUrl(null);
                break;
            case driverLicense:
                deleted = EnvironmentImage.deleteDriverLicenseImage();
                driverVo.setLicenseNumberUrl(null);
                break;
            case vehicleLicense:
                deleted = EnvironmentImage.deleteDrivingLicenseImage();
                driverVo.setDrivingNoUrl(null);
                break;
            case license:
                deleted = EnvironmentImage.deletePermitLicenseImage();
                driverVo.setPermitNoUrl(null);
                break;
        }
        UserConst.setDriverAndVehicle(driverVo);
        return deleted;
    }

    class DeleteImageTask extends TmsAsyncTask<String, Void, Boolean> {

        public DeleteImageTask(Context context, String title) {
            super(context, title, false);
        }

        @Override
        protected Boolean run(String... params) throws Exception {
            // Sends the current type flag plus the driver and vehicle ids, as strings, to
            // deletePictureBySubId; the Boolean reply becomes the result passed to post.
            DriverAndVehicleVo vo = UserConst.getDriverAndVehicle();
            SpringServicesImpl<Boolean> service = new SpringServicesImpl<Boolean>();
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("imgType", currentType);
            paramsMap.put("driverId", String.valueOf(vo.getDriverId()));
            paramsMap.put("vehicleId", String.valueOf(vo.getVehicleId()));
            return service.HttpGetJsonForBoolean("deletePictureBySubId", paramsMap);
        }

        @Override
        protected void post(Boolean success) {
            // The page is read when the reply arrives, not when delete was tapped.
            int item = myPaperViewPager.getCurrentItem();
            if (success) {
                View view = viewsList.get(item);
                ImageView image = view.findViewById(R.id.page_myPaperWodkLincenseIv);
                image.setImageBitmap(null);
                image.setVisibility(View.GONE);
                view.findViewById(R.id.page_myPaperworkTips).setVisibility(View.VISIBLE);
                // The local file and URL are cleared only after the server confirms. The extra
                // storage message appears only when the local deletion returned true.
                if (deleteLincenseImage(getCurrentType())) {
                    AppToast.showCenterShort("证件已从sd卡上成功删除");
                }
                AppToast.showCenterShort("证件删除成功");
            } else {
                AppToast.showCenterShort("证件删除失败，请稍后重试...");
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to TCAgent after the base class has run; onPause does the same for
        // pauses.
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }
}
