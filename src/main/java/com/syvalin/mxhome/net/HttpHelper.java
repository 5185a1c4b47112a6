/*
 * Sends a single form-encoded POST through a caller-supplied Apache HttpClient and turns the
 * outcome into either the response body or one of the app's connection exceptions. postRequest
 * configures the client, executes the request and passes the status code to parseStatusCode before
 * reading the body, so a mapped error status is thrown before any body is read. The timeouts are
 * written into the client's own parameters, so they stay in effect for later requests made with
 * the same client.
 */
package com.syvalin.mxhome.net;

import com.syvalin.mxhome.exception.ConnectionAuthenticationException;
import com.syvalin.mxhome.exception.ConnectionException;
import com.syvalin.mxhome.exception.ConnectionUnavailableException;
import com.syvalin.mxhome.exception.ServerDataException;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	private static String LOG_TAG = "MXHome";
	

	/**
	 * Posts one form field "tid" carrying the dummy argument to the URL in apiName, with both
	 * timeouts set to 3000 ms on the shared client, and returns the response body. A failed
	 * status or connection is thrown to the caller.
	 */
	public static String postRequest(String apiName, HttpClient client, String dummy)
			throws ConnectionException, ConnectionAuthenticationException,
			ConnectionUnavailableException, SocketTimeoutException, ServerDataException {

		String jsonData = null;
		HttpPost post = null;
		try {
			post = new HttpPost(apiName);

			// Both limits are in milliseconds: the first bounds establishing the connection, the
			// second bounds waiting for data on the socket.
			client.getParams().setIntParameter("http.connection.timeout", 3000);
			client.getParams().setIntParameter("http.socket.timeout", 3000);

			List<NameValuePair> postParam = new ArrayList<NameValuePair>();
			postParam.add(new BasicNameValuePair("tid", dummy));

			// Encodes the pair as application/x-www-form-urlencoded, for example tid=abc; an
			// encoding failure from this constructor lands in the generic catch below.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParam);
			post.setEntity(entity);

			HttpResponse httpResponse = client.execute(post);

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Codes that parseStatusCode does not list, such as 204 or 302, return normally, and
			// their body is read as if the request had succeeded.
			parseStatusCode(statusCode, jsonData);
			jsonData = EntityUtils.toString(httpResponse.getEntity());
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw e;
		} catch (ConnectionException | ConnectionAuthenticationException | ConnectionUnavailableException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ConnectionUnavailableException(e);
		} finally {
			if (post != null) {
				// Aborting in finally releases the connection once the body is read or the
				// request failed.
				post.abort();
			}
		}

		return jsonData;
	}

	/**
	 * Maps 401 to ConnectionAuthenticationException, 400, 403 and 404 to ConnectionException, and
	 * 500, 502 and 503 to ConnectionUnavailableException, each with the numeric code as its
	 * message, for example "404"; jsonData is not read.
	 */
	static void parseStatusCode(int statusCode, String jsonData)
            throws ConnectionException, ConnectionAuthenticationException, ConnectionUnavailableException {
		switch (statusCode) {
                case HttpStatus.SC_OK:
                    break;
                case HttpStatus.SC_UNAUTHORIZED:
                    throw new ConnectionAuthenticationException(String.valueOf(statusCode));
                case HttpStatus.SC_BAD_REQUEST:
                case HttpStatus.SC_FORBIDDEN:
                case HttpStatus.SC_NOT_FOUND:
                    throw new ConnectionException(String.valueOf(statusCode));

                case HttpStatus.SC_BAD_GATEWAY:
                case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                case HttpStatus.SC_SERVICE_UNAVAILABLE:
                    throw new ConnectionUnavailableException(String.valueOf(statusCode));
		}
	}

}
