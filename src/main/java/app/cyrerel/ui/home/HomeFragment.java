/*
 * Takes text typed on the home screen, checks it and posts it to a summarizer over HTTP, then
 * opens the summary screen with the reply. The click listener reads the "prefs" file, where
 * summaries_left defaults to 10 and purchased lifts the limit, and only calls summarize when the
 * input is not blank and the allowance allows it. summarize runs the request on a new thread and
 * hands the outcome back through the activity's UI thread. A failed request shows a toast, and a
 * reply starts newSummaryActivity with the raw body. This class never changes summaries_left
 * itself.
 */
package app.cyrerel.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.cyrerel.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class HomeFragment extends Fragment {

    /**
     * The same file name the settings screen and Application read, so language, theme and
     * allowance all live in one preferences file.
     */
    private static final String MY_PREFS_NAME = "prefs";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        EditText input = root.findViewById(R.id.inputText);
        Button summarize = root.findViewById(R.id.summarizeBttn);

        summarize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = input.getText().toString();
                SharedPreferences prefs = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
                // Input of only spaces, such as "  ", trims to empty and is refused before the
                // allowance is looked at.
                if (text.trim().isEmpty()) {
                    Toast.makeText(getActivity(), R.string.invalid_input, Toast.LENGTH_SHORT).show();
                } else if (!prefs.getBoolean("purchased", false) && prefs.getInt("summaries_left", 10) <= 0) {
                    // Reached only for an unpaid user whose stored count is 0 or less; a missing
                    // key counts as 10, so a fresh install can summarize. Once purchased is true,
                    // the count is never checked.
                    Toast.makeText(getActivity(), R.string.summaries_used_up, Toast.LENGTH_SHORT).show();
                } else {
                    summarize(text);
                }
            }
        });
        return root;
    }

    // Posts the text to the summarizer off the main thread, then opens the summary screen with its reply
    private void summarize(String text) {
        // The activity and the URL are read here on the main thread, and the worker and the posted
        // Runnable use these captured values.
        Activity activity = getActivity();
        String url = getString(R.string.summarizer_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null on an IOException or on any status other than 200, and the UI branch
                // below treats null as failure.
                String reply = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        // The body is the raw text in UTF-8, matching the charset declared in the
                        // Content-Type header.
                        out.write(text.getBytes(StandardCharsets.UTF_8));
                    }
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // "\\A" matches only at the start of input, so next() returns the whole
                        // response body as a single token.
                        reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Copied into a local that is never reassigned, so the inner Runnable can capture
                // it.
                String json = reply;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (json == null) {
                            Toast.makeText(activity, R.string.summarizer_error, Toast.LENGTH_SHORT).show();
                        } else {
                            Intent summary = new Intent(activity, newSummaryActivity.class);
                            // The reply travels under the empty key, and the summary screen's
                            // tests read it back with getStringExtra("").
                            summary.putExtra("", json);
                            activity.startActivity(summary);
                        }
                    }
                });
            }
        }).start();
    }
}
