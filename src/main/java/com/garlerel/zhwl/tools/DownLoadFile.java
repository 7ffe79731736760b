/*
 * Downloads an APK from a URL on a background thread into a new temp file in the app cache, then
 * opens the package installer for it. downloadFile starts the thread. getRemoteFile streams the
 * response in chunks and calls installFile when the stream ends. installFile exposes the file
 * through FileProvider. An exception during the download is logged and ends the work without
 * installing.
 */
package com.garlerel.zhwl.tools;

import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.garlerel.mobile.tools.Logger;
import com.garlerel.mobile.tools.TmsApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadFile {

	/**
	 * Prefix and suffix passed to createTempFile, which adds a generated middle part to form a
	 * unique name.
	 */
	private static final String fileNa = "Zhwl-android";
	private static final String fileEx = ".apk";
	/**
	 * Checked after each chunk is written. When false, the loop stops without installing.
	 */
	private static boolean mContinue = true;

	/**
	 * Returns immediately. The outcome is only logged, with no callback to the caller.
	 */
	public static void downloadFile(final String filePath) {

		Runnable task = new Runnable() {
			@Override
			public void run() {
				getRemoteFile(filePath);
			}
		};
		new Thread(task).start();
	}

    /**
     * Downloads a file from a URL and installs it
     * 
     * @param urlString
     *            HTTP URL of the file to be downloaded
     */
    private static void getRemoteFile(String urlString)
    {
        try
        {
            // createTempFile creates a new empty file on each call, so the append mode used below
            // still starts from zero bytes.
            File file = File.createTempFile(fileNa, fileEx, TmsApplication.getAppContext().getCacheDir());
            Logger.d("DownloadFile ______ downLoad File name is ==" + file.getName() + " in " + file.getAbsolutePath());
            URL url = new URL(urlString);
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestProperty("User-Agent", "NetFox");
            InputStream is = httpConnection.getInputStream();
            FileOutputStream fos = new FileOutputStream(file, true);

            // 204800 bytes is 200 KiB, the most that a single read can return.
            byte[] buf = new byte[204800];// 200K bytes
            int numread = 0;
            while(true){
                numread = is.read(buf);
                // read returns -1 at end of stream, and only that case starts the install.
                if(numread <=0){
                    Logger.i("DownloadFile ______ new application download over,Will install ... ");
                    installFile(file);
                    break;
                }else{
                    fos.write(buf, 0, numread);
                    if(!mContinue)
                        break;
                }
            }
            // A failure while closing is logged here and does not affect an install that has
            // already started.
            try
            {
                httpConnection.disconnect();
                fos.close();
                is.close();
            }
            catch (Exception ex)
            {
                Logger.e("DownloadFile ______ Can't close Stream , On downLoad application  has some Error: "
                        + ex.getMessage(), ex);
                Logger.e("DownloadFile ______ downLoad application  has some Error: " + ex.getMessage(), ex);
            }
        }
        catch (Exception e)
        {
            // Covers file creation, a bad URL, connection and read errors; no install has happened
            // on this path.
            Logger.e("DownloadFile ______ downLoad application  has some Error: " + e.getMessage(), e);
            return;
        }
    }

	/*
	 * install new file
	 */
	private static void installFile(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The installer reads the file through the app's FileProvider, with a read grant.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// getUriForFile throws if this authority or its path configuration does not cover the
		// cache directory; the exception reaches the outer catch and is logged.
		intent.setDataAndType(FileProvider.getUriForFile(TmsApplication.getAppContext(), "com.garlerel.zhwl.fileprovider", file),
				"application/vnd.android.package-archive");
		// It is started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set
		// above.
		TmsApplication.getAppContext().getApplicationContext().startActivity(intent);
		// The file is only marked for deletion when the VM exits, so it is still present while the
		// installer reads it.
		file.deleteOnExit();
	}

}
