/*
 * Caches one row's child views so bindView can skip findViewById. A holder is created per row in
 * newView and kept as that row's view tag.
 */
package velrato.android.app.cardio.ui;

import android.widget.ImageView;
import android.widget.TextView;

class HistoryViewHolder {

	public TextView		avgSpeedView;
	public TextView		dateView;
	public TextView		distanceView;
	public TextView		durationView;
	public ImageView	iconView;
	public TextView		kcalView;
	final HistoryAdapter	adapter;

	HistoryViewHolder(HistoryAdapter adapter) {
		this.adapter = adapter;
	}
}
