/*
 * Client for the study server's index.php controllers, built on the inherited single-exchange
 * HttpDownloader fields. Each call builds name/value parameters and sends them as a query string
 * or form body. It then reads the whole answer in 4096-byte chunks, reporting each chunk to the
 * optional progress listener, and parses it as JSON through ServerCard or JSONObject. Every call
 * closes in finally, so the next one starts clean. Since all calls share the inherited fields, one
 * instance can run only one call at a time.
 */
package com.dranenix.pocketcards.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.dranenix.pocketcards.cards.CardData;

public class PocketCardsApi extends HttpDownloader {

	private static final String TAG = PocketCardsApi.class.getSimpleName();

	/**
	 * Where the server runs: the system property pocketcards.server (e.g. http://127.0.0.1:8080),
	 * else the product's host.
	 */
	public static String serverUrl = System.getProperty("pocketcards.server", "http://studyserver.example");
	
	/**
	 * When set, card and module results go to these listeners instead of the returned lists; the
	 * progress listener hears about every chunk.
	 */
	private CardCallback cardListener;
	private ModuleCallback moduleListener;
	private ProgressListener progressListener;

	/**
	 * Adds "?" when absent, adds "&" only when the URL already contains one, then appends the
	 * UTF-8 form-encoded parameters. For the getCards URL, which holds "?" and two "&", the result
	 * is base + "&devid=…&ModuleId=…&number=…&offset=…&screentype=…".
	 */
	public static String appendQuery(String url, List formParams) {
		if (!url.contains("?")) {
			url = url + "?";
		}
		if (url.contains("&")) {
			url = url + "&";
		}
		String query = URLEncodedUtils.format(formParams, "utf-8");
		url += query;
		return url;
	}

	public List fetchModuleCards(String moduleId, int offset, int limit,
			int screenType, String deviceId) throws IOException, URISyntaxException, JSONException,
			HttpDownloadAbortedException, ApiFailureException {
		List<CardData> result = new ArrayList<CardData>();
		List formParams = new ArrayList();
		formParams.add(new BasicNameValuePair("devid", deviceId));
		formParams.add(new BasicNameValuePair("ModuleId", moduleId));
		formParams.add(new BasicNameValuePair("number", String.valueOf(limit)));
		formParams
				.add(new BasicNameValuePair("offset", String.valueOf(offset)));
		formParams
				.add(new BasicNameValuePair("screentype", String.valueOf(screenType)));
		// All five values travel in the GET query string; no body is sent.
		String fullUrl = appendQuery(
				serverUrl + "/apiv3/application/index.php?controller=getCards&action=sendModuleItems&devType=0",
				formParams);
		try {
			
			open(fullUrl);
			byte[] bytes = new byte[4096];
			long loadedTotal = 0;
			int count = 0;
			// May be 0 or negative when the length is unknown; it is passed to the listener
			// unchanged.
			long contentLength = getContentLength2();
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			// Bytes are gathered raw and decoded once at the end, so a multi-byte UTF-8 character
			// split across two reads still decodes correctly.
			while ((count = read(bytes, 4096)) >= 0) {
				if(progressListener != null) {
					// Called before loadedTotal advances: with 4096 bytes already read and a
					// 1000-byte chunk, the listener gets (5096, 4096, contentLength).
					progressListener.onProgress(loadedTotal + count, loadedTotal, contentLength);
				}
				loadedTotal += count;
				sb.write(bytes, 0, count);
			}
			ServerCard json = new ServerCard(sb.toString("UTF-8"));
			// A false success field ends the call with ApiFailureException. No catch block handles
			// it, so it passes straight out, and finally still closes. A missing success key
			// throws JSONException instead.
			if(!json.isSuccess()) {
				throw new ApiFailureException(this);
			}
			
			// cardId is read only when a card listener is set; without one, cards collect in
			// result in server order. A card with no front field throws RuntimeException, which
			// also passes out after finally.
			for (ServerCard serverCard : json.getDataItems()) {
				CardData card = serverCard.getCard();
				if (cardListener != null) {
					cardListener.onCardLoaded(card, serverCard.getCardId());
				} else {
					result.add(card);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw e;
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		} catch (HttpDownloadAbortedException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Runs on success, failure and abort alike, so the inherited fields are reset even
			// when an exception leaves the method.
			close();
		}
		return result;
	}

	public void setCardListener(CardCallback cardListener) {
		this.cardListener = cardListener;
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}
	
	public void setModuleListener(ModuleCallback moduleListener) {
		this.moduleListener = moduleListener;
	}

	/**
	 * Sends ModuleId and udid as a form body. It returns false on every path. Protocol, URI and
	 * I/O failures are printed, not rethrown.
	 */
	public boolean removeFromValidation(String fullId, String udid) {

		try {
			List formParams = new ArrayList();
			formParams.add(new BasicNameValuePair("ModuleId", fullId));
			formParams.add(new BasicNameValuePair("udid", udid));
			postForm(
					serverUrl + "/apiv3/application/index.php?controller=validate&action=delete_from_validation",
					formParams);
		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return false;
	}

	public boolean verifyAuth(String credentials, String udid, String fullId)
			throws IOException, URISyntaxException, JSONException, HttpDownloadAbortedException {
		try {
			List formParams = new ArrayList();
			formParams.add(new BasicNameValuePair("fullId", fullId));
			formParams.add(new BasicNameValuePair("udid", udid));
			// fullId and udid are encoded into the query string first; clearing the list
			// afterwards lets it carry only the token in the POST body.
			String fullUrl = appendQuery(
					serverUrl + "/apiv3/application/index.php?controller=verify&action=auth",
					formParams);
			formParams.clear();
			

			formParams.add(new BasicNameValuePair("token", credentials));
			postFormForStream(fullUrl, formParams);
			byte[] bytes = new byte[4096];
			long loadedTotal = 0;
			int count = 0;
			long contentLength = getContentLength2();
			StringBuilder sb = new StringBuilder();
			while ((count = read(bytes, 4096)) >= 0) {
				if(progressListener != null) {
					progressListener.onProgress(loadedTotal + count, loadedTotal, contentLength);
				}
				loadedTotal += count;
				sb.append(new String(bytes, 0, count, "UTF-8"));
			}
			ServerCard json = new ServerCard(sb.toString());
			// Boolean.valueOf yields true only for "true" in any letter case; a missing, JSON-null
			// or "null" data field gives false. A JSONException from parsing is not caught and
			// passes to the caller after close.
			return Boolean.valueOf(json.getOptionalString("data"));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;

		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (HttpDownloadAbortedException e) {
			e.printStackTrace();
			throw e;
		} finally {
			close();
		}
	}			
	
	/**
	 * Posts the token as DevToken. Transport failures are rethrown. A JSONException from a
	 * malformed answer or a non-boolean data field is swallowed, and the method returns false.
	 */
	public boolean registerPush(String deviceToken)
			throws IOException, URISyntaxException, HttpDownloadAbortedException {
		try {
			System.out.println("Registering push");
			List formParams = new ArrayList();
			formParams.add(new BasicNameValuePair("DevToken",deviceToken));
			postFormForStream(serverUrl + "/apiv3/application/index.php?controller=PushController&action=setup_Token&DevType=0",
					formParams);
			byte[] bytes = new byte[4096];
			long loadedTotal = 0;
			int count = 0;
			long contentLength = getContentLength2();
			StringBuilder sb = new StringBuilder();
			while ((count = read(bytes, 4096)) >= 0) {
				if(progressListener != null) {
					progressListener.onProgress(loadedTotal + count, loadedTotal, contentLength);
				}
				loadedTotal += count;
				sb.append(new String(bytes, 0, count, "UTF-8"));
			}
			JSONObject json = new JSONObject(sb.toString());
			// getBoolean throws when data is missing or not a boolean, which lands in the
			// JSONException catch below.
			return json.getBoolean("data");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (HttpDownloadAbortedException e) {
			e.printStackTrace();
			throw e;		
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return false;		
	}	

	
	public boolean checkReceipt(String receipt, String signature, String udid)
			throws IOException, URISyntaxException, JSONException, HttpDownloadAbortedException {

		try {
			List formParams = new ArrayList();
			formParams.add(new BasicNameValuePair("receipt", receipt));
			formParams.add(new BasicNameValuePair("signature", signature));
			// Sandbox is always sent as the string "false".
			formParams.add(new BasicNameValuePair("sandbox", String.valueOf(false)));
			formParams.add(new BasicNameValuePair("udid", udid));
			postFormForStream(
					serverUrl + "/apiv3/application/index.php?controller=verify&action=checkData",
					formParams);
			byte[] bytes = new byte[4096];
			long loadedTotal = 0;
			int count = 0;
			long contentLength = getContentLength2();
			StringBuilder sb = new StringBuilder();
			while ((count = read(bytes, 4096)) >= 0) {
				if(progressListener != null) {
					progressListener.onProgress(loadedTotal + count, loadedTotal, contentLength);
				}
				loadedTotal += count;
				sb.append(new String(bytes, 0, count, "UTF-8"));
			}
			ServerCard json = new ServerCard(sb.toString());
			// Same mapping as verifyAuth: only a data value spelled true counts, and anything else
			// gives false.
			return Boolean.valueOf(json.getOptionalString("data"));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (HttpDownloadAbortedException e) {
			e.printStackTrace();
			throw e;
		} finally {
			close();
		}
	}

	/**
	 * GET with no parameters. Each data item becomes a Module via ServerCard.toModule. A set
	 * module listener also receives the item's ModuleAvatar, and then the returned list stays
	 * empty.
	 */
	public List fetchModules()
			throws IOException, URISyntaxException, JSONException, HttpDownloadAbortedException {
		List result = new ArrayList();
		try {

			open(serverUrl + "/apiv3/application/index.php?controller=modulework&action=getAllModules&Dtype=0");
			byte[] bytes = new byte[4096];
			long loadedTotal = 0;
			int count = 0;
			long contentLength = getContentLength2();
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			while ((count = read(bytes, 4096)) >= 0) {
				if(progressListener != null) {
					progressListener.onProgress(loadedTotal + count, loadedTotal, contentLength);
				}
				loadedTotal += count;
				sb.write(bytes, 0, count);
			}
			ServerCard json = new ServerCard(sb.toString("UTF-8"));
			for (ServerCard serverCard : json.getDataItems()) {
				if(moduleListener != null) {
					moduleListener.onModuleLoaded(ServerCard.toModule(serverCard), serverCard.getModuleAvatar());
				} else {
					result.add(ServerCard.toModule(serverCard));
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw e;
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		} catch (HttpDownloadAbortedException e) {
			e.printStackTrace();
			throw e;
		} finally {
			close();
		}
		return result;
	}
}
