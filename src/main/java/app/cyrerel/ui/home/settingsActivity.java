/*
 * Shows the language list and stores the chosen code under "language" in "prefs", then starts
 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP so the main screen comes back in that language. The
 * saved theme is applied before the layout is set.
 */
package app.cyrerel.ui.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.cyrerel.MainActivity;
import app.cyrerel.R;

public class settingsActivity extends AppCompatActivity {

    private static final String MY_PREFS_NAME = "prefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        // Must come before setContentView so the layout inflates with the chosen theme; with no
        // saved value, LightTheme is used.
        setTheme(prefs.getInt("theme", R.style.LightTheme));
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setTitle(R.string.language);

        // the languages the app ships strings for; choosing one restarts the main screen in it
        String[] codes = getResources().getStringArray(R.array.language_codes);
        ListView languages = findViewById(R.id.languages);
        // The list shows the entries of R.array.languages, but a click indexes
        // R.array.language_codes, so the two arrays must keep the same order and length.
        languages.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.languages)));
        languages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // commit writes synchronously, so the code is stored before the restarted main
                // screen reads it.
                prefs.edit().putString("language", codes[position]).commit();
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
    }
}
