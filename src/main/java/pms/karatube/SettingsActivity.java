/*
 * Shows the settings screen built from the pref_general XML resource, whose values the platform
 * keeps in the default shared preferences.
 */
package pms.karatube;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The list's settings: style, text size and the categories shown.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);
    }
}
