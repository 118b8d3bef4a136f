/*
 * Builds the gallery screen. It reads the saved theme from the "prefs" store (light by default),
 * applies it to the host activity and inflates the gallery layout. Only for the night theme, it
 * recolors the activity's status bar and toolbar to black with white title and icons.
 */
package app.cyrerel.ui.gallery;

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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.cyrerel.R;

public class GalleryFragment extends Fragment {
    private GalleryViewModel galleryViewModel;
    private static final String MY_PREFS_NAME = "prefs";

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences prefs = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);

        int theme = prefs.getInt("theme",R.style.LightTheme);
        getActivity().setTheme(theme);
        galleryViewModel =
                new ViewModelProvider(this).get(GalleryViewModel.class);
        View root = inflater.inflate(R.layout.fragment_gallery, container, false);

        // Looked up in the host activity's layout, not in root, so the activity must provide this
        // toolbar before the fragment creates its view.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);

        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (theme== R.style.NightTheme) {
            // Passing 0 clears every system UI visibility flag on the decor view before the dark
            // colors are applied.
            window.getDecorView().setSystemUiVisibility(0);
            window.setStatusBarColor(getResources().getColor(R.color.black));
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationIcon(R.drawable.menu_icon);
            toolbar.getOverflowIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        }


        return root;
    }
}
