/*
 * Wraps the app's backend HTTP calls (device login for a JWT, payment order status and details,
 * event polling and marking, and social-token logins) as futures of Either results. Each public
 * method builds a URL through serverUrl, sends it with sendRequest on one shared OkHttp client,
 * then maps the response on the given executor. Most of them pass the response through
 * parseResponseBody and then branch on the status code into a parsed value or an Error from
 * parseErrorResponse. Transport and parsing failures come back as left values rather than being
 * thrown.
 */
package com.privonor.android.mobile;

import android.net.Uri;

import com.privonor.android.payments.data.AccessToken;
import com.privonor.android.payments.entity.response.InvoicesDataResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Server {

	public static final class AuthCode {

		private final String code;

		public AuthCode(String code) {
			this.code = code;
		}

		public final String getCode() {
			return code;
		}

	}

	public static final class OrderDetails {

		private final List<NonEmptyString> skus;

		public OrderDetails(List<NonEmptyString> skus) {
			this.skus = skus;
		}

		public List<NonEmptyString> getSkus() {
			return skus;
		}

		/**
		 * Reads the first max(numberOfSkus, 1) items of content.items, or fewer if the array is
		 * shorter. For example, numberOfSkus 0 with 3 items reads 1 SKU, and numberOfSkus 5 with 2
		 * items reads 2. An empty items array gives an empty list. A missing key or an empty sku
		 * becomes a left Error that holds the whole JSON, and the cause is dropped.
		 */
		public static Either<Error, OrderDetails> parseJson(JSONObject jsonObject, int numberOfSkus) {
			try {
				JSONArray items = jsonObject.getJSONObject("content").getJSONArray("items");
				final int numberOfItems = items.length();
				int numberOfSkusNE = Math.max(numberOfSkus, 1);
				int count = Math.min(numberOfSkusNE, numberOfItems);

				List<NonEmptyString> skus = new ArrayList<>(numberOfItems);

				for (int i = 0; i < count; ++i) {
					JSONObject itemObject = items.getJSONObject(i);
					Optional<NonEmptyString> sku = NonEmptyString.of(itemObject.getString("sku"));
					if (!sku.isPresent()) {
						throw new Exception(String.format(Locale.getDefault(), "Invalid SKU (item_index=%d)", i));
					}
					skus.add(sku.get());
				}

				return Either.right(new OrderDetails(skus));
			} catch (Exception e) {
				return Either.left(Error.of("Failed to parse order details from JSON:\n%s", jsonObject.toString()));
			}
		}

	}

	public static final class OrderStatusInfo {

		private final List<Invoice> invoices;

		public OrderStatusInfo(List<Invoice> invoices) {
			this.invoices = invoices;
		}

		public List<Invoice> getInvoices() {
			return invoices;
		}

		/**
		 * A missing or empty invoices_data array is an error. Invoices that fail to parse are only
		 * logged and skipped, so a right result may hold fewer invoices than the array, or none at
		 * all.
		 */
		public static Either<Error, OrderStatusInfo> parse(JSONObject jsonObject) {
			try {

				JSONArray invoicesJson = jsonObject.optJSONArray("invoices_data");
				if (invoicesJson == null || invoicesJson.length() == 0) {
					return Either.left(Error.forMessage("No invoices found in the response"));
				}

				List<Invoice> invoices = new ArrayList<>(invoicesJson.length());

				for (int i = 0; i < invoicesJson.length(); ++i) {
					JSONObject json = invoicesJson.getJSONObject(i);
					if (json != null) {
						// Copies the loop counter because the lambda may only capture effectively
						// final locals.
						final int index = i;
						Invoice.parse(json).voidFold(
							err -> Logger.warn("Failed to parse an invoice (%d/%d), skipping..", index + 1, invoicesJson.length()),
							invoices::add
						);
					} else {
						Logger.warn("Invoice is missing (%d/%d), skipping..", i + 1, invoicesJson.length());
					}
				}

				return Either.right(new OrderStatusInfo(invoices));

			} catch (Exception e) {
				return Either.left(Error.forThrowable("Error parsing OrderStatusInfo", e));
			}
		}

		/**
		 * completedOrderId is null when the JSON carries no non-negative order_id, and
		 * getCompletedOrderId exposes that case as an empty Optional.
		 */
		public static final class Invoice {

			private final InvoicesDataResponse.Status status;
			private final long invoiceId;
			private final Long completedOrderId;

			public Invoice(InvoicesDataResponse.Status status, long invoiceId, Long completedOrderId) {
				this.status = status;
				this.invoiceId = invoiceId;
				this.completedOrderId = completedOrderId;
			}

			public InvoicesDataResponse.Status getStatus() {
				return status;
			}

			public long getInvoiceId() {
				return invoiceId;
			}

			public Optional<Long> getCompletedOrderId() {
				return Optional.ofNullable(completedOrderId);
			}

			public static Either<Error, Invoice> parse(JSONObject json) {
				// -1 is the sentinel for a missing or non-numeric invoice_id, so an actual id of
				// -1 is rejected as well.
				long invoiceId = json.optLong("invoice_id", -1);
				if (invoiceId == -1) {
					return Either.left(Error.forMessage("Missing or invalid `invoice_id`"));
				}

				int statusIndex = json.optInt("status", -1);
				// status is a 1-based index into the Status enum: 1 maps to the first constant and
				// values().length to the last. Zero, negatives, a missing field or anything past
				// the end gives null.
				InvoicesDataResponse.Status status = statusIndex >= 1 && statusIndex <= InvoicesDataResponse.Status.values().length ? InvoicesDataResponse.Status.values()[statusIndex - 1] : null;
				if (status == null) {
					return Either.left(Error.forMessage("Invalid or missing status value: " + statusIndex));
				}

				// Any negative order_id, including the -1 default for a missing key, becomes a
				// null completedOrderId.
				long completedOrderId = json.optLong("order_id", -1);

				return Either.right(new Invoice(status, invoiceId, completedOrderId >= 0 ? (Long) completedOrderId : null));
			}

		}

	}

	/**
	 * Posts the device name and id as JSON to the login host, with the project UUID, a 1 or 0
	 * logout flag and an optional payload in the query. A 200 response is parsed as a JWT from its
	 * token field. Any other code becomes an Error that carries the server's error object.
	 */
	public static CompletableFuture<Either<Error, JWT>> requestJWTAsync(RequestJWTIdentity identity, LoginUuid loginUuid, boolean logout, String payload, ExecutorService executorService) {
		try {

			RequestBody postBody = RequestBody.create(
				new JSONObject()
					.put("device", identity.deviceName.name)
					.put("device_id", identity.deviceId.id)
					.toString(),
				MediaType.parse("application/json")
			);

			// The payload is cut to its first 499 characters, so a 600-character payload sends
			// characters 0 to 498. A null payload adds no parameter.
			HttpUrl requestUrl = Optional.of(serverUrl("login.privonor.com"))
				.map(url -> url
					.addPathSegments("api/login/device/android")
					.addQueryParameter("projectId", loginUuid.toUuid().toString())
					.addQueryParameter("with_logout", logout ? "1" : "0")
				)
				.map(url -> Optional
					.ofNullable(payload)
					.map(p -> url.addQueryParameter("payload", p.substring(0, Math.min(p.length(), 499))))
					.orElse(url)
				)
				.map(HttpUrl.Builder::build)
				.get();

			Logger.debug("JWT request url: " + requestUrl);

			return FutureUtils.map(
				sendRequest(new Request.Builder().url(requestUrl).post(postBody).build(), "RequestJWTAsync"),
				either -> either.flatMapRight(
					response -> parseResponseBody(response, "RequestJWTAsync").flatMapRight(body -> {
						if (response.code() == 200) {
							return JWT.parse(body.optString("token"));
						} else {
							return Either.left(parseErrorResponse(body, "JWT request failed", response.code()));
						}
					})
				),
				executorService
			);

		} catch (JSONException e) {
			// JSONObject.put declares JSONException, and it is turned into an already completed
			// left future instead of being thrown.
			return FutureUtils.completedAsLeft(Error.forThrowable("Failed to request a JWT", e));
		}
	}

	/**
	 * The sandbox flag switches to the sandbox-prefixed host. The access token travels in the
	 * query string.
	 */
	public static CompletableFuture<Either<Error, OrderStatusInfo>> getOrderStatusAsync(AccessToken token, boolean sandbox, ExecutorService executorService) {
		String subdomain = (sandbox ? "sandbox-" : "");
		String host = subdomain + "secure.privonor.com";
		HttpUrl url = serverUrl(host)
			.addPathSegments("paystation2/api/payments/status")
			.addQueryParameter("access_token", token.getToken())
			.build();

		return FutureUtils.map(
			sendRequest(new Request.Builder().url(url).build(), "GetOrderStatusAsync"),
			either -> either.flatMapRight(
				response -> parseResponseBody(response, "GetOrderStatusAsync").flatMapRight(body -> {
					// 404 means there is no payment status yet and yields an empty invoice list
					// rather than an error. The body must still parse as JSON, because
					// parseResponseBody runs before the code check. Any other code, including
					// error codes, goes to OrderStatusInfo.parse.
					if (response.code() == 404) {
						return Either.right(new OrderStatusInfo(Collections.emptyList()));
					} else {
						return OrderStatusInfo.parse(body);
					}
				})
			),
			executorService
		);
	}

	/**
	 * Fetches one order with a bearer token and keeps only the first SKU, since parseJson is asked
	 * for 1. A non-200 response gives an error that names the order id but not the server's error
	 * details.
	 */
	public static CompletableFuture<Either<Error, OrderDetails>> getOrderDetailsAsync(int orderId, ProjectId projectId, AccessToken token, ExecutorService executorService) {
		HttpUrl url = serverUrl("store.privonor.com")
			.addPathSegments(
				String.format(
					Locale.getDefault(),
					"api/v2/project/%d/order/%d",
					projectId.value,
					orderId
				)
			)
			.build();

		return FutureUtils.map(
			sendRequest(new Request.Builder().url(url).addHeader("Authorization", "Bearer " + token.getToken()).build(), "GetOrderDetailsAsync"),
			either -> either.flatMapRight(
				response -> parseResponseBody(response, "GetOrderDetailsAsync").flatMapRight(body -> {
					if (response.code() == 200) {
						return OrderDetails.parseJson(body, 1);
					} else {
						return Either.left(Error.of("Failed to retrieve order details (order_id=%d)", orderId));
					}
				})
			),
			executorService
		);
	}

	/**
	 * Fetches pending events for a project. An events array in the body is returned whatever the
	 * status code.
	 */
	public static CompletableFuture<Either<Error, JSONArray>> queryEventsAsync(ProjectId projectId, AuthToken authToken, ExecutorService executorService) {
		HttpUrl url = serverUrl("getupdate.privonor.com")
			.addPathSegments("events")
			.addQueryParameter("project_id", String.valueOf(projectId.value))
			.build();

		return FutureUtils.map(
			sendRequest(new Request.Builder().url(url).addHeader("Authorization", "Bearer " + authToken.getToken()).build(), "QueryEvents"),
			either -> either.flatMapRight(
				response -> parseResponseBody(response, "QueryEvents").flatMapRight(body -> {
					try {
						return Either.right(body.getJSONArray("events"));
					} catch (Exception ignored) {
						if (response.code() != 200 || body.has("error")) {
							return Either.left(parseErrorResponse(body, "Failed to query events", response.code()));
						}
						return Either.right(new JSONArray());
					}
				})
			),
			executorService
		);
	}

	/**
	 * Marks one event as processed by POSTing an empty body. Success returns the same eventId, so
	 * callers can match results to events. A non-200 error carries Response.toString.
	 */
	public static CompletableFuture<Either<Error, Integer>> markEventAsync(AuthToken token, int eventId, ExecutorService executorService) {
		HttpUrl url = serverUrl("getupdate.privonor.com")
			.addPathSegments("events")
			.addPathSegments(String.valueOf(eventId))
			.addPathSegments("processed")
			.build();

		return FutureUtils.map(
			sendRequest(new Request.Builder().url(url).post(RequestBody.create(new byte[0])).addHeader("Authorization", "Bearer " + token.getToken()).build(), "MarkEvent"),
			either -> either.flatMapRight(response -> {
				// This path skips parseResponseBody, so the body is closed here without being
				// read; only the status code matters.
				ResponseBody body = response.body();
				if (body != null) {
					body.close();
				}

				if (response.code() == 200) {
					return Either.right(eventId);
				} else {
					return Either.left(Error.of(response.toString()));
				}
			}),
			executorService
		);
	}

	/**
	 * First OAuth2 step: posts the provider's access token and asks the login host for an
	 * authorization code. A 200 response carries login_url, and the code query parameter of that
	 * URL becomes the AuthCode. A URL without a code is an error.
	 */
	public static CompletableFuture<Either<Error, AuthCode>> socialAccessTokenToAuthCodeAsync(
		String provider,
		String value,
		OAuth2ClientId authClientId,
		ExecutorService executorService
	) {
		HttpUrl url = serverUrl("login.privonor.com")
			.addPathSegments("api/oauth2/social")
			.addPathSegments(provider)
			.addPathSegments("login_with_token")
			.addQueryParameter("client_id", String.valueOf(authClientId.toInteger()))
			.addQueryParameter("state", UUID.randomUUID().toString())
			.addQueryParameter("redirect_uri", "https://login.privonor.com/api/blank")
			.addQueryParameter("response_type", "code")
			.addQueryParameter("scope", "offline")
			.build();

		JSONObject jsonBody;
		try {
			// org.json's put with a null value removes the key, so the body ends up holding only
			// access_token.
			jsonBody = new JSONObject()
				.put("access_token", value)
				.put("access_token_secret", null)
				.put("openid", null);
		} catch (Exception e) {
			return FutureUtils.completedAsLeft(
				Error.of(e, "Failed to create a body for the server request")
			);
		}

		return FutureUtils.map(
			sendRequest(
				new Request.Builder().url(url)
					.post(RequestBody.create(jsonBody.toString(), MediaType.parse("application/json")))
					.build(),
				"SocialAccessTokenToAuthCode"
			),
			either -> either.flatMapRight(
				response -> parseResponseBody(response, "SocialAccessTokenToAuthCode").flatMapRight(
					body -> {
						if (response.code() == 200) {
							try {
								String loginUrl = body.getString("login_url");
								Uri uri = Uri.parse(loginUrl);
								Optional<String> authCode = Optional.ofNullable(uri.getQueryParameter("code"));
								return Either
									.ofNullable(authCode.orElse(null), () -> Error.of("The parsed social token code is invalid"))
									.mapRight(AuthCode::new);
							} catch (Exception e) {
								return Either.left(Error.of(e, "Failed to parse the social token code response"));
							}
						} else {
							return Either.left(parseErrorResponse(body, "Failed to acquire the social token code", response.code()));
						}
					}
				)
			),
			executorService
		);
	}

	/**
	 * Second OAuth2 step: trades the code for tokens with a form-encoded authorization_code grant,
	 * sending the same client_id and redirect_uri used to obtain the code. A 200 body must hold
	 * access_token, refresh_token and an integer expires_in, or the catch turns it into an Error.
	 * AuthToken.of can also reject the access token.
	 */
	public static CompletableFuture<Either<Error, LoginInfo>> authCodeToAuthTokenAsync(
		AuthCode authCode,
		OAuth2ClientId authClientId,
		ExecutorService executorService
	) {
		RequestBody formBody = new FormBody.Builder()
			.add("code", authCode.getCode())
			.add("grant_type", "authorization_code")
			.add("client_id", String.valueOf(authClientId.toInteger()))
			.add("redirect_uri", "https://login.privonor.com/api/blank")
			.build();

		HttpUrl url = serverUrl("login.privonor.com")
			.addPathSegments("api/oauth2/token")
			.build();

		return FutureUtils.map(
			sendRequest(new Request.Builder().url(url).post(formBody).build(), "AuthCodeToAuthToken"),
			either -> either.flatMapRight(
				response -> parseResponseBody(response, "AuthCodeToAuthToken").flatMapRight(body -> {
					if (response.code() == 200) {
						try {
							String accessTokenString = body.getString("access_token");
							String refreshToken = body.getString("refresh_token");
							int expiration = body.getInt("expires_in");
							return AuthToken.of(accessTokenString).mapRight(
								accessToken -> LoginInfo.create(accessToken, refreshToken, expiration)
							);
						} catch (Exception e) {
							return Either.left(Error.of(e, "Failed to parse the authentication code to login information response"));
						}
					} else {
						return Either.left(parseErrorResponse(body, "Failed to exchange the authentication code for login information", response.code()));
					}
				})
			),
			executorService
		);
	}

	/**
	 * Chains the two OAuth2 steps. The token exchange runs only if an AuthCode came back;
	 * otherwise the first Error is passed through.
	 */
	public static CompletableFuture<Either<Error, LoginInfo>> socialAccessTokenToLoginInfoAsync(
		String provider,
		String value,
		OAuth2ClientId authClientId,
		ExecutorService executorService
	) {
		return FutureUtils.flatMapRight(
			socialAccessTokenToAuthCodeAsync(provider, value, authClientId, executorService),
			authCode -> authCodeToAuthTokenAsync(authCode, authClientId, executorService),
			executorService
		);
	}

	/**
	 * Project-based variant: a single POST to the social endpoint returns a JWT in its token
	 * field. It is wrapped as LoginInfo with no refresh token and no expiry.
	 */
	public static CompletableFuture<Either<Error, LoginInfo>> socialAccessTokenToLoginInfoAsync(
		String provider,
		String value,
		LoginUuid loginUuid,
		ExecutorService executorService
	) {
		HttpUrl url = serverUrl("login.privonor.com")
			.addPathSegments("api/social")
			.addPathSegments(provider)
			.addPathSegments("login_with_token")
			.addQueryParameter("projectId", loginUuid.toString())
			.build();

		JSONObject jsonBody;
		try {
			jsonBody = new JSONObject()
				.put("access_token", value)
				.put("access_token_secret", null)
				.put("openid", null);
		} catch (Exception e) {
			return FutureUtils.completedAsLeft(
				Error.of(e, "Failed to create a body for the server request")
			);
		}

		return FutureUtils.map(
			sendRequest(
				new Request.Builder().url(url)
					.post(RequestBody.create(jsonBody.toString(), MediaType.parse("application/json")))
					.build(),
				"SocialAccessTokenToAuthCode(JWT)"
			),
			either -> either.flatMapRight(
				response -> parseResponseBody(response, "SocialAccessTokenToAuthCode(JWT)").flatMapRight(
					body -> {
						if (response.code() == 200) {
							try {
								return AuthToken.of(body.getString("token")).mapRight(
									accessToken -> LoginInfo.create(accessToken, null, null)
								);
							} catch (Exception e) {
								return Either.left(Error.of(e, "Failed to parse the social token JWT response"));
							}
						} else {
							return Either.left(parseErrorResponse(body, "Failed to acquire the social token JWT", response.code()));
						}
					}
				)
			),
			executorService
		);
	}

	/**
	 * The setting that sends every request to another server (e.g. "http://127.0.0.1:8080"),
	 * whatever host it names; without it, requests go to the vendor's hosts.
	 */
	static final String SERVER_URL_PROPERTY = "com.privonor.android.mobile.serverUrl";

	private static HttpUrl.Builder serverUrl(String host) {
		final HttpUrl override = Optional.ofNullable(System.getProperty(SERVER_URL_PROPERTY)).map(HttpUrl::parse).orElse(null);
		return override != null
			? new HttpUrl.Builder().scheme(override.scheme()).host(override.host()).port(override.port())
			: new HttpUrl.Builder().scheme("https").host(host);
	}

	/**
	 * Bridges OkHttp's asynchronous callback into a future. A transport IOException completes it
	 * as left. Any HTTP response, whatever its status, completes it as right, which leaves status
	 * checks to the callers. The future is never completed exceptionally here.
	 */
	private static CompletableFuture<Either<Error, Response>> sendRequest(Request request, String debugTag) {
		CompletableFuture<Either<Error, Response>> future = new CompletableFuture<>();
		getImpl().getHttpClient().newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call _call, IOException e) {
				Logger.errorD(String.format(Locale.getDefault(), "[%s] Sending a request has failed:\n%s", debugTag, e));
				future.complete(Either.left(Error.forThrowable("Sending a request has failed", e)));
			}

			@Override
			public void onResponse(Call _call, Response response) {
				Logger.debug(String.format(Locale.getDefault(), "[%s] Received a response from the request (code=%d)", debugTag, response.code()));
				future.complete(Either.right(response));
			}

		});
		return future;
	}

	/**
	 * Reads the whole body as a string, logs it and parses it as a JSON object. A non-JSON body,
	 * such as an HTML page or a top-level array, therefore becomes a left Error whatever the
	 * status. Reading consumes the body, so a response can pass through here only once.
	 */
	private static Either<Error, JSONObject> parseResponseBody(Response response, String debugTag) {
		try {
			ResponseBody responseBody = response.body();

			if (responseBody == null) {
				Logger.errorD(String.format(Locale.getDefault(), "[%s] Response is empty", debugTag));
				return Either.left(Error.forMessage("Response body is missing"));
			}

			String bodyString = responseBody.string();
			Logger.debug(String.format(Locale.getDefault(), "[%s] Response body:\n%s", debugTag, bodyString));
			responseBody.close();

			return Either.right(new JSONObject(bodyString));
		} catch (Exception e) {
			Logger.errorD(String.format(Locale.getDefault(), "[%s] Failed to parse response body:\n%s", debugTag, e));
			return Either.left(Error.forThrowable("Failed to parse response body", e));
		}
	}

	/**
	 * Builds a message such as "JWT request failed (code=401)". When the body has an error object,
	 * its code, description and details follow, each shown as n/a when absent.
	 */
	private static Error parseErrorResponse(JSONObject body, String error, int code) {
		return Error.forMessage(
			String.format(
				Locale.getDefault(),
				"%s (code=%d)%s",
				error,
				code,
				Optional.ofNullable(body.optJSONObject("error")).map(errorObject ->
					String.format(
						Locale.getDefault(),
						":\n  code=%s\n  description=%s\n  details=%s\n",
						errorObject.optString("code", "n/a"),
						errorObject.optString("description", "n/a"),
						errorObject.optString("details", "n/a")
					)
				).orElse("")
			)
		);
	}

	/**
	 * Holder idiom: this class is initialised, and the single Impl built, on the first getImpl
	 * call. The JVM's class-initialisation lock ensures only one instance is created even when the
	 * first calls run concurrently.
	 */
	private static final class ImplInstanceHolder {
		public static final Impl INSTANCE;

		static {
			INSTANCE = new Impl();
		}
	}

	private static final class Impl {

		/**
		 * One client serves every request, so all calls share its connection pool and dispatcher.
		 */
		private final OkHttpClient httpClient = (new OkHttpClient.Builder()).build();

		public Impl() {
		}

		public OkHttpClient getHttpClient() {
			return this.httpClient;
		}

	}

	private static Impl getImpl() {
		return ImplInstanceHolder.INSTANCE;
	}

}
