/*
 * Captures an exception's printed stack trace as a string via a PrintWriter over a StringWriter; a
 * null exception yields a fixed placeholder message instead.
 */
package com.garlerel.mobile.exception;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常处理工具
 * 
 * 
 */
public class ExceptionUtil {

	/*** 从异常类里获取堆栈信息 ***/
	public static String getExceptionStack(Exception ex) {

		if (ex == null){
			return "异常为空！";
		}

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		try {
			ex.printStackTrace(pw);
			return sw.toString();
		} finally{
			try {
				sw.close();
				pw.close();
			} catch (IOException e) {
			}
		}


	}
}
