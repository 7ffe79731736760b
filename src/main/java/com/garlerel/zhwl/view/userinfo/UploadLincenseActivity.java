/*
 * Lets the user pick a document type, take or choose a photo, and upload it with the driver and
 * vehicle ids as a multipart form post. onClick opens either the type picker or the photo-source
 * dialog. Camera and gallery results come back through onActivityResult, which turns the image
 * into a file path in picPath; a head picture also goes through a square crop saved as avatarTemp.
 * The commit button starts UploadPhotoTask, which shrinks picPath into a temporary JPEG and posts
 * it. On success the task copies that file to the type's local path, returns the type with
 * setResult and finishes. picPath, currentLinsenceType and the camera URI are shared between these
 * steps, and chooseImageUri and picPath survive activity recreation through the saved-state
 * bundle.
 */
package com.garlerel.zhwl.view.userinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelsatec.phone.enums.PictureType;
import cn.pelsatec.phone.model.DriverAndVehicleVo;

import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.EnvironmentImage;
import com.garlerel.mobile.tools.EnvironmentShare;
import com.garlerel.mobile.tools.Logger;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.consts.UserConst;
import com.garlerel.zhwl.tools.AlertDialogDisplayer;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class UploadLincenseActivity extends TmsBaseActivity implements
        View.OnClickListener {
    private TextView linsenceTypeTv;
    private ImageView imageView;
    /**
     * Absolute path of the image that will be uploaded; null or empty means nothing is chosen yet,
     * and the commit button checks this.
     */
    private String picPath = null;
    /**
     * Holds a PictureType flag, not its display description; it starts as driverNumber unless the
     * launching intent passes another flag.
     */
    private String currentLinsenceType = PictureType.driverNumber.getFlag();
    private String[] types;
    /**
     * The three request codes let onActivityResult tell which launched screen is answering.
     */
    private final int REQUEST_CODE_CAMERA = 10001;
    private final int REQUEST_CODE_GALLERY = 10002;
    private final int REQUEST_CODE_CROP = 10003;
    private final String Tag = getClass().getSimpleName();
    /**
     * Content URI the camera writes into; it is not kept in saved state, so after recreation it is
     * rebuilt from chooseImageUri.
     */
    private Uri imageUri;
    private String chooseImageUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(Tag, "onCreate");
        // The layout must be set before initUI, because initUI looks up views in it.
        setContentView(R.layout.activity_lincense_upload);
        super.onCreate(savedInstanceState);
        initUI();
        initData();
    }

    private void initUI() {
        linsenceTypeTv = findViewById(R.id.linsenceTypeTv);
        imageView = findViewById(R.id.licensesPhoto);
    }

    private void initData() {
        // Only these four types can be picked; headpicture is left out, so a head picture can only
        // be set by the launching intent.
        types = new String[]{PictureType.driverLicense.getDescrption(),
                PictureType.driverNumber.getDescrption(),
                PictureType.license.getDescrption(),
                PictureType.vehicleLicense.getDescrption()};
        if (getIntent().hasExtra("linsenceType")) {
            currentLinsenceType = getIntent().getStringExtra("linsenceType");
        }
        // For a head picture the type cannot be changed, and disabling the text view keeps its
        // click from opening the picker.
        if (currentLinsenceType.equals(PictureType.headpicture.getFlag())) {
            linsenceTypeTv.setEnabled(false);
        }
        String descrption = PictureType.getStatusByFlag(currentLinsenceType)
                .getDescrption();
        linsenceTypeTv.setText(descrption);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击下拉选择证件类型
            case R.id.linsenceTypeTv: {
                // The dialog lists the descriptions in types, so the index it reports lines up
                // with that array.
                new AlertDialog.Builder(this).setAdapter(
                        new ArrayAdapter<String>(this,
                                R.layout.item_simple_list_text, types),
                        typeOnClickListener).show();
            }
                break;
            case R.id.commitBtn: {
                // picPath is set only after a valid image was resolved or a crop was saved, so
                // this is the gate before any network work.
                if (picPath != null && picPath.length() > 0) {
                    new UploadPhotoTask(this, "正在上传，请稍后...").execute();
                } else {
                    AppToast.showCenterShort("请选择照片后上传！");
                }
            }
                break;
            case R.id.licensesPhoto:
            case R.id.uploadPhotoIbn: {
                showImageSelectDialog();
            }
            break;
            // confirmBtn and cancelBtn belong to a dialog shown through AlertDialogDisplayer; both
            // close it, and confirm then reopens the photo-source choice.
            case R.id.confirmBtn: {
                AlertDialogDisplayer.userDefinedCloseAlterDialog();
                showImageSelectDialog();
                break;
            }

            case R.id.cancelBtn: {
                AlertDialogDisplayer.userDefinedCloseAlterDialog();
                break;
            }
        }
    }

    private DialogInterface.OnClickListener typeOnClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // which indexes types; the description is mapped back to its flag, because the upload
            // and post() work with flags.
            linsenceTypeTv.setText(types[which]);
            currentLinsenceType = PictureType.getStatusByDescrption(
                    types[which]).getFlag();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(Tag, "onActivityResult");
        // Cancelled or failed results are ignored, so the previous picPath and preview stay as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            String path = null;
            switch (requestCode) {
                case REQUEST_CODE_GALLERY: {
                    // For a head picture the crop screen is only launched here; the lines below
                    // still run at once, so picPath first points to the uncropped image and is
                    // replaced by saveBitmap when the crop result arrives.
                    if (currentLinsenceType.equals(PictureType.headpicture
                            .getFlag())) {
                        doCropPictures(data.getData());
                    }
                    path = getImageByUri(data.getData());
                    if (StringUtil.isNotEmpty(path)) {
                        picPath = path;
                        imageView.setImageURI(data.getData());
                        findViewById(R.id.uploadPhotoIbn).setVisibility(View.GONE);
                    }
                }
                break;
                case REQUEST_CODE_CAMERA: {
                    // After recreation imageUri is null, but chooseImageUri was restored from the
                    // bundle, so the URI the camera wrote to can still be found.
                    imageUri = (imageUri == null) ? Uri.parse(chooseImageUri)
                            : imageUri;
                    if (currentLinsenceType.equals(PictureType.headpicture
                            .getFlag())) {
                        doCropPictures(imageUri);
                    }
                    path = getImageByUri(imageUri);
                    if (StringUtil.isNotEmpty(path)) {
                        picPath = path;
                        imageView.setImageURI(imageUri);
                        findViewById(R.id.uploadPhotoIbn)
                                .setVisibility(View.GONE);
                    }

                }
                break;

                // The crop returns its bitmap in the "data" extra because doCropPictures asked for
                // return-data.
                case REQUEST_CODE_CROP: {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Bitmap croppedBitmap = bundle.getParcelable("data");
                        if (croppedBitmap != null) {
                            if (saveBitmap(croppedBitmap,
                                    EnvironmentImage
                                            .getFilePathByFileName("avatarTemp"))) {
                                findViewById(R.id.uploadPhotoIbn)
                                        .setVisibility(View.GONE);
                                imageView.setImageBitmap(croppedBitmap);
                                // This break leaves the switch on success, so the failure toast
                                // below is reached only when the bundle, the bitmap or the save is
                                // missing.
                                break;
                            }
                        }
                    }
                    AppToast.showCenterShort("图片获取失败!");
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    class UploadPhotoTask extends TmsAsyncTask<Boolean, Void, Boolean> {
        private String tempFilePath;

        public UploadPhotoTask(Context context, String title) {
            super(context, title);
        }

        @Override
        protected Boolean run(Boolean... params) throws Exception {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picPath, opts);
            opts.inSampleSize = calculateInSampleSize(opts, 800, 600);
            opts.inJustDecodeBounds = false;
            Bitmap tempPhoto = BitmapFactory.decodeFile(picPath, opts);
            // A null path means the temp file could not be created, and the upload is abandoned as
            // a failure.
            tempFilePath = saveTempFile(tempPhoto);
            if (tempFilePath == null) {
                return false;
            }
            tempPhoto.recycle();
            DriverAndVehicleVo vo = UserConst.getDriverAndVehicle();
            MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
            parts.add("file", new FileSystemResource(tempFilePath));
            // The part names file, type, driverId and vehicleId are the form fields sent to the
            // updateDriverImg endpoint.
            parts.add("type", currentLinsenceType);
            parts.add("driverId", String.valueOf(vo.getDriverId()));
            parts.add("vehicleId", String.valueOf(vo.getVehicleId()));
            RestTemplate rest = new RestTemplate();
            FormHttpMessageConverter formConverter = new FormHttpMessageConverter();
            // The form converter writes the text parts as UTF-8, and the String converter reads
            // the reply body as text.
            formConverter.setCharset(Charset.forName("UTF8"));
            rest.getMessageConverters().add(formConverter);
            rest.getMessageConverters().add(new StringHttpMessageConverter());
            // Starts as an empty string so a failed request falls through to a false result
            // instead of throwing.
            String response = "";
            try {
                response = rest.postForObject(
                        getString(R.string.webServicePath)
                                + "updateDriverImg", parts, String.class);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("上传证件时异常", e);
            }
            // Boolean.valueOf is true only for the text "true" in any case; "", null or any other
            // reply gives false.
            return Boolean.valueOf(response) ? true : false;
        }

        private int calculateInSampleSize(BitmapFactory.Options options,
                                          int reqWidth, int reqHeight) {
            int height = options.outHeight;
            int width = options.outWidth;
            int inSampleSize = 1;
            if (height > reqHeight || width > reqWidth) {
                final int heightRatio = Math.round((float) height
                        / (float) reqHeight);
                final int widthRatio = Math.round((float) width
                        / (float) reqWidth);
                inSampleSize = heightRatio > widthRatio ? heightRatio
                        : widthRatio;
            }
            return inSampleSize;
        }

        private String saveTempFile(Bitmap tempPhoto) {
            // The temp file goes into the default temporary-file directory with the current
            // millisecond time as its name prefix.
            File tempFile = null;
            try {
                tempFile = File.createTempFile(String.valueOf(new Date()
                        .getTime()), ".jpg");
                FileOutputStream fileOutputStream = new FileOutputStream(
                        tempFile);
                tempPhoto.compress(Bitmap.CompressFormat.JPEG, 100,
                        fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.d("生成临时文件时异常。");
            }
            // Null is returned only when createTempFile itself failed; if the later write fails,
            // the path of the partly written file is still returned.
            return tempFile == null ? null : tempFile.getAbsolutePath();
        }

        @Override
        protected void post(Boolean outResult) {
            if (outResult) {
                String newFilePath = null;
                // Maps the uploaded type to its local image path, so the on-device copy matches
                // what the server now holds.
                switch (PictureType.getStatusByFlag(currentLinsenceType)) {
                    case driverNumber:
                        newFilePath = EnvironmentImage.getIdPath();
                        break;
                    case driverLicense:
                        newFilePath =EnvironmentImage.getDriverLicensePath();
                        break;
                    case vehicleLicense:
                        newFilePath = EnvironmentImage.getDrivingLicensePath();
                        break;
                    case license:
                        newFilePath = EnvironmentImage.getPermitLicensePath();
                        break;
                    case headpicture:
                        newFilePath = EnvironmentImage.getDriverAvatarPath();
                        break;
                    default:
                        break;
                }
                if (saveLincenseImage(newFilePath)) {
                    // 送回实际上传的类型：用户可能在本界面改换了证件类型
                    setResult(Activity.RESULT_OK, new Intent().putExtra("linsenceType", currentLinsenceType));
                    finish();
                }
                AppToast.showCenterShort("上传成功");
            } else {
                AppToast.showCenterShort("上传失败");
            }
            // Runs after both success and failure, so the downsampled temp file is removed either
            // way.
            deleteTempFile();
        }

        private boolean saveLincenseImage(String lincensePath) {
            boolean saved = false;
            File targetFile = new File(lincensePath);
            try {
                // Creates the target when it is missing; if it cannot be created the method
                // returns false and post() neither sets a result nor finishes.
                if (targetFile.exists() || targetFile.createNewFile()) {
                    FileOutputStream output = new FileOutputStream(targetFile);
                    FileInputStream input = new FileInputStream(new File(
                            tempFilePath));
                    byte[] read = new byte[1024];
                    int len;
                    // Copies the temp upload file into the target in 1024-byte chunks, overwriting
                    // any earlier image at that path.
                    while ((len = input.read(read)) != -1) {
                        output.write(read, 0, len);
                    }
                    output.flush();
                    output.close();
                    input.close();
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return saved;
        }

        private void deleteTempFile() {
            if (tempFilePath != null) {
                new File(tempFilePath).delete();
            }
        }
    }

    /**
     * Resolves a content URI to a file path through the media store's DATA column and returns null
     * on any problem, after a toast or alert where one is shown.
     */
    private String getImageByUri(Uri uri) {
        String path = null;
        if (uri == null) {
            AppToast.showCenterShort("无法显示所选图片");
        } else {
            try {
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = this.getContentResolver().query(uri, projection,
                        null, null, null);
                if (cursor != null) {
                    int colunm_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    path = cursor.getString(colunm_index);
                    cursor.close();

                    // The check is on the raw ending and is case-sensitive: "a.jpg" and "a.png"
                    // pass, while "a.jpeg" or "a.JPG" are rejected.
                    if (path.endsWith("jpg") || path.endsWith("png")) {
                    } else {
                        alert();
                        path = null;
                    }
                } else {
                    alert();
                    path = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                path = null;
            }
        }
        return path;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG and, as a side effect, points picPath at it, so the
     * cropped avatar is what commit uploads.
     */
    private boolean saveBitmap(Bitmap bitmap, String filePath) {
        boolean saved = false;
        File tempFile = new File(filePath);
        try {
            if (tempFile.exists() || tempFile.createNewFile()) {
                FileOutputStream fileOutputStream = new FileOutputStream(
                        tempFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                        fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                picPath = tempFile.getAbsolutePath();
                saved = true;
            }

        } catch (IOException e) {
            e.printStackTrace();

        }
        return saved;
    }

    /**
     * The dialog does not block; the caller has already returned null by the time OK clears
     * picPath.
     */
    private void alert() {
        Dialog dialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("您选择的不是有效的图片")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        picPath = null;
                    }
                }).create();
        dialog.show();

    }

    /**
     * 选择图片来源的对话框
     */
    private void showImageSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择图片");
        String[] titleStrings = {"相机拍摄", "手机相册"};
        builder.setItems(titleStrings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The indices follow titleStrings: 0 is the camera and 1 is the gallery.
                switch (which) {
                    case 0:
                        doCameraSelect();
                        break;
                    case 1:
                        doGallerySelect();
                        break;
                    default:
                        break;
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 相机拍摄
     */
    private void doCameraSelect() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (EnvironmentShare.haveSdCard()) {
            ContentResolver cr = this.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(Media.MIME_TYPE, "image/jpeg");
            // Inserting an empty image row gives a media-store URI for the camera to write its
            // full-size photo into.
            imageUri = cr.insert(Media.EXTERNAL_CONTENT_URI, values);
            // The string copy is kept because onSaveInstanceState stores it, so the URI survives
            // if the activity is destroyed while the camera runs.
            chooseImageUri = imageUri.toString();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } else {
            AppToast.showCenterShort("sd不存在，无法拍照!");
        }
    }

    /**
     * 手机相册选择
     */
    private void doGallerySelect() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * 裁剪图片
     */
    private void doCropPictures(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Overwrites chooseImageUri with the crop's source URI, so saved state now points at the
        // image being cropped.
        chooseImageUri = uri.toString();
        // 裁剪结果写到avatarTemp（裁剪返回后也存在这里），不覆盖用户的原图
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(EnvironmentImage.getFilePathByFileName("avatarTemp"))));
        intent.putExtra("crop", "true");
        // Asks for a 1:1 crop scaled to 120x120, with the bitmap returned in the result extras
        // rather than only written to a file.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // 拍照的结果由系统在重建后送回onActivityResult，这里只恢复其地址和已选的图片，不重放结果
            chooseImageUri = savedInstanceState.getString("key");
            picPath = savedInstanceState.getString("picPath");
            if (picPath != null) {
                // The preview is decoded from picPath at full size, because the ImageView's
                // earlier content is not kept across recreation.
                imageView.setImageBitmap(BitmapFactory.decodeFile(picPath));
                findViewById(R.id.uploadPhotoIbn).setVisibility(View.GONE);
            }
        }
        Log.d(Tag, "onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key", chooseImageUri);
        outState.putString("picPath", picPath);
        Log.d(Tag, "onSaveInstanceState");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(Tag, "onDestroy");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(Tag, "onStop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TCAgent resume and pause calls are made in pairs, in onResume and onPause.
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(Tag, "onPause");
        TCAgent.onPause(this);
    }
}
