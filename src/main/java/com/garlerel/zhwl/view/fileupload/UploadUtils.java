/*
 * Posts a file and a phone number as one multipart form to a given URL. It turns the server's text
 * answer into "1" or "0", and returns "0" on any failure instead of throwing.
 */
package com.garlerel.zhwl.view.fileupload;

import java.io.File;
import java.nio.charset.Charset;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

import com.garlerel.mobile.tools.Logger;

/**
 * 文件上传：以multipart提交文件和手机号，成功返回"1"，失败返回"0"
 */
public class UploadUtils {

	public static String uploadFile(File file, String url, String phoneNo) {
		try {
			MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
			// The parts are keyed "file" and "phoneNo"; FileSystemResource streams the file's
			// bytes as the file part.
			parts.add("file", new FileSystemResource(file));
			parts.add("phoneNo", phoneNo);
			RestTemplate rest = new RestTemplate();
			FormHttpMessageConverter formConverter = new FormHttpMessageConverter();
			// The form converter writes its text parts as UTF-8; both converters are appended
			// after RestTemplate's defaults.
			formConverter.setCharset(Charset.forName("UTF8"));
			rest.getMessageConverters().add(formConverter);
			rest.getMessageConverters().add(new StringHttpMessageConverter());
			String response = rest.postForObject(url, parts, String.class);
			// Boolean.valueOf is true only for a body equal to "true" ignoring case; any other
			// body, including null, gives "0".
			return Boolean.valueOf(response) ? "1" : "0";
		} catch (Exception e) {
			// Every exception, from a missing file to an HTTP error, is logged and reported as
			// "0".
			Logger.e("UploadUtils.uploadFile", e);
			return "0";
		}
	}
}
