/*
 * Holds the outcome of one API call: a status code, a message, and the timestamp, result and
 * result_count from the server's JSON envelope. Client-side failures get negative codes (-1 any
 * other error, -2 unknown host, -3 timeout, -4 JSON without statuscode, -5 unparsable body), so
 * isError can tell them apart from HTTP or server statuses.
 */
package velrato.android;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import fenterix.android.common.net.JsonUtils;

@SuppressWarnings("unused")
public class ApiResult
{
	public int        statusCode;
	public String statusMessage      = null;
	public long       timestamp   	 = 0;
	/**
	 * The envelope's result value, of whatever JSON type; hasJsonObject and hasJsonArray tell
	 * which.
	 */
	public Object     result         = null;
	public int        resultCount    = 0;
	
	public boolean hasJsonObject()
	{
		return (result!=null && result instanceof JSONObject);
	}

	public boolean hasJsonArray()
	{
		return (result!=null && result instanceof JSONArray);
	}
	
	protected ApiResult(Throwable error)
	{
		if(error instanceof UnknownHostException)
		{
			this.statusCode = -2;
			this.statusMessage = "Unknown host";
		}
		else if (error instanceof SocketTimeoutException)
		{
			this.statusCode = -3;
			this.statusMessage = "Timeout";
		}
		else
		{
			this.statusCode = -1;
			// getMessage itself may return null, so statusMessage can still end up null.
			this.statusMessage = (error != null ? error.getMessage() : "no message");
		}
	}

	public ApiResult(final StringBuilder responseBody, final int responseCode, final String responseMessage)
	{
		// for HTTP 401 and 503 responses, or an empty body, the HTTP status is taken as is;
		// otherwise the status is read from the JSON response
		if (401 == responseCode || 503 == responseCode || responseBody.length() <= 0)
		{
			this.statusCode = responseCode;
			this.statusMessage = responseMessage;
		}
		else
		{
			try
			{
				// A JSON status in the body overrides the HTTP one: an HTTP 200 carrying
				// statuscode 420 yields 420. A top-level array or other non-object fails the cast
				// and yields -5.
				JSONObject json = (JSONObject) new JSONTokener(responseBody.toString()).nextValue();
			
				this.statusCode    = JsonUtils.getInt(json,"statuscode",-4);
				this.statusMessage = JsonUtils.getString(json,"statusmessage","No statusMessage in result");
			
				this.timestamp  = JsonUtils.getLong(json, "timestamp", 0L);
				this.result     = JsonUtils.getObject(json, "result");
				this.resultCount = JsonUtils.getInt(json, "result_count", 0);
			}
			catch (ClassCastException e)
			{
				// cast error on first jsonobject
				this.statusCode    = -5;
				this.statusMessage = "Server sent an invalid response (not a JSON object)";
			}
			catch (JSONException e)
			{
				// JSON parsing error
				this.statusCode    = -5;
				this.statusMessage = "Server sent an invalid response (invalid JSON)";
			}
		}
	}
	
	public boolean isOk()
	{
		return (this.statusCode == 200);
	}
	
	public boolean isNotFound()
	{
		// 420 is treated as not found alongside 404.
		return (this.statusCode == 404 || this.statusCode == 420);
	}
	
	public boolean needsLogin()
	{
		return (this.statusCode == 401 || this.statusCode == 428 || this.statusCode == 427);
	}
	
	/**
	 * Only client-side failures count; HTTP errors such as 500 are not errors here.
	 */
	public boolean isError()
	{
		return (this.statusCode < 0);
	}
	
	public String getDescription()
	{
		return this.statusMessage + " (" + this.statusCode + ")";
	}
}
