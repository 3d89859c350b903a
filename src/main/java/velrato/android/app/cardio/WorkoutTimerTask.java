/*
 * Timer task that calls the tracking service's tick() each time its scheduling timer fires.
 */
package velrato.android.app.cardio;

import java.util.TimerTask;

class WorkoutTimerTask extends TimerTask {

    final WorkoutTrackingService service;

    WorkoutTimerTask(WorkoutTrackingService service) {
        this.service = service;
    }

    @Override
    public void run() {

        service.tick();
    }

}
