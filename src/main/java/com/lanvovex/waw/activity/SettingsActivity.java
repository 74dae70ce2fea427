/*
 * Binds two spinners to int entries of one private preferences file, writing each new position as
 * soon as it is chosen.
 */
package com.lanvovex.waw.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.lanvovex.waw.R;

/**
 * Chooses the thumbnail and preview sizes, stored as ints "thumbnail" and "preview" in the
 * "SettingsActivity" preferences that the fragments read on their next load.
 */
public class SettingsActivity extends FragmentActivity {
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        preferences = getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        // The defaults apply only until a first choice is stored: thumbnail starts at position 0,
        // preview at 1.
        bind(findViewById(R.id.thumbnail), "thumbnail", 0);
        bind(findViewById(R.id.preview), "preview", 1);
    }

    private void bind(Spinner spinner, String key, int defaultValue) {
        // The stored value is a spinner index, so reordering the spinner's entries changes what
        // saved settings mean. The selection is set before the listener is attached.
        spinner.setSelection(preferences.getInt(key, defaultValue));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a later getInt anywhere in the app sees the new position
                // immediately.
                preferences.edit().putInt(key, position).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
