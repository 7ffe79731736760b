package com.garlerel.zhwl.view.userinfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import cn.pelsatec.phone.model.DriverAndVehicleVo;

import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.consts.UserConst;

import stubserver.BackendServer;

/** What the about-me tests share: the device, the backend stand-in, the logged-in driver, toasts. */
final class AboutMe {

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private AboutMe() {
	}

	/** The device (SD card mounted) and a fresh backend stand-in. */
	static BackendServer start() throws Exception {
		TestSupport.setUp();
		// Port 18080 and the same seed as the other screens. Each test stops the server in
		// tearDown.
		return BackendServer.start(18080, "stubs/server/seed.json", false);
	}

	/** The seeded driver stored as the login stores it; unverified when asked. */
	static DriverAndVehicleVo login(BackendServer server, boolean verified) {
		DriverAndVehicleVo vo = server.driverByImsi(TestSupport.SIM);
		// An unverified driver has both the bd flag and the realName flag cleared.
		if (!verified) {
			vo.setBd(false);
			vo.setRealName(false);
		}
		// Screens read the driver through UserConst, as they do after a real login.
		UserConst.setDriverAndVehicle(vo);
		return vo;
	}

	/** A small real picture written at the path. */
	static File picture(String path) throws Exception {
		File file = new File(path);
		// The parent folders are created first so ImageIO can write the file. The format is png
		// for a .png path and jpg for anything else.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), path.endsWith("png") ? "png" : "jpg", file);
		return file;
	}

	/**
	 * The device's media store as the camera and the gallery use it: each row a picture file under
	 * DCIM, found through its DATA column.
	 */
	public static class Media extends ContentProvider {
		/**
		 * Maps row ids to file paths. add and insert share the one counter, starting at 1, so
		 * their ids never collide.
		 */
		private final Map<Long, String> paths = new HashMap<Long, String>();
		private long next = 1;

		static Media install() {
			// Registered under the "media" authority, so MediaStore URIs resolve to this provider.
			return Robolectric.buildContentProvider(Media.class).create("media").get();
		}

		/** A picture already in the gallery, under that file name. */
		Uri add(String fileName) throws Exception {
			long id = next++;
			// add writes the file at once.
			paths.put(id, new File(Environment.getExternalStorageDirectory(), "DCIM/" + fileName).getPath());
			picture(paths.get(id));
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		}

		/** What the camera does with the row it was given: the photo written to its file. */
		void takePhoto(Uri row) throws Exception {
			// Writes the file that insert only reserved a path for. A row not handed out by add or
			// insert has no path, so this fails.
			picture(paths.get(ContentUris.parseId(row)));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = next++;
			// Only a path is reserved here. The file exists once takePhoto writes it.
			paths.put(id, new File(Environment.getExternalStorageDirectory(), "DCIM/IMG_" + id + ".jpg").getPath());
			return ContentUris.withAppendedId(uri, id);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor holds only the DATA column, whatever projection is asked for. An unknown
			// id gives an empty cursor.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			String path = paths.get(ContentUris.parseId(uri));
			if (path != null) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every row is reported as image/jpeg, even a file written as png.
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Rows are never deleted or updated.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
