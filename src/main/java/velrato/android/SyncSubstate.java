/*
 * Sync phases, sent by SyncService.sendProgress as the substate extra.
 */
package velrato.android;

public enum SyncSubstate
{
	SENDING_DELETED_ACTIVITIES,
	SENDING_UNSYNCED_ACTIVITIES,
	DOWNLOADING_ACTIVITIES,
	SENDING_UPDATED_ACTIVITIES,
}
