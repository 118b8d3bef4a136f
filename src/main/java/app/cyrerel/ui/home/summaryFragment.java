/*
 * Activity that only inflates the summary_out layout; it reads no extras and wires no views.
 */
package app.cyrerel.ui.home;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.cyrerel.R;

public class summaryFragment extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary_out);
    }
}
