/*
 * Background thread that requests each beacon URL of a ServerSideAd in order and ignores the
 * replies. An exception stops the remaining beacons and is only printed.
 */
package com.taltavik.admanager.implementations;

import com.taltavik.platform2.PlatformHelper;

class BeaconSender extends Thread {

	final ServerSideAd owner;
	
	BeaconSender(ServerSideAd owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		
		try {
			for (int i=0;i<owner.beacons.length;i++) {
				PlatformHelper.sendRequest(owner.beacons[i], null);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
