/*
 * Builds and handles the network requests behind the user-location layer. getRequest turns type 1
 * into a position lookup from the latest cell and Wi-Fi scan, and type 2 into a stats request.
 * requestLocationUpdate queues type 1 only when the scan differs from the layer's stored reading.
 * retryRequest parses the reply into the PositionResult carried as the request's tag, then moves
 * the layer's markers or reports failure. onGeocodeResult receives reverse geocoding of the
 * current marker's point and retitles its balloon. All shared state lives in the layer; the loader
 * keeps only its reference.
 */
package ru.yandex.yandexmapkit.model;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import ru.yandex.yandexmapkit.MapStringIds;
import ru.yandex.yandexmapkit.client.UserAgent;
import ru.yandex.yandexmapkit.map.GeocodeListener;
import ru.yandex.yandexmapkit.map.GeocodeResult;
import ru.yandex.yandexmapkit.net.Request;
import ru.yandex.yandexmapkit.net.RequestQueue;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.Utils;

import unnamed.PositionResult;

public class LocationLoader implements RequestQueue, GeocodeListener {
	UserLocationLayer layer;
	
	public LocationLoader(UserLocationLayer layer) {
		this.layer = layer;
	}
	
	@Override
	public Request getRequest(int type) {
		// Stays null for any other type, and for type 1 when the scanner returns nothing, so the
		// caller gets no request.
		Request request = null;
		if (type == 2) {
			String host = UserAgent.getHostByIndex(15);
			StringBuilder url = new StringBuilder(host).append("/stats/?action=gps");

			url.append("&internalgps=1");

			request = new Request(2, url.toString(), this);
		} else if (type == 1) {
			// The scan is taken again here, so the values sent may differ from the ones compared
			// in requestLocationUpdate.
			PositionResult result = layer.getCellWifiScanner().collect();
			if (result != null) {
				String host = UserAgent.getHostByIndex(14);
				StringBuilder reqUrl = new StringBuilder(host);
				reqUrl.append("/cellid_location/?lac=");
				reqUrl.append(result.lac);
				reqUrl.append("&cellid=");
				reqUrl.append(result.cellId);
				// Optional parameters are added only when present. Signal strength is sent only
				// when signalKnown is set.
				if (result.mnc != null) {
					reqUrl.append("&operatorid=");
					reqUrl.append(result.mnc);
				}
				if (result.mcc != null) {
					reqUrl.append("&countrycode=");
					reqUrl.append(result.mcc);
				}
				if (result.signalKnown) {
					reqUrl.append("&signalstrength=");
					reqUrl.append(result.signalStrength);
				}
				if (result.wifiSignals != null) {
					reqUrl.append("&wifinetworks=");
					reqUrl.append(result.wifiSignals);
				}

				request = new Request(1, reqUrl.toString(), this);
				// The reading travels as the tag so that retryRequest can parse the reply into the
				// same object.
				request.setTag(result);
				request.setTimeout(2000L);
				request.setStatus(1);
			}
		}
		return request;
	}
	
	public void requestLocationUpdate() {
		PositionResult info = layer.getCellWifiScanner().collect();
		PositionResult old = layer.getCellInfo();
		// The network is skipped when the scan is empty or equals the reading kept from the last
		// accepted reply. Because recenter clears that reading, the next non-empty scan is sent
		// even if it is unchanged.
		if (info != null && (old == null || !old.equals(info))) {
			layer.getMapView().getUserAgent().sendRequest(this, 1);
		}
	}
	
	public void requestLocationAt(GeoPoint point) {
		layer.getMapView().getUserAgent().requestPlacemark(this, point);
	}
	
	@Override
	public boolean retryRequest(Request r, boolean retry) {
		if (r != null) {
			switch(r.getId()) {
			case 1: {
				boolean success = false;
				if (r.getResponseCode() == 200 && r.getBody() != null) {
					try {
						InputStream stream = new ByteArrayInputStream(r.getBody());
						// Utils.isGzip inspects the raw bytes to decide whether the body needs a
						// gzip wrapper before parsing.
						if (Utils.isGzip(r.getBody())) {
							stream = new GZIPInputStream(stream);
						}
						PositionResult result = (PositionResult) r.getTag();
						success = result.parse(stream);

						if (success) {
							if (!result.hasError()) {
								// A looked-up position is applied only while the tracker has no
								// fix, so it never overrides the tracker.
								if(!layer.getUpdater().hasFix()) {
									layer.setCellInfo(result);
									layer.updateLocation(new GeoPoint(result.latitude, result.longitude), result.distance, false);
								}
							} else {
								// An error reply clears the current marker, and its text is shown
								// only when recenter asked for it.
								layer.currentMarker = null;
								if (layer.pendingCenter) {
									layer.sendMessage(result.text);
								}
							}
							// Any parsed reply, error or not, ends the pending recenter.
							layer.pendingCenter = false;
						}
					} catch (Exception e) {}
				}

				// A non-200 code, an empty body, failed parsing and exceptions all leave success
				// false.
				if(!success && retry) {
					layer.currentMarker = null;
					if (layer.pendingCenter) {
						layer.pendingCenter = false;
						layer.showMessage(MapStringIds.ymk_findme_not_found);
					}
				}
				if (success || retry){
					return true;
				} else {
					return false;
				}
			}
			case 2: {
				// The body of request 2 is ignored; the request is finished on a 200 reply or when
				// retry is set.
				if (r.getResponseCode() == 200 || retry){
					return true;
				} else {
					return false;
				}
			}
			default: return true;
			}

		}
		return true;
	}

	@Override
	public boolean onGeocodeResult(GeocodeResult result) {
		// The result is ignored when no marker is current, for example after an error reply
		// cleared it.
		if(result != null && layer.getCurrentMarker() != null){
			// The current marker's shared balloon takes the geocoded title.
			BalloonItem balloon = layer.getCurrentMarker().getBalloon();
			balloon.setText(result.getTitle());
			// Reassigning the balloon to both markers keeps the new title whichever marker becomes
			// current.
			layer.updatePlacemark(balloon);
		}
		return true;
	}

	@Override
	public void cancelRequest(int id) {}
}
