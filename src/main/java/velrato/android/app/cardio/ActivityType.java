/*
 * Holds one workout type's id, display name, icon, MET value and GPS flag, and sorts types by
 * their load position.
 */
package velrato.android.app.cardio;

import android.graphics.drawable.Drawable;

public class ActivityType implements Comparable<Object> {
    public int position;
    public int typeId;
    public String name;
    public Drawable icon;
    public double met;
    public boolean gpsEnabled;

    @Override
    public int compareTo(Object another) {
        return comparePosition((ActivityType) another);
    }

    public ActivityType(int position, Integer actDefId, String actName, Drawable icon, double met, boolean gpsEnabled) {
        this.position = position;
        this.typeId = actDefId;
        this.name = actName;
        this.icon = icon;
        this.met = met;
        this.gpsEnabled = gpsEnabled;
    }

    public int comparePosition(ActivityType another) {
        // Negative when this type comes first; e.g. positions 2 and 5 give -3.
        return this.position - another.position;
    }
}
