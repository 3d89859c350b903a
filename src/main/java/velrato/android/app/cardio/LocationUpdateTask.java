/*
 * Carries one location fix from the listener onto an executor thread, where run() passes it to the
 * owning service's handleLocation().
 */
package velrato.android.app.cardio;

import android.location.Location;

class LocationUpdateTask implements Runnable {

    final Location location;
    final WorkoutLocationListener listener;

    LocationUpdateTask(WorkoutLocationListener listener, Location location) {

        this.listener = listener;

        this.location = location;
    }

    @Override
    public void run() {

        listener.service.handleLocation(location);
    }
}
