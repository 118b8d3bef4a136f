/*
 * Fragment that parses a JSON message argument and shows the extractive summary at entry 5 in a
 * single text view. onCreateView inflates summary_out, parses the payload and renders through
 * setSummary. The slider listener is attached, but its callbacks do nothing, so the text stays at
 * that first ratio. A payload that fails to parse shows a toast and returns the layout without
 * text.
 */
package app.cyrerel.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.cyrerel.R;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class summaryActivityCopy extends Fragment {

    private HomeViewModel homeViewModel;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        String summary = "";

        super.onCreate(savedInstanceState);

        homeViewModel =
                new ViewModelProvider(this).get(HomeViewModel.class);

        View root = inflater.inflate(R.layout.summary_out, container, false);

        // getArguments() must be non-null and must carry the JSON under the message key.
        String message = this.getArguments().getString("message");

        TextView textView = root.findViewById(R.id.outputText);
        SeekBar ratioSlider = root.findViewById(R.id.seekBar);

        String paragraphs = "";

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(message);
            // The article_text value is discarded, but the lookup still requires the key, so a
            // payload without it fails like malformed JSON.
            jsonObject.get("article_text").toString();
            paragraphs = jsonObject.get("paragraphs").toString();
            summary = jsonObject.get("ext_summary").toString();


        } catch (JSONException e) {
            Toast.makeText(getActivity(), "Error, text is not valid!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return root;
        }

        setSummary(root, summary, paragraphs, 5);

        ratioSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return root;
    }


    /**
     * Uses the same decoding as the activity's setSummary, but without its guards. An empty index
     * token or an index outside the paragraph range throws out of this method, and the slots are
     * concatenated without separators.
     */
    public void setSummary(View root, String sentences, String orgParagraphs, int ratio) {
        TextView textView = root.findViewById(R.id.outputText);

        sentences = sentences.substring(2, sentences.length() - 2);
        sentences = sentences.split("\",\"")[ratio];//get sentences for this ratio

        String[] splits = sentences.split(":::");

        orgParagraphs = orgParagraphs.substring(2, orgParagraphs.length() - 2);
        String[] paragraphs = orgParagraphs.split("\",\"");

        String[] output = new String[paragraphs.length];
        Arrays.fill(output, "");// define output array as paragraphs length and make them empty
        int index = 0;

        for (int i = 0; i < splits.length; i++) {
            /*check if every other even sentence is an indicator
             i.e it contains the index of paragraph to append to*/
            if (i % 2 == 0)
                index = Integer.parseInt(splits[i]);
            else
                // just add the sentence at that index to the output array which is already size of paragraphs
                output[index] += splits[i];
        }

        String result = "";
        for (int i = 0; i < paragraphs.length; i++) {// for every paragraph
            result += output[i];
        }
        // Each literal backslash-n escape becomes a blank line, which is the only paragraph
        // spacing in this output.
        result = result.replace("\\n", "\n\n");
        textView.setText(result);
    }
}
