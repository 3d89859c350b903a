/*
 * Receives location fixes and hands each one, wrapped in a LocationUpdateTask, to the tracking
 * service's executor, so the fix is processed off the callback thread. Fixes are dropped with a
 * log entry while the service is paused or after its executor has shut down, and null fixes are
 * ignored. The provider and status callbacks only write log entries.
 */
package velrato.android.app.cardio;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import fenterix.android.common.util.Logger;

class WorkoutLocationListener implements LocationListener {
    final WorkoutTrackingService service;

    WorkoutLocationListener(WorkoutTrackingService service) {
        this.service = service;
    }

    @Override
    public void onLocationChanged(Location fix) {

        if (fix != null) {

            if (service.paused) {

                Logger.debug("WorkoutTrackingService", "onLocationChanged: got location, but logger paused");

            } else if (service.executor.isShutdown() || service.executor.isTerminated()) {

                Logger.warn("WorkoutTrackingService", "onLocationChanged: got location, but executorsvc shut down!");

            } else {

                // The task reaches the service through this listener when it runs, not at
                // submission.
                service.executor.submit(new LocationUpdateTask(this, fix));
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Logger.warn("WorkoutTrackingService", "onProviderDisabled: " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Logger.warn("WorkoutTrackingService", "onProviderDisabled: " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

        Logger.warn("WorkoutTrackingService", "onStatusChanged: ");
    }
}
