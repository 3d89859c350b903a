package velrato.android.app.cardio.ui;

import velrato.android.VelratoAppBase;
import velrato.android.app.cardio.CardioApplication;

class SyncThread extends Thread {
	final Settings settings;

	SyncThread(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void run() {
		CardioApplication.SyncJobs.stop();
		CardioApplication.SyncJobs.reset();
		VelratoAppBase.instance.clearLastSync("lastsync");
	}
}
