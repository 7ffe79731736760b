/*
 * Stand-in for the files the app's backend serves (stubs/server): the driver's QR code image
 * (made with com.google.zxing), placeholder pictures for the seeded driver's image URLs, and a
 * placeholder APK for the upgrade download.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

final class FileMaker {

	private FileMaker() {
	}

	/** A PNG of the QR code that encodes the text (UTF-8), size x size pixels. */
	static byte[] qrCodePng(String text, int size) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 2);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		} catch (WriterException e) {
			throw new IllegalArgumentException("QR code not possible for: " + text, e);
		}
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		return png(image);
	}

	/** A plain picture standing in for a seeded photo: a coloured square with a darker frame. */
	static byte[] placeholderPng(int seed) {
		Color fill = Color.getHSBColor((seed % 12) / 12f, 0.45f, 0.9f);
		int inner = fill.getRGB() & 0xFFFFFF;
		int frame = fill.darker().getRGB() & 0xFFFFFF;
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 120; y++) {
			for (int x = 0; x < 120; x++) {
				boolean inside = x >= 8 && x < 112 && y >= 8 && y < 112;
				image.setRGB(x, y, inside ? inner : frame);
			}
		}
		return png(image);
	}

	/**
	 * A placeholder for the upgrade's APK: a zip archive (the APK container format) with one text
	 * entry. It is not installable.
	 */
	static byte[] placeholderApk(String versionName) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			String text = "Placeholder served by the backend stand-in (stubs/server) as the APK of version "
					+ versionName + ". It is not an installable application package.\n";
			zip.write(text.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** The content type of stored image bytes, from their first bytes. */
	static String imageType(byte[] bytes) {
		if (bytes.length >= 8 && (bytes[0] & 0xFF) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
			return "image/png";
		}
		if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8) {
			return "image/jpeg";
		}
		if (bytes.length >= 3 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') {
			return "image/gif";
		}
		return "application/octet-stream";
	}

	/** PNG bytes of the image, written in memory (no ImageIO cache file, no display needed). */
	private static byte[] png(BufferedImage image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
		try (ImageOutputStream stream = new MemoryCacheImageOutputStream(out)) {
			writer.setOutput(stream);
			writer.write(image);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			writer.dispose();
		}
		return out.toByteArray();
	}
}
