/*
 * Collects the serving GSM cell, the operator codes and nearby Wi-Fi access points into a
 * PositionResult. The constructor registers this listener with the telephony service. Its
 * callbacks then keep the cell and signal fields current, and collect later reads those fields
 * together with the last Wi-Fi scan results. A static time stamp shared by all instances limits
 * new Wi-Fi scans to one every 30 seconds.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

public final class CellWifiScanner extends PhoneStateListener {
    private int signalStrength;
    private boolean signalKnown = false;
    private int lac;
    private int cid;
    private volatile boolean ready;
    private TelephonyManager telephony;
    private WifiManager wifi;
    private final boolean wifiEnabled;
    private String mcc;
    private String mnc;
    /**
     * Holds the wall-clock time of the last startScan request. The constructor resets it to 0, so
     * the first collect with Wi-Fi on starts a scan.
     */
    public static volatile long lastScanTime = 0L;

    public CellWifiScanner(Context context, boolean enableWifi) {
        lastScanTime = 0L;
        ready = false;
        wifiEnabled = enableWifi;
        try {
            telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephony.listen(this, LISTEN_SIGNAL_STRENGTH | LISTEN_CELL_LOCATION);
            var networkOperator = telephony.getNetworkOperator();
            // The operator string holds the three-digit country code followed by the network code,
            // so "12345" gives mcc "123" and mnc "45". A string of three characters or fewer
            // leaves both null and unregisters the listener, so only Wi-Fi data is collected.
            if (networkOperator == null || networkOperator.length() <= 3) {
                mnc = null;
                mcc = null;
                telephony.listen(this, LISTEN_NONE);
            } else {
                mcc = networkOperator.substring(0, 3);
                mnc = networkOperator.substring(3);
            }
            if (wifiEnabled) {
                wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            }
            ready = true;
        } catch (Exception ignored) {
        }
    }

    public int getSignalStrength(boolean raw) {
        // When raw is false the stored ASU value is converted to dBm, for example 20 gives 2 * 20
        // - 113 = -73.
        return raw ? signalStrength : (2 * signalStrength) - 113;
    }

    public void stopListening() {
        telephony.listen(this, LISTEN_NONE);
        telephony = null;
    }

    public PositionResult collect() {
        PositionResult positionResult = null;
        // If the constructor has not finished yet, one 300 ms wait is allowed before giving up
        // with null.
        if (!ready) {
            try {
                Thread.sleep(300L);
            } catch (Exception e) {
            }
            if (!ready) {
                return null;
            }
        }
        long currentTimeMillis;
        long lastScan;
        try {
            if (mcc != null && mnc != null) {
                positionResult = new PositionResult();
                positionResult.cellId = cid;
                positionResult.lac = lac;
                positionResult.mcc = mcc;
                positionResult.mnc = mnc;
                positionResult.signalStrength = getSignalStrength(false);
                positionResult.signalKnown = signalKnown;
            }
            // Without Wi-Fi the result holds cell data only, or is null when the operator codes
            // were unknown.
            if (wifi == null || !wifi.isWifiEnabled()) {
                return positionResult;
            }
            var scanResults = wifi.getScanResults();
            if (positionResult == null) {
                positionResult = new PositionResult();
            }
            if (scanResults == null || scanResults.size() <= 0) {
                positionResult.wifiSignals = null;
            } else {
                var sb = new StringBuilder(200);
                var size = scanResults.size();
                // Each access point becomes its BSSID in upper case without colons, then a colon
                // and its level, all joined by commas, for example
                // "AABBCCDDEEFF:-60,112233445566:-71".
                for (var i = 0; i < size; i++) {
                    var result = scanResults.get(i);
                    var chars = result.BSSID.toUpperCase().toCharArray();
                    for (var ch : chars) {
                        if (ch != ':') {
                            sb.append(ch);
                        }
                    }
                    sb.append(':');
                    sb.append(result.level);
                    if (i < size - 1) {
                        sb.append(',');
                    }
                }
                positionResult.wifiSignals = sb.toString();
            }
            currentTimeMillis = System.currentTimeMillis();
            // A stored time that is ahead of the clock is pulled back to now, and no scan is
            // started on this call.
            if (CellWifiScanner.lastScanTime > currentTimeMillis) {
                CellWifiScanner.lastScanTime = currentTimeMillis;
                return positionResult;
            }
            lastScan = CellWifiScanner.lastScanTime;
        } catch (Throwable ignored) {
            return positionResult;
        }
        // The results read above come from an earlier scan, so starting a new one only refreshes
        // what a later call will see.
        if (currentTimeMillis - lastScan > 30000L) {
            try {
                CellWifiScanner.lastScanTime = currentTimeMillis;
                wifi.startScan();
            } catch (Throwable th) {
                try {
                    Thread.sleep(300L);
                } catch (Exception e5) {
                }
            }
        }
        return positionResult;
    }

    @Override
    public void onCellLocationChanged(CellLocation cellLocation) {
        // Only GSM locations update lac and cid; other kinds keep the previous values.
        if (cellLocation != null && (cellLocation instanceof GsmCellLocation)) {
            var gsmCellLocation = (GsmCellLocation) cellLocation;
            lac = gsmCellLocation.getLac();
            cid = gsmCellLocation.getCid();
        }
    }

    @Override
    public void onSignalStrengthChanged(int asu) {
        signalKnown = true;
        signalStrength = asu;
    }
}
