/*
 * Reports a user action (share, comment, praise sent as like, or read) to a signing log service.
 * The report is skipped when a response stored today under the same user, event and activity key
 * has status 590 or 591. Otherwise the parameter values plus appSecret are signed, and the signed
 * map is AES-encrypted as JSON and sent as a GET query together with appKey. Each response is
 * saved in KeyValueStore under that key.
 */
package com.dravator.client.auto;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dravator.client.AesUtil;
import com.dravator.client.DateUtil;
import com.dravator.client.KeyValueStore;
import com.dravator.client.StrUtil;
import com.dravator.client.bridge.data.SignLogData;
import com.dravator.client.log.Logger;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public class SignInAddIntegral {

	/**
	 * Built once on first use and kept for the life of the process, so the isTest value of the
	 * first call fixes the base URL for every later call.
	 */
	private static Retrofit retrofit;
	/**
	 * Static and set by other code; when it is empty it is left out of the storage key, and it is
	 * passed to SignLogParam as it stands.
	 */
	public static String activityId;

	public static void addIntegralCloud(String userId, String mobile, String event, String aesKey, String appKey, String appSecret, boolean isTest) {
		Log.e("SignIn", "addIntegralCloud start");
		SignLogParam params = null;
		if (event == null) {
			return;
		}
		// Only these four events build params; any other event leaves params null, so the method
		// ends after building the key without sending anything.
		switch (event) {
			case "share":
			case "comment":
			case "praise":
			case "read":
				if (TextUtils.equals("praise", event)) {
					event = "like";
				}
				params = new SignLogParam(appKey, userId, mobile, activityId, event);
				break;
		}
		// praise is renamed before the key is built, so userId u1, event praise and activityId 7
		// give u1:EVENT_like:ACTIVITY_7; without an activityId the key ends at EVENT_like.
		String signKey = userId + ":EVENT_" + event;
		if (!TextUtils.isEmpty(activityId)) {
			signKey += ":ACTIVITY_" + activityId;
		}
		if (params != null) {
			SignLogData signLogData = new Gson().fromJson(KeyValueStore.getInstance().get(signKey), SignLogData.class);
			// A stored entry counts only if it has a non-zero timestamp that DateUtil.formatDay
			// maps to the same day as now; an entry from an earlier day, or one from today with
			// another status, lets the request go out again.
			if (signLogData != null && signLogData.getTimeStamp() != 0 && TextUtils.equals(DateUtil.formatDay(signLogData.getTimeStamp()), DateUtil.formatDay(System.currentTimeMillis()))) {
				// already handled today
				if (590 == signLogData.status || 591 == signLogData.status) {
					Log.e("SignIn", "complete: " + signLogData);
					return;
				}
			}
			String finalSignKey = signKey;
			Observable.just(params).flatMap(new Function<SignLogParam, ObservableSource<SignLogData>>() {
				@NonNull
				@Override
				public ObservableSource<SignLogData> apply(SignLogParam signLogParam) throws Throwable {
					// Signs the values of the param map plus appSecret, which is hashed but never
					// sent; the signature joins the map before the map is serialized and encrypted
					// into the data field.
					HashMap<String, String> params = signLogParam.getMap();
					ArrayList<String> paramsValues = new ArrayList<>();
					for (String key : params.keySet()) {
						paramsValues.add(params.get(key));
					}
					paramsValues.add(appSecret);
					params.put("signature", encryptParamsValues(paramsValues));
					HashMap<String, String> form = new HashMap<>();
					form.put("data", AesUtil.encrypt(new Gson().toJson(params), aesKey));
					form.put("appKey", appKey);
					Log.e("SignIn", "params: " + form);
					if (retrofit == null) {
						retrofit = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
							.addCallAdapterFactory(RxJava3CallAdapterFactory.create())
							.client(new OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS)
								.connectTimeout(10, TimeUnit.SECONDS)
								.addInterceptor(new HttpLoggingInterceptor(Logger::info).setLevel(HttpLoggingInterceptor.Level.BODY))
								.build())
							.baseUrl(getBaseUrl(isTest))
							.build();
					}
					return retrofit.create(SignService.class).acceptLog(form);
				}
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SignLogData>() {
				@Override
				public void onSubscribe(@NonNull Disposable d) {

				}

				@Override
				public void onNext(@NonNull SignLogData signLogData) {
					Log.e("SignIn", "response: " + signLogData);
					// Stores every response whatever its status, so the next call on the same day
					// checks this entry; errors store nothing, so a later call tries again.
					KeyValueStore.getInstance().put(finalSignKey, new Gson().toJson(signLogData));
				}

				@Override
				public void onError(@NonNull Throwable throwable) {
					Log.e("SignIn", StrUtil.newBuilder("onError: ").append(throwable.getMessage()).toString());
				}

				@Override
				public void onComplete() {

				}
			});
		}
	}

	/**
	 * Picks one of two fixed https base URLs according to isTest.
	 */
	private static String getBaseUrl(boolean isTest) {
		return StrUtil.newBuilder("https://signapi.").append(isTest ? "test-platform.example" : "sample-client.example").toString();
	}

	/**
	 * Sorts, joins and hashes the same way as ParamsInterceptor.encryptParamsValues, but without
	 * logging; values "b" and "a" with secret "s" sort to a, b, s and join as "abs" before
	 * MD5Utils.getMD5.
	 */
	public static String encryptParamsValues(List<String> paramsValues) {
		if (!paramsValues.isEmpty()) {
			Collections.sort(paramsValues);
		}
		StringBuilder builder = new StringBuilder();
		for (String name : paramsValues) {
			builder.append(name);
		}
		String signature = builder.toString();
		signature = MD5Utils.getMD5(signature);
		return signature;
	}

	public interface SignService {

		@GET("/signapi/third/log/acceptLog")
		Observable<SignLogData> acceptLog(@QueryMap Map<String, String> params);
	}
}
