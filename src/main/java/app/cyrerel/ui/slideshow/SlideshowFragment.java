/*
 * Builds the contact screen: it inflates the layout, applies night-theme colours to the window and
 * the activity's toolbar when that theme is saved, and makes a tap on the contact email text copy
 * it to the clipboard. The theme is read from the same "prefs" file and "theme" key that the shop
 * screen uses.
 */
package app.cyrerel.ui.slideshow;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.cyrerel.R;

public class SlideshowFragment extends Fragment {

    private SlideshowViewModel slideshowViewModel;
    private static final String MY_PREFS_NAME = "prefs";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        slideshowViewModel =
                new ViewModelProvider(this).get(SlideshowViewModel.class);
        View root = inflater.inflate(R.layout.fragment_slideshow, container, false);
        TextView textView = root.findViewById(R.id.contact_email);

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        Window window = getActivity().getWindow();
        // This flag is needed for the status bar colour set below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        SharedPreferences prefs = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        // The value is a style resource id, with LightTheme as the default; only NightTheme
        // changes the bars.
        int theme = prefs.getInt("theme", R.style.LightTheme);

        if (theme == R.style.NightTheme) {
            // Clearing every visibility flag drops any light-status-bar flag, so the icons stay
            // visible on black.
            window.getDecorView().setSystemUiVisibility(0);
            window.setStatusBarColor(getResources().getColor(R.color.black));
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationIcon(R.drawable.menu_icon);
            toolbar.getOverflowIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }

        // textView is effectively final, so the listener can capture it.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the view shows at tap time, as plain text labelled "Email"; the
                // toast then confirms the copy.
                ClipData clip = ClipData.newPlainText("Email", textView.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "Email copied to clipboard!", Toast.LENGTH_SHORT).show();
            }
        });
        return root;
    }
}
