/*
 * Creates and resolves the app's folders on external storage (a main folder with log, image and
 * APK subfolders), appends timestamped lines to a per-day log file, checks free card space and
 * reads the subscriber ID. Every folder helper builds on getSDResourceDir, which makes the main
 * folder on demand, so no setup call is needed first. print resolves the log file for each
 * message, and the call that creates a new day's file also deletes the other files in the log
 * folder. Log and image file failures come back as null rather than as exceptions.
 */
package com.garlerel.mobile.tools;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.garlerel.mobile.exception.ExceptionUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

/**
 * 用于存储当前所需的文件夹路径、等信息
 * 
 * 
 */
public class EnvironmentShare {
	/**
	 * Starts log names and default image names; it already ends in a hyphen and another one is
	 * added after it, so log names begin "vois--log-".
	 */
	public static String appName = "vois-";

	/**
	 * 检测是否安装sd卡
	 * 
	 * @return 如果为true则表示存在，false则为不存在
	 */
	public static boolean haveSdCard() {
		// 检测是否安装sd卡
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Null, not a path, whenever the card is not mounted.
	 */
	public static String getSdCardAbsolutePath() {
		return haveSdCard() ? Environment.getExternalStorageDirectory()
				.getAbsolutePath() : null;
	}

	/**
	 * 日志文件夹
	 */
	private final static String logDir = "/log";

	private static final String LOG_FILE_NAME_PREFIX = "log-";
	private static final String LOG_FILE_NAME_SUFFIX = ".txt";

	/**
	 * Today's log file, creating the folder and the file as needed; null if the folder can't be
	 * made or createNewFile returns false.
	 */
	private static File getLogFile() {
		File logFile = null;
		File logDirFile = new File(getSDResourceDir().getAbsolutePath()
				+ logDir);
		try {
			if (logDirFile.exists() || logDirFile.mkdirs()) {
				Calendar calendar = Calendar.getInstance();
				// Months are zero-based in Calendar, hence the +1; month and day are not
				// zero-padded.
				String dataTime = calendar.get(Calendar.YEAR) + "-"
						+ (calendar.get(Calendar.MONTH) + 1) + "-"
						+ calendar.get(Calendar.DAY_OF_MONTH);
				logFile = new File(logDirFile.getAbsolutePath() + "/"
						+ appName + "-" + LOG_FILE_NAME_PREFIX + dataTime
						+ LOG_FILE_NAME_SUFFIX);
				if (!logFile.exists()) {
					// createNewFile is true only when this call made the file, so old logs are
					// pruned once, at the first write of a new day.
					if (logFile.createNewFile()) {
						// 如果创建新日志成功，则删除之前的日志
						deleteEarliestLog(logDirFile, logFile);
					} else {
						logFile = null;
					}
				}
			}
		} catch (IOException e) {
			Logger.e("EnvironmentShare...exception"
					+ ExceptionUtil.getExceptionStack(e));
		}
		return logFile;
	}

	/**
	 * Deletes each entry whose name does not contain the current log's name, leaving only the
	 * current file; a failed delete is just logged.
	 */
	private static void deleteEarliestLog(File logDirFile, File logFile) {
		for (File currentFile : logDirFile.listFiles()) {
			String fileName = currentFile.getName();
			if (!fileName.contains(logFile.getName())) {// 判断不是当前最新日志
				if (currentFile.delete()) {
					Logger.d("成功删除日志: " + fileName);
				} else {
					Logger.d("删除日志: " + fileName + " 失败");
				}
			}
		}
	}

	/**
	 * 输出日志到日志文件中
	 * 
	 * @param message
	 */
	public static void print(String message) {
		if (message == null) {
			return;
		}
		// Resolved on each call, so writes after the date changes go to the new day's file.
		File logFile = getLogFile();
		if (logFile == null) {
			return;
		}

		RandomAccessFile dataOut = null;
		try {
			byte[] lineEnd = { '\r', '\n' };
			String entry = DateUtil.getCurrentDateTimeStr() + ":　　" + message
					+ new String(lineEnd, "utf-8");
			dataOut = new RandomAccessFile(logFile, "rw");
			// Seeking to the end makes "rw" mode append rather than overwrite from the start.
			dataOut.seek(dataOut.length());
			dataOut.write(entry.getBytes("utf-8"));
		} catch (FileNotFoundException e) {
			Logger.e("EnvironmentShare...exception"
					+ ExceptionUtil.getExceptionStack(e));
		} catch (IOException e) {
			Logger.e("EnvironmentShare...exception"
					+ ExceptionUtil.getExceptionStack(e));
		} finally {
			if (dataOut != null) {
				try {
					dataOut.close();
				} catch (IOException e) {
					Logger.e("EnvironmentShare...exception"
							+ ExceptionUtil.getExceptionStack(e));
				}
			}
		}

	}

	/**
	 * 主文件夹
	 */
	private final static String pelsaTecResourceDir = "/Vois";

	/**
	 * 下载Apk保存的文件夹路径
	 */
	private final static String downLoadApksDir = "/VoisApks";

	/**
	 * The mkdirs result is not checked, so the returned folder may not exist.
	 */
	protected static File getSDResourceDir() {
		File tmsResourceDir = new File(
				EnvironmentShare.getSdCardAbsolutePath() + pelsaTecResourceDir);
		if (!tmsResourceDir.exists()) {
			tmsResourceDir.mkdirs();
		}
		return tmsResourceDir;
	}

	/**
	 * 在SD上存储图片的文件夹路径地址
	 */
	protected final static String ImageDir = "/image";
	protected final static String Image_Suffix = ".png";

	/**
	 * <p>
	 * 文件：下载的Apk文件夹
	 * <p>
	 * 
	 * @return 文件夹对应的File对象
	 */
	public static File getDownLoadApksDir() {
		File downLoadFileDir = new File(getSDResourceDir().getAbsoluteFile()
				+ downLoadApksDir);
		if (!downLoadFileDir.exists()) {
			downLoadFileDir.mkdirs();
		}
		return downLoadFileDir;
	}

	/**
	 * <p>
	 * 判断SD卡上的空闲空间
	 * <p>
	 * 
	 * @param sizeMb
	 *            要判断的空间大小，单位是M
	 * @return 如果大于规定大小，则返回true，否则为false
	 */
	public static boolean isAvaiableSpace(int sizeMb) {
		boolean result = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(sdcard);
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			// Truncates to whole megabytes: 1000 blocks of 4096 bytes is 4,096,000 bytes, giving
			// 3, so asking for 4 returns false.
			long availableSpare = (blocks * blockSize) / (1024 * 1024);
			if (sizeMb <= availableSpare) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * <p>
	 * 获取存储图片的路径
	 * <p>
	 * 
	 * @return File 图片文件夹对应的对象
	 */
	protected static File getImageDir() {
		File imageDirFile = new File(getSDResourceDir().getAbsolutePath()
				+ ImageDir);
		
		if (!(imageDirFile.exists() || imageDirFile.mkdirs())) {
			imageDirFile = null;
			Logger.i("图片文件夹创建失败！");
		}
		return imageDirFile;
	}

	/**
	 * <p>
	 * 创建图片文件
	 * <p>
	 * 
	 * @param fileName
	 *            文件名，为空时按当前时间生成
	 * 
	 * @return 图片文件，创建失败时为null
	 */
	private static File getNewImageFile(String fileName) {
		File imageFile = null;
		try {
			long dataTime = Calendar.getInstance().getTimeInMillis();// 获取系统当前时间
			// A name for which StringUtil.isEmpty is true becomes appName, a hyphen and the
			// current milliseconds.
			fileName = StringUtil.isEmpty(fileName) ? appName + "-" + dataTime
					: fileName;
			File imageDir = getImageDir();
			if (imageDir == null) {
				return null;
			}
			imageFile = new File(imageDir.getAbsolutePath() + "/"
					+ fileName + EnvironmentShare.Image_Suffix);
			// An existing file of that name is reused; .png is always appended.
			if (!(imageFile.exists() || imageFile.createNewFile())) {
				imageFile = null;
				Logger.i("创建图片失败！");
			}
		} catch (IOException e) {
			Logger.e("EnvironmentShare...exception"
					+ ExceptionUtil.getExceptionStack(e));
		}

		return imageFile;
	}

	/**
	 * <p>
	 * 获取新的保存图片的URI
	 * <p>
	 * 
	 * @return
	 */
	public static Uri getNewImageFileUri(String fileName) {
		File file;
		if ((file = getNewImageFile(fileName)) == null) {
			return null;
		} else {
			return Uri.fromFile(file);
		}
	}

	/**
	 * Reads the subscriber ID from the telephony service of the application context.
	 */
	public static String getSubscriberId() {
		TelephonyManager telephoneManager = (TelephonyManager) TmsApplication
				.getAppContext().getSystemService(
						Context.TELEPHONY_SERVICE);
		// 取出IMSI
		return telephoneManager.getSubscriberId();
	}

}
