/*
 * Sends JSON requests to the backend over HttpURLConnection and wraps each reply in an ApiResult.
 * Public endpoint methods build a URL with buildUrl, then call doGet, doPut or doDelete, which go
 * through executeWithRetry to executeRequest. Connection settings are read from resources in the
 * constructor. The credentials set by setBasicCredentials or setFacebookCredentials decide whether
 * auth travels in the Authorization header or in query parameters. The three request methods are
 * synchronized because every request reuses the shared responseBody buffer and the lazily built
 * proxy.
 */
package velrato.android;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import velrato.android.common.BoolIds;
import velrato.android.common.IntegerIds;
import fenterix.android.common.net.JsonBuilder;
import fenterix.android.common.net.JsonUtils;
import fenterix.android.common.net.NetUtils;
import fenterix.android.common.util.IOUtils;
import fenterix.android.common.util.Logger;

public class ApiClient
{
	private final Context context;
	/**
	 * String resource id of a format string that buildUrl fills with host, apiVersion and the
	 * entry path, in that order.
	 */
	private int apiPathResId;
	private final String host;
	private final String apiVersion;
	private boolean useGzip;
	private boolean useProxy;
	private final int proxyPort;
	private final int connectTimeout;
	private final int readTimeout;
	/**
	 * Upper bound on requests per call in executeWithRetry; the constructor always replaces this
	 * initial value with a resource value.
	 */
	private int maxRetries = 3;
	/**
	 * Built on the first proxied request from host and proxyPort, then reused, so the proxy always
	 * points at the API host itself.
	 */
	private Proxy proxy;
	private final static DecimalFormat dblFormat = new DecimalFormat("#.##");

	/**
	 * Set only by setBasicCredentials; null means no Authorization header is sent.
	 */
	private String authorizationHeader;
	private String fbAccessToken;
	private long fbTokenExpires;
	/**
	 * Either authtype.basicauth or authtype.facebook once credentials are set, null before that;
	 * buildUrl switches on it.
	 */
	private String authType;
	/**
	 * Reused for every response and cleared at the start of executeRequest; reuse works because
	 * ApiResult reads it fully in its constructor.
	 */
	private StringBuilder responseBody = new StringBuilder();
	private int retryDelay = 1000;
	
	public ApiClient(Context context, int apiPathResId, String host, String apiVersion)
	{
		this.context = context;
		this.host = host;
		this.apiPathResId = apiPathResId;
		this.apiVersion = apiVersion;
		Resources res = context.getResources();
		connectTimeout = res.getInteger(IntegerIds.vitalence_connect_timeout);
		readTimeout = res.getInteger(IntegerIds.vitalence_read_timeout);
		proxyPort = res.getInteger(IntegerIds.vitalence_http_proxy_port);
		useProxy = res.getBoolean(BoolIds.vitalence_http_use_proxy);
		useGzip = res.getBoolean(BoolIds.vitalence_http_use_gzip);
		maxRetries = res.getInteger(IntegerIds.vitalence_max_retry);
		retryDelay = res.getInteger(IntegerIds.vitalence_retry_delay);
		
		// Below API level 8 this turns off HTTP keep-alive for the whole process, so it affects
		// every HttpURLConnection, not only this client's.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
			System.setProperty("http.keepAlive", "false");
	}

	/**
	 * Broader than ApiResult.needsLogin, which leaves out 403 and 450.
	 */
	public static boolean isAuthFailure(int statusCode)
	{
		return statusCode == 401		// http
			|| statusCode == 403
			|| statusCode == 450
			|| statusCode == 427
			|| statusCode == 428;
	}

	/**
	 * Only real HTTP codes qualify; the negative client-side codes from ApiResult never count as
	 * server errors.
	 */
	public static boolean isServerError(int statusCode)
	{		
		return statusCode >= 500;
	}

	public String getAuthType()
	{
		return authType;
	}
	
	/**
	 * Synchronized like doGet and doPut, so concurrent calls cannot interleave on responseBody.
	 */
	private synchronized ApiResult doDelete(String url)
	{
		Logger.debug("Vitalence", "doDelete: url=" + url);
		ApiResult result = executeWithRetry(url, "DELETE", null, useProxy, useGzip);
		Logger.debug("Vitalence", "doDelete: statuscode=" + result.statusCode + ", statusmessage=" + result.statusMessage);
		return result;
	}

	private synchronized ApiResult doGet(String url)
	{
		Logger.debug("Vitalence", "doGet: url=" + url);
		ApiResult result = executeWithRetry(url, "GET", null, useProxy, useGzip);
		Logger.debug("Vitalence", "doGet: statuscode=" + result.statusCode + ", statusmessage=" + result.statusMessage);
		return result;
	}
	
	private synchronized ApiResult doPut(String url, String payload)
	{
		Logger.debug("Vitalence", "doPut: url=" + url);
		ApiResult result = executeWithRetry(url, "PUT", payload, useProxy, useGzip);
		Logger.debug("Vitalence", "doPut: statuscode=" + result.statusCode + ", statusmessage=" + result.statusMessage);
		return result;
	}
	
	/**
	 * Appends each parameter as given, using ? for the first one if the URL has none yet and &
	 * otherwise; e.g. base /club with [sync_from=5] gives /club?sync_from=5, and a later call with
	 * [a=1] gives /club?sync_from=5&a=1. A null or empty array leaves the URL unchanged.
	 */
	private String appendQueryParams(String url, String[] queryParams)
	{
		if (queryParams != null)
		{
			boolean querymarkAppended = url.contains("?");
			for (String param : queryParams)
			{
				url = querymarkAppended ? url + "&" : url + "?";
				querymarkAppended = true;
				url += param;
			}
		}
		return url;
	}
	
	/**
	 * Performs one HTTP exchange and never throws: any Throwable becomes an ApiResult with a
	 * negative status, while HTTP error statuses are read from the error stream and parsed like
	 * normal replies.
	 */
	private ApiResult executeRequest(String url, String method, String data, final boolean useProxy, final boolean useGzip)
	{
		InputStream responseStream = null;
		responseBody.setLength(0);
		int httpResponseCode;
		String httpResponseMessage;
		try
		{
			URL u = new URL(url);
			HttpURLConnection con;
			
			if (useProxy)
			{
				if (proxy == null)
				{
					proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, proxyPort));
				}
				con = (HttpURLConnection) u.openConnection(proxy);
			}
			else
			{
				con = (HttpURLConnection) u.openConnection();
			}

			con.setUseCaches(false);
			
			if (authorizationHeader != null)
				con.setRequestProperty("Authorization", authorizationHeader);
			
			Logger.debug("Vitalence", "setupConnection: GZIP compression " + (useGzip ? "ENABLED" : "DISABLED"));
			if (useGzip) con.setRequestProperty("Accept-Encoding", "gzip");
			con.setConnectTimeout(connectTimeout);
			con.setReadTimeout(readTimeout);
			// Only PUT carries a body; GET and DELETE send none, so data is ignored for them.
			boolean isPut = "PUT".equals(method);
			if (isPut)
			{
				// setDoOutput must be set before the output stream is requested below.
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/json");
			}
			con.setRequestMethod(method);

			if (isPut)
			{
				Logger.verbose("Vitalence", "execute: sending " + data);
				OutputStreamWriter osw = new OutputStreamWriter(con.getOutputStream());
				osw.write(data);
				osw.close();
			}
			
			try 
			{
				httpResponseCode = con.getResponseCode();
				httpResponseMessage = con.getResponseMessage();
				responseStream = con.getInputStream();
			}
			catch(IOException e)
			{
				// usually errors like HTTP-404 Not Found are getting thrown as exceptions
				// so if we end up here, we are processing errors...
				httpResponseCode = con.getResponseCode();
				httpResponseMessage = con.getResponseMessage();
				// getErrorStream can return null, leaving responseBody empty so ApiResult keeps
				// the plain HTTP status.
				responseStream = con.getErrorStream();
			}
			
			try {			
				// evaluate the "Content-Encoding" header
				boolean gzipReceived = "gzip".equalsIgnoreCase(con.getHeaderField("Content-Encoding"));
			
				if (responseStream != null) 
				{
					Logger.debug("Vitalence", "readResponse: stream is " + (gzipReceived?"GZIP":"not") + " compressed");
					// The reply is unwrapped only when Content-Encoding says gzip, whatever
					// useGzip asked for.
					if (gzipReceived) responseStream = new GZIPInputStream(responseStream);
					IOUtils.readAllInto(responseStream, responseBody);
				}
			}
			catch (Throwable e)
			{
				// A failed body read, e.g. corrupt gzip data, also yields a negative-status
				// result.
				return new ApiResult(e);
			}
		}
		catch (Throwable e)
		{
			return new ApiResult(e);
		}
		finally {
			// Closing the GZIPInputStream wrapper also closes the connection stream beneath it.
			if (responseStream != null) 
				try { responseStream.close(); } catch (IOException e) {};
		}
		return new ApiResult(responseBody, httpResponseCode, httpResponseMessage);
	}
	
	/**
	 * Repeats only while the result is negative (transport failure, timeout, unknown host,
	 * unparsable or status-less JSON); a positive status such as 404 or 500 returns at once. With
	 * maxRetries 3 and a persistent timeout, three requests are made and the last -3 result is
	 * returned; a maxRetries of 0 or less still makes one attempt.
	 */
	private ApiResult executeWithRetry(String url, String method, String data, final boolean useProxy, final boolean useGzip)
	{
		int attempts = 0;
		ApiResult result;
		do
		{
			++attempts;
			result = executeRequest(url, method, data, useProxy, useGzip);
			if (!result.isError())
			{
				return result;
			}
			Logger.warn("Vitalence", "execute: " + method + " " + url + " attempt #" + attempts + " failed, retry after " + retryDelay + "ms");
		} while (attempts < maxRetries);

		return result;
	}
	
	private String buildUrl(String apiEntry, String... queryParams)
	{
		String url;
		
		// Fills the resource format with host, apiVersion and apiEntry as its three arguments.
		url = context.getString(apiPathResId, host, apiVersion, apiEntry);
		
		// Facebook auth sends no header, so its credentials are put on every URL ahead of the
		// caller's parameters.
		if ("authtype.facebook".equals(authType))
		{
			url = appendQueryParams(url, new String[] {
				"auth_type=facebook",
				"fb_access_token=" + fbAccessToken,
				"expires=" + fbTokenExpires,
			});
		}

		return (appendQueryParams(url, queryParams));
	}
	
	/**
	 * Clearing authorizationHeader stops basic auth; from now on URLs carry the token instead.
	 */
	public void setFacebookCredentials(String accessToken, long expirationTimestamp)
	{
		Logger.debug("Vitalence", "setCredentials: using facebook accesstoken (expires " + new Date(expirationTimestamp) + ")");
		this.fbAccessToken = accessToken;
		this.fbTokenExpires = expirationTimestamp;
		this.authorizationHeader = null;
		this.authType = "authtype.facebook";
	}
	
	/**
	 * fbTokenExpires is left as it is, but buildUrl ignores it once authType is basic.
	 */
	public void setBasicCredentials(String email, String password)
	{
		Logger.debug("Vitalence", "setCredentials: " + email);
		this.authorizationHeader = NetUtils.basicAuth(email, password);
		this.fbAccessToken = null;
		this.authType ="authtype.basicauth";
	}

	/**
	 * PUT of a JSON object to the user entry; ipaddress is added only when non-null.
	 */
	public ApiResult signUp(final String email, final String password, final String language, final String timezone, final String ipAddress)
	{
		Logger.debug("Vitalence", "signup: email=" + email);

		JsonBuilder params = JsonUtils.newBuilder()
			.put("email", email)
			.put("password", password)
			.put("lang", language)
			.put("timezone", timezone)
			.put("origin", "android");

		// IP address (can be null)
		if (ipAddress != null) params.put("ipaddress", ipAddress);
		String url = buildUrl("user");
		String payload = params.build();
		return doPut(url, payload);
	}
	
	public ApiResult getCurrentUser()
	{
		String url = buildUrl("user/current");
		return doGet(url);
	}
	
	/**
	 * syncFrom is in milliseconds and is sent in whole seconds, truncated: 5999 becomes
	 * sync_from=5. Only a 200 result holding a JSON array is logged as success; the result is
	 * returned either way.
	 */
	public ApiResult getClubInfo(long syncFrom)
	{
		String url = buildUrl("club", "sync_from=" + syncFrom / 1000);
		ApiResult result = doGet(url);
		if (result.isOk() && result.hasJsonArray())
			Logger.debug("Vitalence", "getClubInfo: got " + result.resultCount + " results.");
		else
			Logger.error("Vitalence", "getClubInfo: statusCode=" + result.statusCode + ", statusMessage=" + result.statusMessage);

		return result;
	}

	public ApiResult createActivity(final String payload)
	{
		String url = buildUrl("activity");
		return doPut(url, payload);
	}

	public ApiResult updateActivity(final long activityId, final String payload)
	{
		return doPut(buildUrl("activity/" + activityId), payload);
	}

	/**
	 * Maps the flags to unit names: true gives cm and kg, false gives inch and lbs; timestamp_edit
	 * carries now unchanged.
	 */
	public ApiResult updateUserSettings(final boolean useLengthMetric, final boolean useWeightMetric, final long now)
	{
		JsonBuilder params = JsonUtils.newBuilder();

		params.put("timestamp_edit", now); 
		params.put("length_unit", useLengthMetric ? "cm" : "inch");
		params.put("weight_unit", useWeightMetric ? "kg" : "lbs");
		String url = buildUrl("user/current");
		String payload = params.build();
		return doPut(url, payload);
	}

	/**
	 * Same activity/<id> path as updateActivity, sent with DELETE.
	 */
	public ApiResult deleteActivity(final long activityId)
	{
		Logger.debug("Vitalence", "deleteActivityInstance: deleting activity instance id=" + activityId);

		return doDelete(buildUrl("activity/" + activityId));
	}
	
}
