/*
 * Runs one HTTP exchange at a time over the Apache client. open issues a GET and postFormForStream
 * a form POST. Both leave the response and its body stream in fields, which read then drains in
 * chunks until it returns -1. postForm sends a form POST and ignores the answer. The next open or
 * post simply overwrites these fields, so callers close after each exchange. The aborted flag is
 * volatile, so a write from another thread is seen by the next read.
 */
package com.dranenix.pocketcards.network;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpDownloader {

	private URI uri;
	private HttpResponse response;

	private InputStream stream;

	/**
	 * Applied only as the connection timeout; each request builds a fresh DefaultHttpClient, so a
	 * change affects only later requests.
	 */
	private int timeoutMillis = 3000;

	private volatile boolean aborted = false;

	private void logHeaders() {
		Header[] headers = response.getAllHeaders();
		for (Header header : headers) {
			Log.d("HttpDownloader",
					"Key : " + header.getName() + " ,Value : "
							+ header.getValue());
		}
	}

	/**
	 * Checked before every chunk: once aborted is true, the stream is closed and the exception
	 * thrown instead of reading. With no stream, as after close or a POST answer without entity,
	 * it returns -1 and caller loops end at once.
	 */
	public int read(byte[] bytes, int arraySize) throws HttpDownloadAbortedException, IOException {
		if(aborted) {
			close();
			throw new HttpDownloadAbortedException(this);
		}
		return stream == null ? -1 : stream.read(bytes, 0, arraySize);
	}

	/**
	 * Returns 0 before any request; otherwise the entity's declared length, which the HTTP client
	 * reports as negative when the server sends none.
	 */
	public long getContentLength2() {
		return response == null ? 0L : response.getEntity().getContentLength();
	}

	
	/**
	 * Overwrites any earlier uri, response and stream without closing them, then logs every
	 * response header at debug level.
	 */
	public void open(String url) throws URISyntaxException, IOException {
		uri = new URI(url);
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
		HttpClient client = new DefaultHttpClient(params);
		response = client.execute(new HttpGet(uri));
		stream = response.getEntity().getContent();
		logHeaders();
	}

	public void postForm(String url, List formParams) throws URISyntaxException, IOException {
		uri = new URI(url);
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
		HttpClient client = new DefaultHttpClient(params);
		HttpPost post = new HttpPost(uri);
		post.setEntity(new UrlEncodedFormEntity(formParams));
		client.execute(post);
		// The response body is never read here, so shutting the manager down is what releases the
		// connection.
		client.getConnectionManager().shutdown();
	}

	/**
	 * Resets the fields so another request can start; a second call does nothing more because
	 * stream is checked for null first.
	 */
	public void close() {
		try {
			if (stream != null) {
				stream.close();
				stream = null;
			}
			response = null;
			uri = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void postFormForStream(String url, List formParams) throws URISyntaxException, IOException {
		uri = new URI(url);
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
		HttpClient client = new DefaultHttpClient(params);
		HttpPost post = new HttpPost(uri);
		post.setEntity(new UrlEncodedFormEntity(formParams));
		response =  client.execute(post);
		HttpEntity entity = response.getEntity();
		// Without an entity, stream keeps its previous value; after close that is null, so read
		// returns -1 immediately.
		if (entity != null) {
			stream = entity.getContent();
		}
	}
}
