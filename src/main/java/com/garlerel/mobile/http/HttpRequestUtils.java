/*
 * Downloads a resource by HTTP GET, writes its bytes to a local file and returns them decoded as a
 * Bitmap.
 */
package com.garlerel.mobile.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garlerel.mobile.consts.BaseConst;

/**
 * HTTP下载：GET一个完整地址，把内容存到本地文件并解码为图片
 */
public class HttpRequestUtils {

	public Bitmap getResultByGet(String url, String localPath) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(BaseConst.ConnectTimeOut);
		conn.setReadTimeout(BaseConst.ReadTimeOut);
		byte[] data;
		try {
			// A non-200 status returns null before anything is read or written, and the finally
			// block still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Buffers the whole body in memory, because the same bytes are needed for both the
			// file and the decoding.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			data = out.toByteArray();
		} finally {
			conn.disconnect();
		}
		File file = new File(localPath);
		// A bare file name has no parent, so directory creation is skipped in that case.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
		// Returns null when the bytes are not an image, but the file has already been written by
		// this point.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
