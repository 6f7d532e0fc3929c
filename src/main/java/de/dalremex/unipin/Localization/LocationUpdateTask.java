package de.dalremex.unipin.Localization;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Util.XmlRequestBuilder;

/**
 * Publishes the location of the active account to the webservice.
 */
final class LocationUpdateTask implements Runnable {
	
	private final Marker marker;
	final LocalizationReceiver receiver;
	
	LocationUpdateTask(LocalizationReceiver sender, Marker m) {
		this.receiver = sender;
		this.marker = m;
	}
	
	@Override
	public final void run() {
		// The username is sent as a SHA-256 hash with the stored login credential. The response of the
		// post is not used.
		String xml = XmlRequestBuilder.buildPublishPositionRequest(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), 
											  					   MapScrollApplication.activeAccount.passwordHash, 
											  					   this.marker.floor, 
											  					   this.marker.longitude, 
											  					   this.marker.latitude, 
											  					   this.marker.name);
		 
		this.receiver.service.networkClient.postRequest(xml, "/usermanager");
	}
	
	
	
}
