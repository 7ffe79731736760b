/*
 * Lets the user pick a license photo from the camera or gallery, submits the registration carried
 * in the launching intent, and then uploads the photo. A commit click runs CommitUserRegisterTask.
 * Its post step maps the server's integer to a RegisterStatus and, when a photo was chosen, chains
 * UploadPhotoTask, which scales the image down, writes it to a temp JPEG and posts it as a
 * multipart form. picPath is the state shared by the picker callbacks and both tasks. Each path
 * that does not stop on an error ends either in showSuccessPrompt, which leads to WelcomeActivity
 * after one second, or in a delayed app exit through the handler.
 */
package com.garlerel.zhwl.view.fileupload;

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
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelsatec.phone.enums.MessageType;
import cn.pelsatec.phone.enums.PictureType;
import cn.pelsatec.phone.enums.RegisterStatus;
import cn.pelsatec.phone.model.RegisterVo;
import cn.pelsatec.phone.model.message.PhoneMessage;
import cn.pelsatec.phone.model.message.TextMessageVo;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.DateUtil;
import com.garlerel.mobile.tools.EnvironmentShare;
import com.garlerel.mobile.tools.JsonUtil;
import com.garlerel.mobile.tools.Logger;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.tools.AlertDialogDisplayer;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.garlerel.zhwl.view.WelcomeActivity;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * @description 上传证件照片界面，提交当前用户的注册信息
 */
public class UploadPhotoActivity extends TmsBaseActivity implements OnClickListener {

	/**
	 * Absolute file path of the chosen picture, read from the media store. Null or empty means no
	 * photo; both the commit click and the registration result check this before chaining an
	 * upload.
	 */
	private String picPath = null;
	/**
	 * Read from the launching intent's userRegisterSuccess extra. When it is false, the photo goes
	 * to registerAuthstrUploadImg instead of registerUploadImg.
	 */
	private boolean registerUserSuccess = false;
	
	private ImageView imageView;
	/**
	 * Set by showSuccessPrompt. FLAG_SUCESS only acts while this is non-null, so a message that
	 * arrives before any prompt does nothing.
	 */
	private AlertDialog successDialog;
	private final int FLAG_SUCESS = 96;
	private final int FLAG_EXIT_APP = 99;
	
	/**
	 * Created on the activity's construction thread, so the delayed messages below run their
	 * dialog and activity calls on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Sent one second after the success dialog appears. It closes the dialog, stores
				// the welcome message locally, then replaces this screen with WelcomeActivity.
				case FLAG_SUCESS:
					if(successDialog != null) {
						successDialog.cancel();
						notifyWelcomeDriver(); // 保存欢迎消息到本地
						startActivity(new Intent(UploadPhotoActivity.this, WelcomeActivity.class));
						finish();
					}
					break;
				// Sent two seconds after an lpnexist or isshipper result, or after the upload that
				// follows one, so the toast can be seen before quitting.
				case FLAG_EXIT_APP:
					AlertDialogDisplayer.quitApp();
					break;
			}
		};
	};
	/**相机拍摄*/
	private final int REQUEST_CODE_CAMERA = 10001;
	/**手机相册*/
	private final int REQUEST_CODE_GALLERY = 10002;
	/**裁剪图片*/
	private final int REQUEST_CODE_CROP = 10003;	
	/**
	 * String form of the camera output URI, saved and restored with the instance state under
	 * "key". imageUri is a plain field, so after the activity is recreated only this string
	 * remains.
	 */
	private String chooseImageUri;
	private final String Tag = getClass().getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(Tag, "onCreate");
		setContentView(R.layout.activity_photo_upload);
		super.onCreate(savedInstanceState);
		findViewById(R.id.licensesPhoto).setOnClickListener(this); // 图片
		findViewById(R.id.uploadPhotoIbn).setOnClickListener(this); // 按钮
		imageView = findViewById(R.id.licensesPhoto);
		registerUserSuccess = getIntent().getBooleanExtra("userRegisterSuccess", false);
	}

	@Override
	public void onClick(View v) {
		
		// confirmBtn and cancelBtn belong to the no-photo dialog, which receives this activity as
		// the listener for both of its buttons.
		switch (v.getId()) {

			// 确认注册
			case R.id.commitBtn:
				// With a photo, registration starts at once. Without one, a dialog offers to
				// choose a picture (confirmBtn) or register anyway (cancelBtn).
				if (picPath != null && picPath.length() > 0) {
					new CommitUserRegisterTask(this, getString(R.string.registerDriverProgress)).execute(); 
				} else {
					AlertDialogDisplayer.userDefinedShowDialogWithCloseButton(
							this,
							null, 
							"您暂未选择营运证，上传营运证有助于缩短审核时间！", 
							"选择图片", "确认注册", 
							R.drawable.btn_blue_small_selector, R.drawable.btn_green_small_selector, 
							this, 
							this, 
							false);
				}
				break; 

			// 照片上传点击
			case R.id.licensesPhoto:
				showImageSelectDialog();
				break;
			
			// 上传照片 背景图标上传图片点击
			case R.id.uploadPhotoIbn:
				showImageSelectDialog();
				break;
			
			// 照片上传未完成弹窗点击 选择图片 
			case R.id.confirmBtn: 
				AlertDialogDisplayer.userDefinedCloseAlterDialog();
				showImageSelectDialog();
				break;
			
			// 照片上传未完成弹窗点击  直接注册 注册用户并且上传照片 
			case R.id.cancelBtn:
			{
				AlertDialogDisplayer.userDefinedCloseAlterDialog();
				// Registers without a photo; the post step then finds picPath empty and skips the
				// upload.
				new CommitUserRegisterTask(this, getString(R.string.registerDriverProgress)).execute();
			}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(Tag, "onActivityResult");

		// Cancelled or failed picks are ignored, and picPath keeps its previous value.
		if(resultCode == RESULT_OK) {
			
			// 相机拍摄
			if (requestCode == REQUEST_CODE_CAMERA) { // 调用Android系统的拍照功能
				// imageUri is null when the activity was recreated while the camera was open; the
				// restored string then supplies the same URI.
				if(imageUri == null) {
					getImageByUri(Uri.parse(chooseImageUri));
				}
				else {
					getImageByUri(imageUri);
				}
			} 
			// 手机相册 pick
			else if (requestCode == REQUEST_CODE_GALLERY) {
				// The gallery result carries the picked image's URI in data.
				getImageByUri(data.getData());
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 显示图片
	 * @param originalUri
	 */
	private void getImageByUri(Uri originalUri) {
		// A null URI gets a short toast instead of the invalid-picture dialog.
		if (originalUri == null) {
			AppToast.showCenterShort("无法显示所选图片");
		} else {
			Cursor cursor = null;
			try {
				// Only the DATA column is requested, because it holds the file path that the
				// upload task later decodes.
				String[] proj = {MediaStore.Images.Media.DATA};
				cursor = getContentResolver().query(originalUri, proj, null, null, null);
				if(cursor != null) {
					// Reads the file path from the media store row; a URI that is not backed by
					// the media store yields no usable path here and ends in the catch below,
					// which shows the same prompt as an invalid picture.
					int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
					cursor.moveToFirst();  
					String img_path = cursor.getString(colunm_index);
					
					// Only the path's ending is checked, and case matters: a.jpg and b.png pass,
					// while c.JPG or d.jpeg go to alert().
					if(img_path.endsWith("jpg") || img_path.endsWith("png")) {
						picPath = img_path;
						// The preview loads from the URI while picPath keeps the file path. Hiding
						// the upload button leaves the image itself as the click target for
						// choosing again.
						imageView.setImageURI(originalUri);
						findViewById(R.id.uploadPhotoIbn).setVisibility(View.GONE);
					}
					else {
						alert();
					}
				}
				else {
					alert();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				alert();
			} finally {
				// The cursor is closed in every outcome, including the alert and exception paths
				// above.
				if (cursor != null) {
					cursor.close();
				}
			}
		}	
	}
	
	/**
	 * Shows a "not a valid picture" dialog. Only pressing 确定 clears picPath, so a previous valid
	 * choice stays until then.
	 */
	private void alert() {
		Dialog dialog = new AlertDialog.Builder(UploadPhotoActivity.this).setTitle("提示").setMessage("您选择的不是有效的图片").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						picPath = null;
					}
				}).create();
		dialog.show();
	}
	
	/**
	 * Posts the RegisterVo that the launching intent carries as registerUser to the register
	 * service, then turns the integer answer into the next step.
	 */
	class CommitUserRegisterTask extends TmsAsyncTask<Void, Void, Integer> {

		public CommitUserRegisterTask(Context context, String title) {
			super(context, title);
		}
		
		@Override
		protected Integer run(Void... params ) throws Exception {
			SpringServicesImpl<Integer> service = new SpringServicesImpl<Integer>();
			RegisterVo register = (RegisterVo) getIntent().getSerializableExtra("registerUser");
			return service.HttpPostJsonForObject("register", Integer.class, register);
		}

		@Override
		protected void post(Integer outResult ) {
			// A null result ends here with no message and no further step.
			if (outResult != null) {
				boolean exitApp = false;
				// Any status not handled below falls to default and continues like success, but
				// without the success toast or the cleared client ID.
				RegisterStatus returnStatus = RegisterStatus.getStatusByFlag(outResult);
				switch (returnStatus) {
					case success:
						AppToast.showCenterShort("用户注册成功");
						PreferencesUtils.clearClientID();
						break;
					case systemerror:
						AppToast.showCenter(returnStatus.getDescrption() + getString(R.string.reTryCommit), true);
						// systemerror returns early, so neither the upload nor the success or exit
						// ending runs, and the user can commit again.
						return; // 终止，不继续往下执行。
					case lpnexist:
						AppToast.showCenter(returnStatus.getDescrption() + getString(R.string.pendingReviewPrompt), true);
						// lpnexist and isshipper both set exitApp. A chosen photo is still
						// uploaded, but the flow ends by quitting instead of showing the success
						// prompt.
						exitApp = true;
						break;
					case isshipper:
						AppToast.showCenter(returnStatus.getDescrption() + getString(R.string.pendingReviewPrompt), true);
						exitApp = true;
						break;
					default:
						break;
				}
				
				// exitApp is passed as the upload task's only parameter, so its post step can
				// choose the same ending.
				if (picPath != null && picPath.length() > 0) {
					new UploadPhotoTask(UploadPhotoActivity.this, "正在上传，请稍后...").execute(new Boolean[]{exitApp});
				} else {
					// 服务器注册成功（没有要退出）时才提示成功并重新登录
					if(!exitApp) {
						showSuccessPrompt();
					}
					if(exitApp) {
						handler.sendEmptyMessageDelayed(FLAG_EXIT_APP,2 * 1000);
					}
				}
			}
		}
	}

    /**
     * Downscales the chosen photo, writes it to a temp JPEG, and posts it as a multipart form
     * together with the license picture type and the phone number from the launching intent.
     */
    class UploadPhotoTask extends TmsAsyncTask<Boolean, Void, Boolean> {
		private String tempFilePath;
		private boolean exitApp = false;

        public UploadPhotoTask(Context context, String title) {
	        super(context, title);
        }
        
        @Override
        protected Boolean run(Boolean... params) throws Exception {
        	// params[0] is the exitApp flag from CommitUserRegisterTask. It is kept in a field
        	// because post only receives the upload result.
        	exitApp = params[0];
        	BitmapFactory.Options opts = new BitmapFactory.Options();
        	opts.inJustDecodeBounds = true; // 只解析图片尺寸，不分配像素内存
        	BitmapFactory.decodeFile(picPath, opts);
        	// The bounds-only decode above filled outWidth and outHeight, which this calculation
        	// reads.
        	opts.inSampleSize = calculateInSampleSize(opts, 800, 600); // 根据分辨率缩放图片。
    		opts.inJustDecodeBounds = false;
    		Bitmap tempPhoto = BitmapFactory.decodeFile(picPath, opts); // 按缩放比例重新解码图片
    		tempFilePath = saveTempFile(tempPhoto);
        	// A null path means the temp file could not be created, and returning false reports a
        	// failed upload.
        	if(tempFilePath == null) {
        		return false;
        	}
        	
        	tempPhoto.recycle(); // 不需要了就赶紧回收了，避免内存被过多占用。
        	MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
        	// A FileSystemResource part makes FormHttpMessageConverter send this part as a file,
        	// which turns the request into multipart/form-data.
        	parts.add("file", new FileSystemResource(tempFilePath));
        	parts.add("description", PictureType.license.getFlag());
        	parts.add("phoneNo", getIntent().getStringExtra("extraPhoneNumber"));
        	
        	RestTemplate rest = new RestTemplate();
        	FormHttpMessageConverter formConverter = new FormHttpMessageConverter();
    		// UTF-8 is used for the text parts, such as the phone number and description.
    		formConverter.setCharset(Charset.forName("UTF8"));
    		rest.getMessageConverters().add(formConverter);
    		rest.getMessageConverters().add(new StringHttpMessageConverter());
    		String serverMethod="registerUploadImg";
    		if (registerUserSuccess==false) 
    			serverMethod="registerAuthstrUploadImg";
	        String response = rest.postForObject(getString(R.string.webServicePath) + serverMethod, parts, String.class);
	        // Boolean.valueOf gives true only for the text "true" in any case; any other body,
	        // including null, counts as a failed upload.
	        return Boolean.valueOf(response);
        }
        
        /**计算合适的缩放比例*/
        private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {   
            // 源图片的高度和宽度   
            final int height = options.outHeight;   
            final int width = options.outWidth;   
            int inSampleSize = 1;   
              
            // Worked example with the 800x600 target: a 3264x2448 photo gives a height ratio of
            // round(2448/600)=4 and a width ratio of round(3264/800)=4. That makes inSampleSize 4,
            // about 816x612 pixels. A 640x480 image is not above either limit and stays at 1.
            if (height > reqHeight || width > reqWidth) {
                // 计算出实际宽高和目标宽高的比率   
                final int heightRatio = Math.round((float) height / reqHeight);   
                final int widthRatio = Math.round((float) width / reqWidth);   
                // 选择宽和高中较大的比率作为inSampleSize的值
                inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;   
            }
            // The larger ratio is returned, so the dimension that exceeds its target more is the
            // one brought near it.
            return inSampleSize;   
        }

        /**保存临时文件供RestTemplate使用*/
        private String saveTempFile(Bitmap tempPhoto) {
			File tempFile = null;
			try {
	        	// The current millisecond time is the prefix. createTempFile adds its own unique
	        	// part and places the file in the default temp directory.
	        	tempFile = File.createTempFile(String.valueOf(new Date().getTime()), ".jpg"); 
				FileOutputStream fileOutputStream = new FileOutputStream(tempFile);  
				// Quality 100 keeps JPEG quality at its maximum, so the size reduction comes only
				// from inSampleSize.
				tempPhoto.compress(CompressFormat.JPEG, 100, fileOutputStream); 
		        fileOutputStream.flush();
		        fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				Logger.d("生成临时文件时异常。");
			}
			// If createTempFile threw, tempFile is still null and null is returned. If the write
			// failed after the file was created, the path is still returned.
			return tempFile == null ? null : tempFile.getAbsolutePath();
        }
        
        @Override
        protected void post(Boolean outResult ) {
        	// The temp file is removed before the result toast, whether or not the upload
        	// succeeded.
        	deleteTempFile();
        	if (outResult) {
				AppToast.showCenterShort("上传成功");
	        } else {
				AppToast.showCenterShort("上传失败");
	        }
        	// The ending does not depend on the upload result: without exitApp, the success prompt
        	// follows even a failed upload.
        	if(!exitApp) {
        		showSuccessPrompt();
        	}
        	if(exitApp) {
        		handler.sendEmptyMessageDelayed(FLAG_EXIT_APP, 2 * 1000);
        	}
        }
        
        /**删除临时文件*/
        private void deleteTempFile() {
        	// tempFilePath is null when saving failed or when run never reached that step.
        	if(tempFilePath != null) {
        		new File(tempFilePath).delete();
        	}
        }
	}
    
    /**
     * 显示注册成功提示
     */
    private void showSuccessPrompt() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_register_success_prompt, null);
		successDialog = new AlertDialog.Builder(this).create();
		// The dialog can be closed neither by an outside touch nor by Back, so it only closes
		// through the FLAG_SUCESS message.
		successDialog.setCanceledOnTouchOutside(false);
		successDialog.show();
		successDialog.setCancelable(false);
		int width = getResources().getDimensionPixelSize(R.dimen.dialogWidth);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		successDialog.setContentView(view, params);
		handler.sendEmptyMessageDelayed(FLAG_SUCESS, 1 * 1000); // 显示1s
    }
    
    /**
     * 《迎新关怀》APP新注册司机，我们需要发送一个“欢迎您加入使用车来货往”
     */
    private void notifyWelcomeDriver() {
    	// Builds a text message as if it had been received, with the JSON of the text object as
    	// its content, and saves it through the local message DAO.
    	TextMessageVo textMessage = new TextMessageVo();
    	textMessage.setContent("您好，欢迎你加入使用车来货往，我们将竭尽全力为你提供真实的车源服务，为打造互联网第一物流平台而努力，"
				+ "使用中如有问题，请随时致电我们客服：400-000-0000，或者使用在线客服和我们联系。");
		PhoneMessage message = new PhoneMessage();
		message.setContent(JsonUtil.beanToJson(textMessage));
		try {
			// The current time makes a round trip through DateUtil's string. If parsing fails, the
			// message is saved without an operate time.
			Date currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(DateUtil.getCurrentDateTimeStr());
			message.setOperateTime(currentDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		message.setInfo("您好，欢迎你加入使用车来货往。");
		message.setMessageType(MessageType.text.getFlag());
		message.setSystemMessageId(-1); // 因为不是从服务器推送过来的，所以这里直接设置为-1。
		message.setOtherId(1); 
		message.setOperateType(1);
		DaoFactory.getInstance().getMessageDao().saveMessage(message);
    }
    
    /**打开图片选择框*/
    private void showImageSelectDialog() {
		// Item index 0 opens the camera and 1 opens the gallery. Both return to onActivityResult
		// with their own request code.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择图片");
		String[] items = new String[] { "相机拍摄", "手机相册" };
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					// 相机拍摄
					case 0:
						doCameraSelect();
						break;
						
					// 手机相册
					case 1:
						doGallerySelect();
						break;
				}
			}
		};
		builder.setItems(items, listener);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}
    
    private Uri imageUri;
    
	/**相机拍摄*/
	private void doCameraSelect() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without external storage, no media store row is inserted and the camera is not started.
		if (EnvironmentShare.haveSdCard()) {
			// 先在媒体库中插入一条记录，拍照结果写入该Uri
			ContentResolver cr = getContentResolver();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			imageUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// Keeps the string form so the URI survives recreation through onSaveInstanceState.
			chooseImageUri = imageUri.toString();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} else {
			AppToast.showCenterShort("sd不存在，无法拍照!");
		}
	}

	/**手机相册*/
	private void doGallerySelect() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}
	
	
	/**裁剪图片*/
	@SuppressWarnings("unused")
	private void doCropPictures(Activity context, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(uri, "image/*");
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
	    intent.putExtra("crop", "true");
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);
	    intent.putExtra("outputX", 150);
	    intent.putExtra("outputY", 150);
	    intent.putExtra("return-data", true);
	    context.startActivityForResult(intent, REQUEST_CODE_CROP);
	}	
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// Restores the camera output URI and shows it again, so a picture taken before recreation
    	// reappears and picPath is set once more.
    	if(savedInstanceState != null) {
    		chooseImageUri = savedInstanceState.getString("key");
    		if(chooseImageUri != null) {
    			getImageByUri(Uri.parse(chooseImageUri));
    		}
    	}
    	Log.d(Tag, "onRestoreInstanceState");
    }
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Saved even when null; restoring then skips redisplaying the picture.
    	outState.putString("key", chooseImageUri);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks before quitting; the screen stays under the dialog.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialogDisplayer.userDefinedShowAlterDialogInOnClicker(this, "取消注册", "是否取消注册，退出应用？", new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirm closes the dialog first, then calls quitApp instead of returning to
					// the previous screen.
					AlertDialogDisplayer.userDefinedCloseAlterDialog();
					AlertDialogDisplayer.quitApp();
				}
			}, null);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(Tag, "onPause");
		TCAgent.onPause(this);
	}

}
