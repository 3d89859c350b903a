/*
 * Pushes the local workout log to the server API in a fixed sequence: refresh the user profile,
 * delete activities removed on the device, create activities never uploaded, then update
 * activities edited since upload. Each step reads pending ids from the shared database, reports
 * 1-based progress, and changes or removes the local row according to the server reply. A failure
 * other than not-found throws ApiException, which skips the remaining steps. push then broadcasts
 * the status code and returns false. Only a full run broadcasts completion and records the
 * activity sync time.
 */
package velrato.android.app.cardio;

import android.content.Intent;
import android.os.IBinder;

import velrato.android.ApiClient;
import velrato.android.ApiException;
import velrato.android.ApiResult;
import velrato.android.AssetLoader;
import velrato.android.VelratoAppBase;
import velrato.android.ImageType;
import velrato.android.SyncService;
import velrato.android.SyncSubstate;

import fenterix.android.common.net.HttpDownloader;
import fenterix.android.common.net.JsonUtils;
import fenterix.android.common.util.Logger;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class VitalenceCardioSync extends SyncService {
	private static final String TAG = "VitalenceCardioSync";

	@Override
	public IBinder onBind(Intent intent) {
		// Bindings not allowed
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected boolean push(Intent intent) {
		Logger.debug(TAG, "doSync: START syncing ");
		broadcastAction("velrato.android.sync.STARTED");
		// Kept only for the duration logged at the end.
		long started = System.currentTimeMillis();
		try {
			syncProfile();
			sendDeletedActivities(VelratoAppBase.apiClient);
			sendUnsyncedActivities(VelratoAppBase.apiClient);
			onApiReady(VelratoAppBase.apiClient);
			sendUpdatedActivities(VelratoAppBase.apiClient);
			broadcastAction("velrato.android.sync.COMPLETED");

			Logger.debug(TAG, "doSync: FINISHED syncing (" + (System.currentTimeMillis() - started) + "ms)");
			// Stored only after every step finished without an exception.
			CardioApplication.instance.setLastSyncTime("Activity", System.currentTimeMillis());
			return true;
		}
		catch (ApiException e) {
			Logger.debug(TAG, "doSync: ", e);
			// Listeners receive the failing status code, and the last sync time stays unchanged.
			broadcastError(e.result.statusCode);
			pull(0);
		}
		return false;
	}

	@Override
	protected boolean isDirty() {
		// Reports whether the database holds changes waiting to be pushed.
		return CardioApplication.database.needsSync();
	}

	@Override
	protected void pull(long lastSync) {
	}

	@Override
	protected void prepareSync() {
	}

	private void onApiReady(ApiClient apiClient) {
	}

	private void sendDeletedActivities(ApiClient apiClient) throws ApiException {
		List<Long> deleted = CardioApplication.database.getDeletedActivityInstanceIds();
		int instanceCount = deleted.size();
		Logger.debug(TAG, "sendDeletedActivities: found " + instanceCount + " deleted instances");
		if (instanceCount != 0) {
			int index = 0;
			for (Long instanceId : deleted) {
				index++;
				sendProgress(SyncSubstate.SENDING_DELETED_ACTIVITIES, instanceCount, index);
				ApiResult result = apiClient.deleteActivity(instanceId);
				// Not-found counts as already deleted, so the local row is dropped either way. Any
				// other failure aborts the sync and leaves this id and later ones in the database.
				if (result.isOk() || result.isNotFound()) {
					CardioApplication.database.deleteByActivityInstanceId(instanceId);
				}
				else {
					Logger.error(TAG, "sendDeletedActivities: error deleting ActivityInstance id=" + instanceId + ":"
							+ result.getDescription());
					throw new ApiException(result);
				}
			}
		}
	}

	private void sendUnsyncedActivities(ApiClient apiClient) throws ApiException {
		List<Long> unsynced = CardioApplication.database.getUnsyncedActivityInstanceIds();
		int unsyncedCount = unsynced.size();
		Logger.debug(TAG, "sendUnsyncedActivities: found " + unsyncedCount + " unsynced activity instances.");
		if (unsyncedCount != 0) {
			// One builder is handed to every toRequestParams call in the loop.
			StringBuilder sb = new StringBuilder();
			int index = 0;
			for (Long unsyncedRecordId : unsynced) {
				index++;
				sendProgress(SyncSubstate.SENDING_UNSYNCED_ACTIVITIES, unsyncedCount, index);
				ActivityRecord activity = CardioApplication.database.getActivity(unsyncedRecordId);
				// A record removed between the id query and this read is skipped rather than
				// failing the sync.
				if (activity == null) {
					Logger.warn(TAG, "sendUnsyncedActivities: activity record id=" + unsyncedRecordId + " disappeared!");
					continue;
				}

				ApiResult result = apiClient.createActivity(activity.toRequestParams(sb));
				if (result.isOk()) {
					long newId = JsonUtils.getLong((JSONObject) result.result, "act_inst_id", 0);

					// Only a positive act_inst_id links the record to the server. A missing id
					// reads as 0 and leaves the record without one.
					if (newId > 0) {
						CardioApplication.database.setActivityInstanceId(unsyncedRecordId, newId);
					}
					else {
						Logger.warn(TAG, "sendUnsyncedActivities: server reported success, but got invalid response (no instance id in response)");
					}
				}
				else if (result.isNotFound()) {
					CardioApplication.database.deleteActivity(unsyncedRecordId); //if the server returns a 404 on our local instance, don't trying again
				}
				else {
					Logger.error(TAG, "sendUnsyncedActivities: error creating new ActivityInstance recordId=" + unsyncedRecordId + ":"
							+ result.getDescription());
					throw new ApiException(result);
				}
			}
		}
	}


	private void sendUpdatedActivities(ApiClient apiClient) throws ApiException {
		List<Long> dirty = CardioApplication.database.getDirtyActivityInstanceIds();
		int dirtyCount = dirty.size();
		Logger.debug(TAG, "sendUpdatedActivities: found " + dirtyCount + " dirty instances.");
		if (dirtyCount != 0) {
			StringBuilder sb = new StringBuilder();
			int index = 0;
			for (Long dirtyRecordId : dirty) {
				index++;
				sendProgress(SyncSubstate.SENDING_UPDATED_ACTIVITIES, dirtyCount, index);
				ActivityRecord activity = CardioApplication.database.getActivity(dirtyRecordId);
				if (activity == null) {
					Logger.warn(TAG, "sendUpdatedActivities: activity instance id=" + dirtyRecordId + " disappeared!");
					continue;
				}

				// Updates address the server instance id stored on the record, not the local
				// record id.
				ApiResult result = apiClient.updateActivity(activity.activityInstId, activity.toRequestParams(sb));
				// Not-found neither marks the record clean nor aborts, so it stays dirty and the
				// loop goes on; other failures throw.
				if (result.isOk()) {
					CardioApplication.database.markActivityInstanceClean(dirtyRecordId);

				}
				else if (!result.isNotFound()) {
					Logger.debug(TAG, "sendUpdatedActivities: Error updating new ActivityInstance id=" + dirtyRecordId + ":"
							+ result.getDescription());
					throw new ApiException(result);
				}
			}
		}
	}

	private void syncProfile() throws ApiException {
		ApiResult result = VelratoAppBase.apiClient.getCurrentUser();
		// The account error flag is cleared only when the current user was fetched.
		if (result.isOk() && result.hasJsonObject()) {
			VelratoAppBase.prefs.remove("acount_error");
			long lastEditLocal = VelratoAppBase.prefs.getLong("profile.lastmodified", 0);
			// The server edit time arrives in seconds and is scaled to milliseconds to match the
			// local stamp; e.g. 3 becomes 3000.
			long lastEditServer = ((JSONObject) result.result).optLong("timestamp_edit", 0) * 1000L;
			// The local unit choices are captured before saveProfile overwrites them with the
			// server's values.
			boolean localMetric = VelratoAppBase.prefs.isLengthUsesMetric();
			boolean localMetricWeight = VelratoAppBase.prefs.isWeightUsesMetric();
			VelratoAppBase.prefs.saveProfile((JSONObject) result.result);
			VelratoAppBase.prefs.putLong("profile.lastmodified", lastEditServer);

			String avatarPath = VelratoAppBase.prefs.getString("profile.avatar");
			// The avatar is downloaded into the asset cache only when it is not cached yet.
			if (!AssetLoader.isAssetCached(avatarPath)) {
				String avatarUrl = AssetLoader.getPrefixedPath(ImageType.PROFILEPIC, avatarPath);
				File avatarFile = AssetLoader.getAssetFile(avatarPath);
				new HttpDownloader(getResources().getInteger(R.integer.vitalence_connect_timeout), getResources().getInteger(
						R.integer.vitalence_read_timeout)).download(avatarUrl, avatarFile, null);
			}

			// When the local edit is newer (e.g. 5000 ms against 3000 ms), the captured units are
			// restored and uploaded, with the time sent in seconds.
			if (lastEditLocal > lastEditServer) {
				VelratoAppBase.prefs.setLengthUsesMetric(localMetric);
				VelratoAppBase.prefs.setWeightUsesMetric(localMetricWeight);
				ApiResult upload = VelratoAppBase.apiClient.updateUserSettings(localMetric, localMetricWeight, lastEditLocal / 1000);
				if (upload.isOk()) {
					ApiResult refreshed = VelratoAppBase.apiClient.getCurrentUser();
					if (refreshed.isOk() && refreshed.hasJsonObject()) {
						// The stored stamp becomes the server's new edit time, or the upload
						// reply's timestamp when the refresh fails, so the next comparison starts
						// from the server's value.
						lastEditServer = ((JSONObject) refreshed.result).optLong("timestamp_edit", 0) * 1000L;
					}
					else {
						lastEditServer = upload.timestamp * 1000L;
					}
					VelratoAppBase.prefs.putLong("profile.lastmodified", lastEditServer);
				}
				else {
					throw new ApiException(upload);
				}
			}
		}
		else {
			// An auth failure sets the account error flag before the exception ends the sync.
			if (ApiClient.isAuthFailure(result.statusCode)) {
				VelratoAppBase.prefs.putBoolean("acount_error", true);
			}
			throw new ApiException(result);
		}
	}
}
