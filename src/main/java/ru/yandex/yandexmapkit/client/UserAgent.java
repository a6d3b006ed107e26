/*
 * Keeps process-wide request settings in static fields: the API key and its bytes, the loaded
 * config, the config state and the uuid. Each instance also holds a context and a
 * RequestDispatcher. sendRequest holds back every id except the config request until setConfig is
 * called. Ids it holds back are returned to their queue as fresh requests, unless the request is
 * flagged to be dispatched without a config. getHostByIndex resolves hosts from the config, then
 * from its first service entry, then from HostSettings. The static helpers XOR a byte array and
 * take its CRC32, and assemble multipart form-data bytes.
 */
package ru.yandex.yandexmapkit.client;

import android.content.Context;

import java.io.ByteArrayOutputStream;

import ru.yandex.yandexmapkit.StartupController;
import ru.yandex.yandexmapkit.net.Request;
import ru.yandex.yandexmapkit.net.RequestQueue;
import ru.yandex.yandexmapkit.map.GeocodeListener;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.Utils;

import unnamed.ConfigParser;
import unnamed.GeocodeLoader;
import unnamed.HostSettings;
import unnamed.RequestDispatcher;

/**
 * The static fields are shared by every instance, so setConfig, setApiKey or setUuid called
 * through one caller affects all of them.
 */
public final class UserAgent {

	/**
	 * apiKey and apiKeyBytes are only ever set together by setApiKey.
	 */
	private static String apiKey;

	/**
	 * These are the bytes of apiKey in the platform default charset, made by setApiKey.
	 * getApiKeyBytes returns this same array, not a copy.
	 */
	private static byte[] apiKeyBytes;

	/** Default multipart boundary value */
	public static final byte[] BOUNDARY = {101, 100, 103, 101, 95, 104, 101, 114, 101};

	/** Shared config*/
	public static ConfigParser config;

	/**
	 * Starts at 0. A nonzero value lets sendRequest dispatch any id.
	 */
	protected static int    configState    = 0;

	/** uuid the config server gave this installation */
	private static String uuid;

	/** context */
	private Context context;

	/**
	 * This is the key passed to the constructor, kept per instance and separate from the static
	 * apiKey that setApiKey fills.
	 */
	private String mapApiKey;

	/** request dispatcher */
	private final RequestDispatcher dispatcher;

	/**
	 * The dispatcher is built here and bound to this instance, but it does not run until start()
	 * is called.
	 */
	public UserAgent(Context context, String apiKey) {
		this.context = context;
		this.mapApiKey = apiKey;
		this.dispatcher = new RequestDispatcher(this);
	}

	/**
	 * Before setConfig, a request that is not let through goes back to its queue as a new Request
	 * with a null URL and force set to true, so the queue decides when to ask again.
	 */
	public void sendRequest(final RequestQueue queue, int id) {

		// The field is read once into a local, so the null check and the calls below use the same
		// reference.
		RequestDispatcher dispatcher = this.dispatcher;
		// Runs even when the else branch below is taken.
		Request request = queue.getRequest(id);
		// Dispatches only if configState is nonzero, id is StartupController.CONFIG_REQUEST, or the request's isDispatchedWithoutConfig() flag is set.
		if ((dispatcher != null) &&
			((configState != 0) || (id == StartupController.CONFIG_REQUEST) || (request != null && request.isDispatchedWithoutConfig()))) {

			// A null request from the queue is dropped silently, even when dispatch is allowed.
			if (request != null) {
				dispatcher.enqueue(request);
				dispatcher.wakeUp();
			}
		} else {
			// otherwise a fresh request is handed back to the queue
			Request r = new Request(id, null, queue);
			// The boolean returned by retryRequest is ignored here.
			queue.retryRequest(r, true);
		}

	}

	/**
	 * The loader is built with the listener and the point. Whether it is dispatched now or handed
	 * back depends on the gate in sendRequest.
	 */
	public void requestPlacemark(GeocodeListener callback, GeoPoint gp) {
		GeocodeLoader loader = new GeocodeLoader(callback, gp);
		// GeocodeLoader acts as the queue here, and 1 is the id it is asked for.
		sendRequest(loader, 1);
	}	
	
	public void start() {
		dispatcher.start();
	}	
	
	public void stop() {
		if (dispatcher != null) {
			dispatcher.stop();
		}
	}	
	
	/** XORs input in place with the repeating key and returns Utils.checksum of the result */
	public static long xorChecksum(byte[] input, byte[] key) {
		// Changes input in place, so callers that need the original bytes must pass a copy. key
		// must be non-empty whenever input is non-empty.
		int i  = 0;
		int il = input.length;

		int j = 0;
		// kl is the last valid key index, not the key length. With a 3-byte key it is 2.
		int kl = (key.length - 1);

		while(i < il) {
			// XOR encoding
			input[i] = (byte)(input[i] ^ key[j]);

			i++;

			// Wraps to the first key byte after the last. With a 3-byte key and a 5-byte input,
			// the key indexes used are 0, 1, 2, 0, 1.
			if (j == kl) {
				j = 0;
			} else {
				j++;
			}
		}

		// The checksum covers the XORed bytes, not the original input.
		return Utils.checksum(input);
	}

	public Context getContext() {
		return context;
	}

	/** Возвращает вариант хоста по индексу из полученной конфигурации,
	 * иначе вернет хост по умолчанию */
	public static String getHostByIndex(int index) {
		// The default host is used only after both config lookups fail, and it never gets the
		// /mapkit suffix.
		String result = null;

		// try return from config
		if(config != null) {
			// index must be a valid serviceNames index. Values of four characters or fewer count
			// as missing.
			result = (String) config.stringValues.get(ConfigParser.serviceNames[index]);
			if (result != null && result.length() > 4) {
				// The suffix is added to a local string on every call, so the value stored in
				// config is never changed.
				if(HostSettings.useMapkitPath()) {
					result += "/mapkit";
				}
				return result;
			}

			// fall back to the first entry
			result = (String) config.stringValues.get(ConfigParser.serviceNames[0]);
			if (result != null && result.length() > 4) {
				if(HostSettings.useMapkitPath()) {
					result += "/mapkit";
				}
				return result;
			}

		}

		// default
		result = HostSettings.getDefaultHost();

		return result;
	}

	/**
	 * This is serviceNames index 1, with the same fallbacks as getHostByIndex.
	 */
	public static String getTilesHost() {
		return getHostByIndex(1);
	}

	/** Stores the trimmed value and its bytes if it is longer than 4 characters */
	public static void setApiKey(String key) {
		// A null value, or one of four characters or fewer after trimming, keeps the previous apiKey
		// and apiKeyBytes. getBytes() uses the platform default charset.
		if(key != null && (key = key.trim()).length() > 4) {
			apiKey      = key;
			apiKeyBytes = key.getBytes();
		}
	}

	public static String getApiKey() {
		return apiKey;
	}

	public static byte[] getApiKeyBytes() {
		return apiKeyBytes;
	}

	/** Returns the shared configuration */
	public static ConfigParser getConfig() {
		return config;
	}

	public String getMapApiKey() {
		return mapApiKey;
	}

	public static int getConfigState() {
		return configState;
	}

	/** Takes a loaded config: its hosts are used from now on and every request is dispatched. */
	public static void setConfig(ConfigParser config) {
		UserAgent.config = config;
		// Nothing in this class sets the state back to 0. setConfig(null) still sets it to 1,
		// after which sendRequest dispatches every id and getHostByIndex returns the default host.
		configState = 1;
	}

	public static String getUuid() {
		return uuid;
	}

	public static void setUuid(String value) {
		// The value is stored as given, null included.
		uuid = value;
	}

	/**
	 * @param boundaries
	 *            - form field names of the parts
	 * @param contentTypes
	 *            - content types of the parts (may be null, or empty for any
	 *            part, in which case no Content-Type line is written)
	 * @param parts
	 *            - contents of the parts, so parts[i] is of contentTypes[i]
	 *            and is named boundaries[i]
	 */
	public static byte[] buildMultipart(String[] boundaries,
			String[] contentTypes, byte[][] parts) {
		// Stays null when parts is null or any write throws.
		byte[] content = null;

		if (parts != null) {
			try {
				ByteArrayOutputStream temp = new ByteArrayOutputStream();

				// Iterates over boundaries.length, so parts and any non-null contentTypes must be
				// at least that long.
				for (int i = 0; i < boundaries.length; i++) {
					// Each part opens with "--" and BOUNDARY. Under the multipart format, those
					// bytes must not occur inside any part.
					temp.write('-');
					temp.write('-');
					temp.write(BOUNDARY);
					// This getBytes(), and the ones for names and types, use the platform default
					// charset.
					temp.write("\r\nContent-Disposition: form-data; name=\"".getBytes());
					temp.write(boundaries[i].getBytes());
					temp.write('"');
					// A type of "" writes no Content-Type line, giving "--", then BOUNDARY, then the
					// Content-Disposition line, then "\r\n\r\n", then the part bytes and "\r\n".
					if (contentTypes != null && !contentTypes[i].equals("")) {
						temp.write("\r\nContent-Type: ".getBytes());
						temp.write(contentTypes[i].getBytes());
					}
					temp.write("\r\n\r\n".getBytes());
					temp.write(parts[i]);
					temp.write("\r\n".getBytes());
				}

				// The closing delimiter differs from the part delimiters by its trailing "--".
				temp.write('-');
				temp.write('-');
				temp.write(BOUNDARY);
				temp.write("--\r\n".getBytes());

				content = temp.toByteArray();
			} catch (Exception e) {
			}
		}

		return content;
	}

}
