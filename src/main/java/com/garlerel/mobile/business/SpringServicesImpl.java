/*
 * Implements the client contract on Spring's RestTemplate. Every public method prefixes the path
 * with the configured base URI, and GET calls first build a query string from a map or from
 * Parameter varargs. Two private senders then fetch either a raw String or a body that Jackson
 * converts into a given class, and POST calls use a third sender that sends a JSON body. All three
 * senders share the static request factory and the static JSESSIONID cookie. Each checks
 * connectivity first, maps Spring and IO failures to TmsException subclasses, and retries by
 * recursion, counting attempts in the instance field requestCount.
 */
package com.garlerel.mobile.business;

import android.util.Log;

import com.garlerel.mobile.consts.BaseConst;
import com.garlerel.mobile.exception.AuthenticationException;
import com.garlerel.mobile.exception.ExceptionUtil;
import com.garlerel.mobile.exception.NotNetworkException;
import com.garlerel.mobile.exception.RequestTimeOutException;
import com.garlerel.mobile.exception.TmsException;
import com.garlerel.mobile.exception.UnCheckException;
import com.garlerel.mobile.exception.UnKnowHostException;
import com.garlerel.mobile.model.Parameter;
import com.garlerel.mobile.tools.ConfigFaced;
import com.garlerel.mobile.tools.Logger;
import com.garlerel.mobile.tools.NetConnection;
import com.garlerel.mobile.tools.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class SpringServicesImpl<T> implements IServices<T> {
	protected static final String TAG = SpringServicesImpl.class.getSimpleName();
	/**
	 * Joined to each path by plain string concatenation, with no separator added.
	 */
	private final static String base_uri = ConfigFaced.BASEURI;
	/**
	 * While non-null, this value is sent unchanged as the whole Cookie header on every GET and
	 * POST. It is static, so all instances share one session value.
	 */
	public static String JSESSIONID = null;
	/**
	 * One factory, with connect and read timeouts from BaseConst, backs every RestTemplate built
	 * here, across all instances.
	 */
	static SimpleClientHttpRequestFactory clientfactory;
	static {
		clientfactory = new SimpleClientHttpRequestFactory();
		clientfactory.setConnectTimeout(BaseConst.ConnectTimeOut);
		clientfactory.setReadTimeout(BaseConst.ReadTimeOut);
	}

	/**
	 * With a limit of 2 and a start of 1, a failing ResourceAccessException gets exactly one
	 * retry: count 1 retries, count 2 throws. A POST gets it only when no connection was made.
	 */
	private final int maxRquestCount = 2;
	/**
	 * Attempt number of the request in progress. A successful exchange sets it back to 1, and so
	 * does a failure that gives up retrying.
	 */
	private int requestCount = 1;

	public String HttpGetJsonForString(String uri,
			Map<String, String> paramsMap) throws TmsException {
		return GetRequestStringByMap(uri, paramsMap);
	}

	public Boolean HttpGetJsonForBoolean(String uri, Parameter... parameters)
			throws TmsException {
		// Boolean.valueOf yields true only for the text true in any letter case; any other body,
		// including null, gives false.
		return Boolean.valueOf(GetRequestStringByParams(uri, parameters));
	}

	public Boolean HttpGetJsonForBoolean(String uri,
			Map<String, String> paramsMap) throws TmsException {
		return Boolean.valueOf(GetRequestStringByMap(uri, paramsMap));
	}

	public Long HttpGetJsonForLong(String uri, Parameter... parameters)
			throws TmsException {
		// Long.valueOf runs outside the sender's try block, so a body such as 12.5, or a null
		// body, fails with NumberFormatException rather than a TmsException.
		return Long.valueOf(GetRequestStringByParams(uri, parameters));
	}

	public Long HttpGetJsonForLong(String uri, Map<String, String> paramsMap)
			throws TmsException {
		return Long.valueOf(GetRequestStringByMap(uri, paramsMap));
	}

	public Integer HttpGetJsonForInteger(String uri, Parameter... parameters)
			throws TmsException {
		// Same parsing rule as the Long variants, but in int range: a body of 3000000000 also
		// throws NumberFormatException.
		return Integer.valueOf(GetRequestStringByParams(uri, parameters));
	}

	public Integer HttpGetJsonForInteger(String uri,
			Map<String, String> paramsMap) throws TmsException {
		return Integer.valueOf(GetRequestStringByMap(uri, paramsMap));
	}

	public String HttpGetJsonForString(String uri, Parameter... parameters)
			throws TmsException {
		return GetRequestStringByParams(uri, parameters);
	}

	public T HttpGetJsonForObject(String uri, Class<?> clazz,
			Map<String, String> paramsMap) throws TmsException {
		// The raw ResponseEntity is cast unchecked to ResponseEntity<T>. The body's real type
		// comes from clazz, so a mismatch with T appears only where the caller uses the result.
		ResponseEntity<T> responseEntity = GetRequestByMap(uri, clazz, paramsMap);
		return responseEntity.getBody();
	}

	public T HttpGetJsonForList(String uri, Class<?> clazz,
			Map<String, String> paramsMap) throws TmsException {
		// Sends exactly the same request as HttpGetJsonForObject; only the clazz passed decides
		// what form the result takes.
		ResponseEntity<T> responseEntity = GetRequestByMap(uri, clazz, paramsMap);
		return responseEntity.getBody();
	}

	public T HttpGetJsonForObject(String uri, Class<?> clazz,
			Parameter... parameters) throws TmsException {
		ResponseEntity<T> responseEntity = GetRequestByParams(uri, clazz, parameters);
		return responseEntity.getBody();
	}

	public T HttpGetJsonForList(String uri, Class<?> clazz,
			Parameter... parameters) throws TmsException {
		ResponseEntity<T> responseEntity = GetRequestByParams(uri, clazz, parameters);
		return responseEntity.getBody();
	}

	private ResponseEntity GetRequestByMap(String uri,
			Class clazz, Map<String, String> params) throws TmsException {
		// The URL is logged later, inside GetRequestBody, right before the exchange.
		String url = StringUtil.addParametersForMap(base_uri+uri, params);
		return GetRequestBody(clazz, url);
	}

	private ResponseEntity GetRequestByParams(String uri,
			Class clazz, Parameter... params) throws TmsException {
		String url = StringUtil.addParametersForParams(base_uri+uri, params);
		return GetRequestBody(clazz, url);
	}

	private String GetRequestStringByMap(String uri,
			Map<String, String> params) throws TmsException {
		String url = StringUtil.addParametersForMap(base_uri+uri, params);
		Logger.i("请求地址为:"+url); 
		return GetRequestForString(url);
	}

	private String GetRequestStringByParams(String uri,
			Parameter... params) throws TmsException {
		String url = StringUtil.addParametersForParams(base_uri+uri, params);
		Logger.d("请求地址为:"+url);
		return GetRequestForString(url);
	}

	/**
	 * Sends one GET with a JSON Accept header and the session cookie, converts the reply into
	 * clazz through the Jackson converter added below, and maps each failure to a TmsException
	 * subclass.
	 */
	private ResponseEntity GetRequestBody(Class clazz, String url)
			throws TmsException {
		// This check runs before every attempt, including a retry, so a retry can fail with
		// NotNetworkException instead.
		if (!NetConnection.isNetworkAvailable()) {
			throw new NotNetworkException("Network is unreachable");
		}

		ResponseEntity responseEntity = null;
		try {
			// ==============================
			// 创建请求头
			// ==============================
			HttpHeaders requestHeaders = new HttpHeaders();

			// 设置返回内容
			List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>();
			acceptableMediaTypes.add(MediaType.APPLICATION_JSON);
			requestHeaders.setAccept(acceptableMediaTypes);
			if (JSESSIONID != null) {
				requestHeaders.set("Cookie", JSESSIONID);
			}
			HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

			// Create a new RestTemplate instance
			RestTemplate restTemplate = new RestTemplate(clientfactory);
			// A new template is built on each call, so the converter added here does not
			// accumulate across requests.
			restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
			Logger.d("请求地址为:" + url);

			responseEntity = restTemplate.exchange(url, HttpMethod.GET,
					requestEntity, clazz);
			
			// Reached only after exchange returns. A retry that succeeds also resets the count, so
			// the next request again starts at attempt 1.
			requestCount = 1;
		} catch (HttpClientErrorException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
			// A 401 becomes AuthenticationException; any status other than 401 or 500 becomes
			// UnKnowHostException.
			if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
				throw new AuthenticationException(e.getMessage(), e);
			} else if (e.getStatusCode() == HttpStatus.INTERNAL_SERVER_ERROR) {
				throw new UnCheckException(e.getMessage(), e);
			} else {
				throw new UnKnowHostException(e.getMessage(), e);
			}
		} catch (ResourceAccessException e) {
			// A failure whose cause is a SocketTimeoutException goes out at once as
			// RequestTimeOutException and is never retried.
			if (e.getCause() != null ) {
				if(e.getCause() instanceof SocketTimeoutException){
					throw new RequestTimeOutException(e.getMessage(), e);
				}
			}
			// At the limit the counter is reset, so the next call has its own retry.
			if (requestCount >= maxRquestCount) {
				requestCount = 1;
				Logger.e(TAG,  ExceptionUtil.getExceptionStack(e));
				throw new UnKnowHostException(e.getMessage(), e);
			} else {
				requestCount++;
				Logger.e(TAG, "正在重复请求服务端接口,请稍后!");
				// The retry runs inside this catch block, so its exceptions go straight to the
				// caller, not to the catch clauses below. Trace: attempt 1 fails, the count
				// becomes 2, attempt 2 fails the same way, and since 2 >= 2 the count resets to 1
				// and UnKnowHostException is thrown.
				responseEntity = GetRequestBody(clazz, url);
			}
		} catch (HttpServerErrorException eh) {
			// Server error replies also become UnKnowHostException, with no retry.
			Logger.e(TAG,  ExceptionUtil.getExceptionStack(eh));
			throw new UnKnowHostException(eh.getMessage(), eh);
		} catch (NullPointerException ex) {
			Log.e(TAG, ex.getMessage(), ex);
			throw new RequestTimeOutException(ex.getMessage(), ex);
		} catch (Exception er) {
			Log.e(TAG, er.getMessage(), er);
			throw new UnCheckException(er.getMessage(), er);
		}
		return responseEntity;
	}

	/**
	 * Follows the same steps and error mapping as GetRequestBody, but reads the reply as a String
	 * through the appended StringHttpMessageConverter and returns only the body, which may be
	 * null.
	 */
	private String GetRequestForString(String url) throws TmsException {
		if (!NetConnection.isNetworkAvailable()) {
			throw new NotNetworkException("Network is unreachable");
		}
		String body = null;
		try {
			// ==============================
			// 创建请求头
			// ==============================
			HttpHeaders requestHeaders = new HttpHeaders();

			// 设置返回内容
			List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>();
			acceptableMediaTypes.add(MediaType.APPLICATION_JSON);
			requestHeaders.setAccept(acceptableMediaTypes);
			if (JSESSIONID != null) {
				requestHeaders.set("Cookie", JSESSIONID);
			}
			HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

			// Create a new RestTemplate instance
			RestTemplate restTemplate = new RestTemplate(clientfactory);
			restTemplate.getMessageConverters().add(new StringHttpMessageConverter());

			ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.GET,
					requestEntity, String.class);
			requestCount = 1;
			body = responseEntity.getBody();

		} catch (HttpClientErrorException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
			if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
				throw new AuthenticationException(e.getMessage(), e);
			} else if (e.getStatusCode() == HttpStatus.INTERNAL_SERVER_ERROR) {
				throw new UnCheckException(e.getMessage(), e);
			} else {
				throw new UnKnowHostException(e.getMessage(), e);
			}
		} catch (ResourceAccessException e) {
			if (e.getCause() != null ) {
				if(e.getCause() instanceof SocketTimeoutException){
					throw new RequestTimeOutException(e.getMessage(), e);
				}
			}
			if (requestCount >= maxRquestCount) {
				requestCount = 1;
				Logger.e(TAG,  ExceptionUtil.getExceptionStack(e));
				throw new UnKnowHostException(e.getMessage(), e);
			} else {
				requestCount++;
				Logger.e(TAG, "正在重复请求服务端接口,请稍后!");
				// The recursive attempt's body becomes this call's result; its failures leave this
				// catch block directly, as in GetRequestBody.
				body = GetRequestForString(url);
			}
		} catch (HttpServerErrorException eh) {
			Logger.e(TAG,  ExceptionUtil.getExceptionStack(eh));
			throw new UnKnowHostException(eh.getMessage(), eh);
		} catch (NullPointerException ex) {
			Logger.e(TAG, ExceptionUtil.getExceptionStack(ex));
			throw new RequestTimeOutException(ex.getMessage(), ex);
		} catch (Exception er) {
			Logger.e(TAG, ExceptionUtil.getExceptionStack(er));
			throw new UnCheckException(er.getMessage(), er);
		}
		return body;
	}

	/**
	 * Expects uri to include base_uri already, since the public POST methods add it; the recursive
	 * retry passes uri unchanged, so the prefix is never doubled. Sends RequestBody as JSON with
	 * the session cookie and converts the reply into clazz.
	 */
	private T PostRequestBody(String uri, Class clazz,
			Object RequestBody) throws TmsException {

		if (!NetConnection.isNetworkAvailable()) {
			throw new NotNetworkException("Network is unreachable");
		}
		T body = null;
		try {
			// ==============================
			// 创建请求头
			// ==============================
			HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.setContentType(MediaType.APPLICATION_JSON);
			if (JSESSIONID != null) {
				requestHeaders.set("Cookie", JSESSIONID);
			}
			HttpEntity requestEntity = new HttpEntity(RequestBody, requestHeaders);

			// Create a new RestTemplate instance
			RestTemplate restTemplate = new RestTemplate(clientfactory);
			// Both converters are appended: the String converter lets the Boolean, Long and String
			// methods read the raw body, and Jackson converts JSON replies into clazz.
			restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
			restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
			Logger.d("请求地址为:"+uri);
			ResponseEntity<T> response = restTemplate.exchange(uri, HttpMethod.POST,
					requestEntity, clazz);
			
			requestCount = 1;
			body = response.getBody();
		} catch (HttpClientErrorException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
			if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
				throw new AuthenticationException(e.getMessage(), e);
			} else if (e.getStatusCode() == HttpStatus.INTERNAL_SERVER_ERROR) {
				throw new UnCheckException(e.getMessage(), e);
			} else {
				throw new UnKnowHostException(e.getMessage(), e);
			}
		} catch (ResourceAccessException e) {
			if (e.getCause() != null ) {
				if(e.getCause() instanceof SocketTimeoutException){
					throw new RequestTimeOutException(e.getMessage(), e);
				}
			}
			// A POST is sent again only when no connection was made, so the server cannot have
			// received it; a connection lost later may have delivered it already.
			if (requestCount >= maxRquestCount || !(e.getCause() instanceof ConnectException)) {
				requestCount = 1;
				Logger.e(TAG,  ExceptionUtil.getExceptionStack(e));
				throw new UnKnowHostException(e.getMessage(), e);
			} else {
				requestCount++;
				Logger.e(TAG, "正在重复请求服务端接口,请稍后!");
				// Trace: attempt 1 fails with a ConnectException cause, 1 < 2, so the count
				// becomes 2 and the POST is resent; a second ConnectException resets the count to
				// 1 and throws UnKnowHostException.
				body = PostRequestBody(uri, clazz, RequestBody);
			}
		} catch (HttpServerErrorException eh) {
			Logger.e(TAG,  ExceptionUtil.getExceptionStack(eh));
			throw new UnKnowHostException(eh.getMessage(), eh);
		} catch (NullPointerException ex) {
			Logger.e(TAG, ExceptionUtil.getExceptionStack(ex));
			throw new RequestTimeOutException(ex.getMessage(), ex);
		} catch (Exception er) {
			Logger.e(TAG, ExceptionUtil.getExceptionStack(er));
			throw new UnCheckException(er.getMessage(), er);
		}
		return body;
	}

	@Override
	public Boolean HttpPostJsonForBoolean(String uri, Object RequestBody)
			throws TmsException {
		// Asking for String.class makes the body a String, so the cast holds. Parsing then follows
		// the GET Boolean rule, where a null body gives false.
		String result = (String) PostRequestBody(base_uri + uri, String.class,
				RequestBody);
		return Boolean.valueOf(result);
	}

	@Override
	public Long HttpPostJsonForLong(String uri, Object RequestBody)
			throws TmsException {
		String result = (String) PostRequestBody(base_uri + uri, String.class,
				RequestBody);
		// As with GET, a null or non-numeric body throws NumberFormatException outside the
		// TmsException mapping.
		return Long.valueOf(result);
	}

	@Override
	public String HttpPostJsonForString(String uri, Object RequestBody)
			throws TmsException {
		return (String) PostRequestBody(base_uri + uri, String.class,
				RequestBody);
	}

	@Override
	public T HttpPostJsonForObject(String uri, Class<?> clazz,
			Object JsonObject) throws TmsException {
		// The Object and List POST variants send the same request; only clazz decides what form
		// the result takes.
		return PostRequestBody(base_uri + uri, clazz, JsonObject);
	}

	@Override
	public T HttpPostJsonForList(String uri, Class<?> clazz,
			Object JsonObject) throws TmsException {
		return PostRequestBody(base_uri + uri, clazz, JsonObject);
	}

}
