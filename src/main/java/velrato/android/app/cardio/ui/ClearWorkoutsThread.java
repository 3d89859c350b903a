/*
 * Deletes every stored activity and route on its own thread. The sync timer is cancelled before
 * the deletes, and the "lastsync" time is cleared after them.
 */
package velrato.android.app.cardio.ui;

import velrato.android.VelratoAppBase;
import velrato.android.app.cardio.CardioApplication;

class ClearWorkoutsThread extends Thread {
	final Settings settings;

	ClearWorkoutsThread(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void run() {
		CardioApplication.cancelSyncTimer();
		CardioApplication.database.deleteAllActivities();
		CardioApplication.database.deleteAllRoutes();
		VelratoAppBase.instance.clearLastSync("lastsync");
	}
}
