/*
 * Adds a "signature" value, computed from a request's parameter values, to outgoing requests;
 * requests with a non-empty filterSignature header are left alone. GET and DELETE requests are
 * signed from their query values, form POSTs from their form values, and JSON POSTs from their
 * top-level JSON values. Any apiSign parameter is dropped from the request that is sent, but its
 * value is still among the signed values. encryptParamsValues sorts the values, joins them and
 * hashes the result with MD5Utils. The static media-type helpers and parseParams let the JSON
 * branch detect and read the body.
 */
package com.dravator.client.auto;

import android.text.TextUtils;

import com.dravator.client.log.Logger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsInterceptor implements Interceptor {

	/**
	 * Any non-empty value in this header skips signing, and the header itself stays on the
	 * request.
	 */
	public static final String HEADER_SIGN_FILTER = "filterSignature";

	public ParamsInterceptor() {
	}


	@Override
	public Response intercept(Chain chain) throws IOException {
		Request chainRequest = chain.request();
		String signFilter = chainRequest.header(HEADER_SIGN_FILTER);
		if (!TextUtils.isEmpty(signFilter)) {
			return chain.proceed(chainRequest);
		}
		Request.Builder builder = chainRequest.newBuilder();
		HttpUrl.Builder urlBuilder = chainRequest.url().newBuilder();
		String method = chainRequest.method();
		//parse params
		List<String> paramsValues = new ArrayList<>();
		if ("GET".equalsIgnoreCase(method) || "DELETE".equalsIgnoreCase(method)) {
			HttpUrl url = chainRequest.url();
			// A GET or DELETE with no query is sent unchanged; other methods such as PUT fall
			// through to an unchanged request as well.
			if (url.encodedQuery() != null) {
				// Collects one value per distinct name, the first value if a name repeats.
				Set<String> queryParameterNames = url.queryParameterNames();
				for (String name : queryParameterNames) {
					paramsValues.add(url.queryParameter(name));
				}
				// apiSign is removed only after its value was collected, so it still counts toward
				// the signature.
				urlBuilder.removeAllQueryParameters("apiSign");
				urlBuilder.addEncodedQueryParameter("signature", encryptParamsValues(paramsValues));
				builder.url(urlBuilder.build());
			}
		} else if ("POST".equalsIgnoreCase(method)) {
			FormBody.Builder formBuilder = new FormBody.Builder();
			boolean isForm = chainRequest.body() instanceof FormBody;
			if (isForm) {
				FormBody formBody = ((FormBody) chainRequest.body());
				boolean hasSign = false;
				for (int i = 0; i < formBody.size(); i++) {
					paramsValues.add(formBody.value(i));
					if (!"apiSign".equalsIgnoreCase(formBody.encodedName(i))) {
						formBuilder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i));
					}
					if (TextUtils.equals(formBody.name(i), "signature")) {
						hasSign = true;
					}
				}
				// A field named signature is kept as it is, and its value was also collected; a
				// signature is computed and added only when that field is absent.
				if (!hasSign) {
					formBuilder.addEncoded("signature", encryptParamsValues(paramsValues));
				}
				builder.post(formBuilder.build());
			} else if (isPostJson(chainRequest.body())) {
				RequestBody copy = chainRequest.body();
				assert copy != null;
				// If the body's type is not parseable, parseParams returns a fixed message that
				// JSONObject rejects; the catch below then leaves the original body in the
				// builder, and the request goes out unsigned.
				String param = parseParams(copy);
				try {
					JSONObject jsonObject = new JSONObject(param);
					boolean hasSign = false;
					Iterator<String> keys = jsonObject.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						paramsValues.add(jsonObject.optString(key));
						if (TextUtils.equals(key, "signature")) {
							hasSign = true;
						}
					}
					jsonObject.remove("apiSign");
					if (!hasSign) {
						jsonObject.put("signature", encryptParamsValues(paramsValues));
					}
					String jsonParam = jsonObject.toString();
					assert chainRequest.body() != null;
					RequestBody body = chainRequest.body();
					builder.post(RequestBody.create(jsonParam, body.contentType()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		//创建一个Request
		final Request request = builder.build();

		//执行请求
		return chain.proceed(request);
	}

	//Post请求body是否是json类型
	private boolean isPostJson(RequestBody requestBody) {
		if (requestBody == null) {
			return false;
		}
		MediaType mediaType = requestBody.contentType();
		if (mediaType == null) {
			return false;
		}
		return isJson(mediaType);
	}

	//判断是否是可解析的文本类型
	public static boolean isParseable(MediaType mediaType) {
		// Checks for substrings in the lower-cased media type string, so "application/json;
		// charset=utf-8" counts as JSON; null is rejected first because the single-type helpers
		// call toString on their argument.
		return mediaType != null && (mediaType.toString()
			.toLowerCase()
			.contains("text") || isJson(mediaType) || isForm(mediaType) || isHtml(mediaType) || isXml(mediaType) || isJavascript(
			mediaType));
	}

	public static boolean isJson(MediaType mediaType) {
		return mediaType.toString()
			.toLowerCase()
			.contains("json");
	}

	public static boolean isXml(MediaType mediaType) {
		return mediaType.toString()
			.toLowerCase()
			.contains("xml");
	}

	public static boolean isHtml(MediaType mediaType) {
		return mediaType.toString()
			.toLowerCase()
			.contains("html");
	}

	public static boolean isForm(MediaType mediaType) {
		return mediaType.toString()
			.toLowerCase()
			.contains("x-www-form-urlencoded");
	}

	public static boolean isJavascript(MediaType mediaType) {
		return mediaType.toString()
			.toLowerCase()
			.contains("x-javascript");
	}

	//解析请求服务器的请求参数
	public static String parseParams(RequestBody body) {
		// Copies the body into an okio Buffer and decodes it with the charset named in the content
		// type, falling back to UTF-8; a body of unknown type, or one that fails to write, yields
		// the fixed text instead of an exception.
		if (!isParseable(body.contentType()))
			return "This params isn't parsed";
		try {
			Buffer requestBuffer = new Buffer();
			body.writeTo(requestBuffer);
			Charset charset = Charset.forName("UTF-8");
			MediaType contentType = body.contentType();
			if (contentType != null) {
				charset = contentType.charset(charset);
			}
			return requestBuffer.readString(charset);
		} catch (Exception e) {
			return "This params isn't parsed";
		}
	}

	/**
	 * Parameter names play no part: the values are sorted in natural String order and joined with
	 * no separator, so ["b", "10", "2"] sorts to "10", "2", "b" and joins to "102b" before
	 * hashing. Each value, the joined text and the hash are logged.
	 */
	public static String encryptParamsValues(List<String> paramsValues) {
		if (!paramsValues.isEmpty()) {
			Collections.sort(paramsValues);
		}
		StringBuffer builder = new StringBuffer();
		for (String name : paramsValues) {
			builder.append(name);
			Logger.info(name);
		}
		String signature = builder.toString();
		Logger.info(signature);
		signature = MD5Utils.getMD5(signature);
		Logger.info(signature);
		return signature;
	}
}
