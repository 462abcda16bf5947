/*
 * Sends three kinds of redemption requests whose target and parameters come from a supplied URL,
 * and shows the server's message in a popup. Each public method parses the URL and builds a
 * one-off Retrofit client whose base is the URL's scheme and host. It then calls the matching
 * ExchangeService method, passing the URL without its query as an absolute @Url. Entry and goods
 * requests are form POSTs that pass through ParamsInterceptor, which adds a signature; the lottery
 * request is a GET that copies every query parameter and logs full bodies. All three share one
 * static progress dialog, which is shown on subscribe and cleared in doFinally.
 */
package com.dravator.client.auto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.text.TextUtils;

import com.dravator.client.AlertPopup;
import com.dravator.client.bridge.data.ExchangeData;
import com.dravator.client.log.Logger;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class ExchangeUtil {

	/**
	 * Shared by all three flows and set to null when each request ends, so a later call either
	 * reuses an instance owned by the same activity or creates a new one; overlapping calls share
	 * it, and the first to finish cancels and clears it.
	 */
	private static ProgressDialog progressDialog;


	public interface ExchangeService {

		@FormUrlEncoded
		@POST
		Observable<ExchangeData> exchangeEntry(@Url String url, @FieldMap HashMap<String, String> params);

		@FormUrlEncoded
		@POST
		Observable<ExchangeData> exchangeGoods(@Url String url, @FieldMap HashMap<String, String> params);

		/**
		 * This header is what ParamsInterceptor checks to pass a request through unsigned; the
		 * lottery client built below does not add that interceptor, and the map is sent as query
		 * parameters.
		 */
		@Headers(ParamsInterceptor.HEADER_SIGN_FILTER + ":true")
		@GET
		Observable<ExchangeData> exchangeLottery(@Url String url, @QueryMap Map<String, String> params);
	}

	/**
	 * 话题入场券核销
	 */
	public static void exchangeEntry(final Activity activity, String url, String mobile, String appKey, String appSecret) {
		// A null activity, or an empty url or mobile, returns silently without showing a dialog or
		// popup.
		if (activity == null) {
			return;
		}
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(mobile)) {
			return;
		}
		// Any exception thrown while building the request inside flatMap reaches onError and shows
		// the same failure popup as a failed call.
		Observable.just(url)//
			.map(Uri::parse)//
			.flatMap(new Function<Uri, ObservableSource<ExchangeData>>() {
				@NonNull
				@Override
				public ObservableSource<ExchangeData> apply(@io.reactivex.rxjava3.annotations.NonNull Uri uri) throws Throwable {
					Set<String> queryParameterNames = uri.getQueryParameterNames();
					ExchangeEntryParam params = new ExchangeEntryParam();
					// Only appId and entryId are read from the query, and each is set only when
					// present; every other query parameter is dropped.
					if (queryParameterNames.contains("appId")) {
						params.setAppId(uri.getQueryParameter("appId"));
					}
					if (queryParameterNames.contains("entryId")) {
						params.setEntryId(uri.getQueryParameter("entryId"));
					}
					params.setAppKey(appKey);
					params.setAppSecret(appSecret);
					params.setMobile(mobile);
					// A new client is built per call, with 10-second connect and whole-call
					// timeouts, and ParamsInterceptor adds the signature field to the form.
					Retrofit retrofit = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
						.addCallAdapterFactory(RxJava3CallAdapterFactory.create())
						.client(new OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS)
							.connectTimeout(10, TimeUnit.SECONDS)
							.addInterceptor(new ParamsInterceptor()).build())
						.baseUrl(uri.getScheme() + "://" + uri.getHost() + "/")
						.build();

					String urlPath = uri.toString();
					if (urlPath.contains("?")) {
						urlPath = urlPath.substring(0, urlPath.indexOf("?"));
					}
					return retrofit.create(ExchangeService.class).exchangeEntry(urlPath, params.getMapNotNull());
				}
			}).subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
				// The subscribeOn(mainThread) placed after doOnSubscribe makes this callback run
				// on the main thread, so the dialog is created and shown there, while the earlier
				// subscribeOn(io) keeps the flatMap work on an io thread.
				@Override
				public void accept(final Disposable disposable) throws Exception {
					// Reuses the shared dialog only when its owner is this activity; otherwise a
					// new one is made and bound to this activity.
					if (progressDialog == null || progressDialog.getOwnerActivity() != activity) {
						progressDialog = new ProgressDialog(activity);
						progressDialog.setOwnerActivity(activity);
					}
					progressDialog.show();
				}
			}).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doFinally(new Action() {
				// Runs after onNext/onError or on disposal; it cancels the dialog and nulls the
				// field so the next call starts fresh.
				@Override
				public void run() throws Throwable {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					progressDialog = null;
				}
			}).subscribe(new Observer<ExchangeData>() {
				@Override
				public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

				}

				@Override
				public void onNext(@io.reactivex.rxjava3.annotations.NonNull ExchangeData exchangeData) {
					// Shows whatever message the server returned, because nothing else in
					// ExchangeData is inspected.
					AlertPopup.Builder builder = new AlertPopup.Builder(activity);
					builder.popup.cancelable = true;
					builder.popup.message = exchangeData.getMsg();
					builder.setSize(AlertPopup.dp(20.0F), AlertPopup.dp(20.0F)).popup.show();
				}

				// Network, HTTP and parsing failures all end here with the same fixed failure
				// text; the cause only goes to the stack trace output.
				@Override
				public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
					AlertPopup.Builder builder = new AlertPopup.Builder(activity);
					builder.popup.cancelable = true;
					builder.popup.message = "核销失败";
					builder.setSize(AlertPopup.dp(20.0F), AlertPopup.dp(20.0F)).popup.show();
					e.printStackTrace();
				}

				@Override
				public void onComplete() {

				}
			});
	}


	/**
	 * 积分兑换核销
	 */
	public static void exchangeIntegralGoods(final Activity activity, String url, String mobile, String appKey, String appSecret) {
		// Same flow as exchangeEntry, except that orderId replaces entryId and the form is posted
		// through exchangeGoods; a null activity, or an empty url or mobile, returns without any
		// UI.
		if (activity == null) {
			return;
		}
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(mobile)) {
			return;
		}
		Observable.just(url)//
			.map(Uri::parse)//
			.flatMap(new Function<Uri, ObservableSource<ExchangeData>>() {
				@NonNull
				@Override
				public ObservableSource<ExchangeData> apply(@io.reactivex.rxjava3.annotations.NonNull Uri uri) throws Throwable {
					Set<String> queryParameterNames = uri.getQueryParameterNames();
					ExchangeIntegralGoodsParam params = new ExchangeIntegralGoodsParam();
					if (queryParameterNames.contains("appId")) {
						params.setAppId(uri.getQueryParameter("appId"));
					}
					if (queryParameterNames.contains("orderId")) {
						params.setOrderId(uri.getQueryParameter("orderId"));
					}
					params.setMobile(mobile);
					params.setAppKey(appKey);
					params.setAppSecret(appSecret);

					Retrofit retrofit = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
						.addCallAdapterFactory(RxJava3CallAdapterFactory.create())
						.client(new OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS)
							.connectTimeout(10, TimeUnit.SECONDS)
							.addInterceptor(new ParamsInterceptor()).build())
						.baseUrl(uri.getScheme() + "://" + uri.getHost() + "/")
						.build();

					String urlPath = uri.toString();
					if (urlPath.contains("?")) {
						urlPath = urlPath.substring(0, urlPath.indexOf("?"));
					}
					return retrofit.create(ExchangeService.class).exchangeGoods(urlPath, params.getMapNotNull());
				}
			}).subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
				@Override
				public void accept(final Disposable disposable) throws Exception {
					if (progressDialog == null || progressDialog.getOwnerActivity() != activity) {
						progressDialog = new ProgressDialog(activity);
						progressDialog.setOwnerActivity(activity);
					}
					progressDialog.show();
				}
			}).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doFinally(new Action() {
				@Override
				public void run() throws Throwable {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					progressDialog = null;
				}
			}).subscribe(new Observer<ExchangeData>() {
				@Override
				public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

				}

				@Override
				public void onNext(@io.reactivex.rxjava3.annotations.NonNull ExchangeData exchangeData) {
					AlertPopup.Builder builder = new AlertPopup.Builder(activity);
					builder.popup.cancelable = true;
					builder.popup.message = exchangeData.getMsg();
					builder.setSize(AlertPopup.dp(20.0F), AlertPopup.dp(20.0F)).popup.show();
				}

				@Override
				public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
					AlertPopup.Builder builder = new AlertPopup.Builder(activity);
					builder.popup.cancelable = true;
					builder.popup.message = "核销失败";
					builder.setSize(AlertPopup.dp(20.0F), AlertPopup.dp(20.0F)).popup.show();
					e.printStackTrace();
				}

				@Override
				public void onComplete() {

				}
			});
	}


	/**
	 * 抽奖核销
	 */
	public static void exchangeLottery(final Activity activity, String url, String phone) {
		// Takes a phone number and no app credentials, and returns silently on a null activity or
		// an empty url or phone.
		if (activity == null) {
			return;
		}
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(phone)) {
			return;
		}
		Observable.just(url)//
			.map(Uri::parse)//
			.flatMap(new Function<Uri, ObservableSource<ExchangeData>>() {
				@NonNull
				@Override
				public ObservableSource<ExchangeData> apply(@io.reactivex.rxjava3.annotations.NonNull Uri uri) throws Throwable {
					Set<String> queryParameterNames = uri.getQueryParameterNames();
					HashMap<String, String> params = new HashMap<>();
					// Copies every query parameter; for a name repeated in the URL,
					// getQueryParameter returns only its first value, so later duplicates are
					// lost.
					for (String name : queryParameterNames) {
						params.put(name, uri.getQueryParameter(name));
					}
					// Put after the copy so that the caller's phone overrides any phone parameter
					// in the URL.
					params.put("phone", phone);
					// This client logs full request and response bodies through Logger and has no
					// ParamsInterceptor, so no signature is added.
					Retrofit retrofit = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
						.addCallAdapterFactory(RxJava3CallAdapterFactory.create())
						.client(new OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS)
							.connectTimeout(10, TimeUnit.SECONDS)
							.addInterceptor(new HttpLoggingInterceptor(Logger::info).setLevel(HttpLoggingInterceptor.Level.BODY))
							.build())
						.baseUrl(uri.getScheme() + "://" + uri.getHost() + "/")
						.build();

					String urlPath = uri.toString();
					if (urlPath.contains("?")) {
						urlPath = urlPath.substring(0, urlPath.indexOf("?"));
					}
					// @QueryMap rebuilds the query removed from the path, so the server receives
					// the original parameters plus phone.
					return retrofit.create(ExchangeService.class).exchangeLottery(urlPath, params);
				}
			}).subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
				@Override
				public void accept(final Disposable disposable) throws Exception {
					// Unlike the other two flows, this always creates a new dialog rather than
					// reusing the shared one.
					progressDialog = new ProgressDialog(activity);
					progressDialog.show();
				}
			}).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doFinally(new Action() {
				@Override
				public void run() throws Throwable {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					progressDialog = null;
				}
			}).subscribe(new Observer<ExchangeData>() {
				@Override
				public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

				}

				@Override
				public void onNext(@io.reactivex.rxjava3.annotations.NonNull ExchangeData exchangeData) {
					AlertPopup.Builder builder = new AlertPopup.Builder(activity);
					builder.popup.cancelable = true;
					builder.popup.message = exchangeData.getMsg();
					builder.setSize(AlertPopup.dp(20.0F), AlertPopup.dp(20.0F)).popup.show();
				}

				@Override
				public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
					AlertPopup.Builder builder = new AlertPopup.Builder(activity);
					builder.popup.cancelable = true;
					builder.popup.message = "核销失败";
					builder.setSize(AlertPopup.dp(20.0F), AlertPopup.dp(20.0F)).popup.show();
					e.printStackTrace();
				}

				@Override
				public void onComplete() {

				}
			});
	}
}
