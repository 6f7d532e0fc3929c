package de.dalremex.unipin.Localization;

import android.content.Intent;

import de.dalremex.unipin.Main.MapScrollApplication;

/**
 * Periodically polls the step tracker and broadcasts its position
 * as sensor information.
 */
public final class OnlinePositionThread extends Thread {
	
	final LocalizationManager manager;
	private de.dalremex.unipin.positioning.PositionEstimator poseClient;
	
	
	/**
	 * Initializes a new pose estimation client.
	 * 
	 * @param manager The main receiver class that dispatches new data to the
	 * position estimation engine.
	 */
	public OnlinePositionThread(LocalizationManager manager) {
		super();
		this.manager = manager;
		// The step tracker starts in the constructor, so it runs before this thread is started.
		poseClient = new de.dalremex.unipin.positioning.PositionEstimator(manager.context);
		poseClient.start();
		poseClient.setStepLength(MapScrollApplication.stepLength);
		
	}
	
	/**
	 * Broadcasts the position of the step tracker to the application.
	 */
	@Override
	public final void run() {
		
		
		// Polls the tracker every 1500 ms until interrupted.
		while (!this.isInterrupted()) {
			try {
				sleep(1500);
            }
			catch (InterruptedException e) {
				// Catching the exception clears the interrupt flag. super.interrupt() sets it
				// again so the loop condition ends the loop after one last poll.
				this.poseClient.interrupt();
				super.interrupt();
			}
			catch(Exception ex) {
				
				Intent evt = new Intent("de.dalremex.unipin.LocalizationManagerError");
				evt.putExtra("de.dalremex.unipin.LocalizationManagerError.Type", "OnlineLocalizationError"); 
				this.manager.context.sendBroadcast(evt);
				return;
			}
			
            
			double[] pose = this.poseClient.getPosition();
			// A null pose means the tracker has no position yet, so nothing is broadcast.
			if (pose != null) {
				
				SensorInformation data = new SensorInformation(pose[0],pose[1]);
				
				Intent gyroChanged = new Intent("de.dalremex.unipin.SensorInformation");
				gyroChanged.putExtra("de.dalremex.unipin.SensorInformation.Data", data);
				this.manager.context.sendBroadcast(gyroChanged);
				
			}
		}
		
		
	}
	
}
