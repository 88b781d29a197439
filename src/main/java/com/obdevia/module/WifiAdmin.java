/*
 * Wraps the system WifiManager: CreateWifiInfo builds a configuration for a named network, and
 * addNetwork registers that configuration and then enables it.
 */
package com.obdevia.module;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Builds a network configuration and adds and enables it through WifiManager.
 */
public class WifiAdmin {

	private WifiManager wifiManager = null;

	public WifiAdmin(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/** Type 1, an open network, is the only type that Connect asks for. */
	public WifiConfiguration CreateWifiInfo(String SSID, String Password, int Type) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects the SSID in double quotes, so cam becomes "cam".
		config.SSID = "\"" + SSID + "\"";
		if (Type == 1) {
			// KeyMgmt.NONE marks the network as needing no key; any other Type leaves the key set
			// empty.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}

	public boolean addNetwork(WifiConfiguration config) {
		int netId = wifiManager.addNetwork(config);
		// -1 is addNetwork's failure value, and the && then skips enableNetwork; true asks the
		// system to disable the other configured networks while it joins this one.
		return netId != -1 && wifiManager.enableNetwork(netId, true);
	}

}
