/*
 * Declares the HTTP JSON client contract. GET methods take a path plus query arguments, given
 * either as a String map or as Parameter varargs, and return the body as a String, Boolean, Long,
 * Integer or an object of a given class. POST methods send an object as the request body. The
 * generic T is the result type of the object and list methods, and every method reports failure as
 * TmsException.
 */
package com.garlerel.mobile.business;

import com.garlerel.mobile.exception.TmsException;
import com.garlerel.mobile.model.Parameter;

import java.util.Map;

public interface IServices<T> {
	
	String  HttpGetJsonForString(String uri, Map<String, String> paramsMap)
			throws TmsException;
	
	Boolean HttpGetJsonForBoolean(String uri,Parameter... parameters)
			throws TmsException;

	Boolean HttpGetJsonForBoolean(String uri,Map<String, String> paramsMap)
			throws TmsException;
	
	Long HttpGetJsonForLong(String uri,Parameter... parameters)
			throws TmsException;

	Long HttpGetJsonForLong(String uri,Map<String, String> paramsMap)
			throws TmsException;
	
	Integer HttpGetJsonForInteger(String uri,Parameter... parameters)
			throws TmsException;

	Integer HttpGetJsonForInteger(String uri,Map<String, String> paramsMap)
			throws TmsException;

	String HttpGetJsonForString(String uri,Parameter... parameters)
			throws TmsException;

	/**
	 * clazz is a wildcard Class, so the signature does not tie it to T; the caller must pick a T
	 * that matches the class the body is converted to.
	 */
	T HttpGetJsonForObject(String uri, Class<?> clazz,
			Map<String, String> paramsMap) throws TmsException;

	T HttpGetJsonForList(String uri, Class<?> clazz,
			Map<String, String> paramsMap) throws TmsException;

	T HttpGetJsonForObject(String uri, Class<?> clazz,
			Parameter... parameters) throws TmsException;

	T HttpGetJsonForList(String uri, Class<?> clazz,
			Parameter... parameters) throws TmsException;

	 Boolean HttpPostJsonForBoolean(String uri,Object object) throws TmsException;
	 Long HttpPostJsonForLong(String uri, Object RequestBody) throws TmsException;
	 String HttpPostJsonForString(String uri, Object RequestBody) throws TmsException;
	 T HttpPostJsonForObject(String uri, Class<?> clazz,
				Object JsonObject) throws TmsException;

	 T HttpPostJsonForList(String uri, Class<?> clazz,
				Object JsonObject) throws TmsException;
}
