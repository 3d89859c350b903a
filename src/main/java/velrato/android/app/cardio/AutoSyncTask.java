/*
 * Timer task that, each time it runs, starts the sync service with the autosync extra set, but
 * only when the app base reports that an automatic sync is due.
 */
package velrato.android.app.cardio;

import android.content.Intent;

import velrato.android.VelratoAppBase;

import java.util.TimerTask;

final class AutoSyncTask extends TimerTask {
    @Override
    public void run() {
        if (VelratoAppBase.triggerAutoSync()) {
            VelratoAppBase.instance.startService(new Intent("velrato.android.cardio.sync.START_SYNC").putExtra("velrato.android.sync.AUTOSYNC", true));
        }
    }
}
