/*
 * Opens web pages from the app in one of two ways: as a plain ACTION_VIEW intent handed to another
 * app, or inside a trusted web activity hosted by ProxyActivity, whose closing result is reported
 * back. buildUri creates the URLs by appending QueryParam pairs to a parsed base URL. The callback
 * variants of openUrl wait on openUrlInternal's future and deliver success or error on the main
 * thread through MainThreadScheduler. openUrlInternal does its Activity check, URI build and
 * launch on the main thread.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.widget.ImageView;

import com.privonor.android.payments.caching.PayStationCache;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

final class WebUtils {


	public interface IOpenUrlCallback {

		void onOpenUrl(Either<Error, WebUtils.QueryResult> result);

	}

	/**
	 * create(String, ...) rejects an empty name with an Error. of assumes a non-empty name, since
	 * charAt(0) throws on an empty string, and it turns a null value into an empty string.
	 */
	public static final class QueryParam {

		private final NonEmptyString nameNE;
		private final String value;

		public NonEmptyString getName() {
			return nameNE;
		}

		public String getValue() {
			return value;
		}

		public static Either<Error, QueryParam> create(String name, String value) {
			return Either.ofOptional(
				NonEmptyString.of(name).map(n -> create(n, value)),
				() -> Error.forMessage("Query parameter name is empty.")
			);
		}

		public static QueryParam create(NonEmptyString name, String value) {
			return new QueryParam(name, value);
		}

		static QueryParam of(String name, String value) {
			return new QueryParam(NonEmptyString.of(name.charAt(0), name.substring(1)), value != null ? value : "");
		}

		private QueryParam(NonEmptyString nameNE, String value) {
			this.nameNE = nameNE;
			this.value = value;
		}

	}

	public static final class QueryResult {

		private final ProxyActivity.Result result;

		public int getCode() {
			return result.getCode();
		}

		public Intent getData() {
			return result.getData();
		}

		QueryResult(ProxyActivity.Result result) {
			this.result = result;
		}

	}

	/**
	 * Adapts the single-callback interface to the two-consumer overload, wrapping each outcome as
	 * an Either.
	 */
	public static void openUrl(Context context, String url, List<WebUtils.QueryParam> queryParams, WebUtils.IOpenUrlCallback callback) {
		openUrl(
			context,
			url,
			queryParams,
			(result) -> callback.onOpenUrl(Either.right(result)),
			(error) -> callback.onOpenUrl(Either.left(error))
		);
	}

	/**
	 * A null onOpenUrlError drops errors silently, but onOpenUrlSuccess is always invoked on
	 * success. It receives null when the proxy closed without a result.
	 */
	public static void openUrl(Context context, String url, List<WebUtils.QueryParam> queryParams, Consumer<WebUtils.QueryResult> onOpenUrlSuccess, Consumer<Error> onOpenUrlError) {
		FutureUtils.ifCompleted(
			openUrlInternal(context, url, queryParams),
			either -> either.voidFold(
				error -> {
					if (onOpenUrlError != null) {
						MainThreadScheduler.schedule(() -> onOpenUrlError.accept(error));
					}
				},
				result -> MainThreadScheduler.schedule(() -> onOpenUrlSuccess.accept(result.orElse(null)))
			)
		);
	}

	/**
	 * Returns right as soon as some app can handle the VIEW intent, before the activity has
	 * started. A later startActivity failure on the main thread is only logged.
	 */
	public static Either<Error, Void> openUrl(Context context, String url, List<WebUtils.QueryParam> queryParams) {
		return buildUri(url, queryParams).flatMapRight(uri -> {
			try {
				Intent intent = (new Intent("android.intent.action.VIEW", uri));
				Logger.debug(String.format(Locale.getDefault(), "[WebUtils][OpenURL] Opening URL: uri=%s", uri.toString()));

				// resolveActivity returns null when no installed app handles the URI, and that
				// case is reported as having no browser.
				if (intent.resolveActivity(context.getPackageManager()) != null) {

					MainThreadScheduler.schedule(() -> {
						try {
							context.startActivity(intent);
						} catch (Exception e) {
							Logger.error(Error.of(e, "Failed to start an activity for the `ACTION_VIEW` intent: %s", uri.toString()));
						}
					});

					return Either.rightUnit();
				} else {

					return Either.left(Error.of(
						"Tried to open the URL, but there's no browser available on the device (uri=%s)",
						uri.toString()
					));

				}
			} catch (Exception e) {

				return Either.left(Error.of(e, "Failed to open the URL (uri=%s)", uri.toString()));

			}
		});
	}

	/**
	 * The future completes right with the proxy's result when the proxy closes, or with an empty
	 * Optional if it closed without a result. It completes left when the context is not an
	 * Activity, the URI cannot be built, or the launch throws.
	 */
	static CompletableFuture<Either<Error, Optional<WebUtils.QueryResult>>> openUrlInternal(Context hostContext, String url, List<WebUtils.QueryParam> queryParams) {
		CompletableFuture<Either<Error, Optional<WebUtils.QueryResult>>> future = new CompletableFuture<>();

		MainThreadScheduler.schedule(() -> Either.right(hostContext)
			.flatMapRight(context -> Either.ofNullable(context instanceof Activity ? (Activity) context : null, () -> Error.of("The supplied context is not an activity")))
			.flatMapRight(context -> buildUri(url, queryParams).mapRight(uri -> Pair.create(context, uri)))
			.voidFold(
				error -> FutureUtils.completeAsLeft(future, error),
				pair -> {
					final Activity activity = pair.first;
					final Uri uri = pair.second;
					try {

						ProxyActivity.open(activity, new ProxyActivity.IListener() {
							@Override
							public void onProxyActivityOpened(Activity proxyActivity) {
								Logger.debug(
									"[WebUtils] Opening URL='" + url + "' (query_params=[" + WebUtils.queryParamsToString(queryParams).orElse("") + "])"
								);
								// The cached payment session is passed to the launch when one
								// exists, and null otherwise.
								CustomTrustedWebActivity.getInstance().launch(
									new CustomTrustedWebActivity.Request(
										proxyActivity,
										uri.toString(),
										7,
										new CustomTrustedWebActivity.SplashScreen(
											CustomTrustedWebActivityImageRef.getEmpty(),
											ImageView.ScaleType.CENTER,
											R.color.privonor_open_url_background,
											100
										)
									),
									Optional.ofNullable(PayStationCache.Companion.getInstance(proxyActivity).getCachedSession())
										.map(holder -> holder.getSession())
										.orElse(null)
								);
							}

							@Override
							public void onProxyActivityClosed(ProxyActivity.Result result) {
								future.complete(Either.right(Optional.ofNullable(result).map(WebUtils.QueryResult::new)));
							}
						});

					} catch (Exception e) {
						Logger.error("[WebUtils] Failed to open an URL", e);
						FutureUtils.completeAsError(
							future,
							"Failed to open an URL (url='" + url + "', query_params=[" + WebUtils.queryParamsToString(queryParams).orElse("") + "])",
							e
						);
					}
				}
			)
		);

		return future;
	}

	private static Either<Error, Uri> buildUri(String url, List<WebUtils.QueryParam> queryParams) {
		try {
			Uri.Builder urlBuilder = Uri.parse(url).buildUpon();
			if (queryParams != null) {
				for (WebUtils.QueryParam queryParam : queryParams) {
					urlBuilder.appendQueryParameter(queryParam.getName().toString(), queryParam.getValue());
				}
			}
			return Either.right(urlBuilder.build());
		} catch (Exception e) {
			return Either.left(Error.of(e, "Failed to build an URL (url=%s params=%s)", url, WebUtils.queryParamsToString(queryParams).orElse("[]")));
		}
	}

	/**
	 * Returns empty for a null list, which lets each caller choose its own placeholder, such as ""
	 * or "[]".
	 */
	private static Optional<String> queryParamsToString(List<WebUtils.QueryParam> queryParams) {
		return Optional.ofNullable(queryParams).map(nonNullParams -> ListUtils.reduceToString(nonNullParams, param -> param.getName().toString() + "=" + param.getValue()));
	}

}
