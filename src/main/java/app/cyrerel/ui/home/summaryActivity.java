/*
 * Shows an article summary from a JSON payload in the launching intent, in three switchable views:
 * an extractive summary rebuilt paragraph by paragraph, the full article with summary sentences
 * colored, and the full article with precision highlights colored. A seek bar picks which summary
 * length is used, and each step indexes one entry of the stored summary arrays. Every render also
 * updates the word-count label. The theme and a purchased flag are read from the prefs shared
 * preferences; the flag decides whether banner and interstitial ads load, and a billing connection
 * can later set it from acknowledged in-app purchases. The copy button puts the visible text on
 * the clipboard.
 */
package app.cyrerel.ui.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.cyrerel.R;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class summaryActivity extends AppCompatActivity {

    /**
     * Raw JSON text of the four payload values, filled once in onCreate; text is used only to
     * count the article's words for the ratio label.
     */
    String text = "";
    String paragraphs = "";
    String summary = "";
    String precisionSummary = "";

    /**
     * Name of the preference file holding the purchased flag; the rest of this class opens the
     * same file by the literal name "prefs".
     */
    private static final String MY_PREFS_NAME = "prefs";
    private BillingClient mBillingClient;
    /**
     * Decides whether ads are loaded in onCreate and shown in onBackPressed; it is set from
     * preferences at creation and again from the billing callback.
     */
    private boolean purchased;
    private PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null) {
            for (Purchase purchase : list) {
            }
        }
    };

    /**
     * Builds the billing client with pending purchases enabled and starts an asynchronous
     * connection. Purchases are only queried after setup reports OK, so this flag update arrives
     * after onCreate has already chosen whether to load ads.
     */
    private void setupBillingClient() {
        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();


        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    Purchase.PurchasesResult queryPurchase = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    List<Purchase> queryPurchases = queryPurchase.getPurchasesList();
                    if (!queryPurchases.isEmpty()) {

                        for (Purchase purchase : queryPurchase.getPurchasesList()) {

                            // Only acknowledged purchases count; any one of them, whatever its
                            // SKU, writes purchased=true to the prefs file, and the field is then
                            // re-read from that file.
                            if (purchase.isAcknowledged()) {
                                Log.e("purchase", purchase.getSku());
                                SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                                editor.putBoolean("purchased", true);
                                editor.apply();
                                SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
                                // apply() updates the in-memory preferences at once, so this read
                                // already returns true even before the disk write finishes.
                                purchased = prefs.getBoolean("purchased", false);
                                System.out.println("Purchases ------------------->>>>>> >> before >> " + purchased);
                            }
                        }
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is stored as a style resource id. setTheme must run before setContentView so
        // the inflated views pick it up, and the same value later chooses the status bar, arrow
        // and highlight colors.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        int theme = prefs.getInt("theme", R.style.LightTheme);
        setTheme(theme);

        setContentView(R.layout.summary_layout);



        // Billing runs asynchronously, so purchased is taken from the stored flag here; a purchase
        // found by this connection changes the field later, which only affects onBackPressed on
        // this screen.
        setupBillingClient();
        purchased = prefs.getBoolean("purchased", false);

        // set up interstitial and banner ads
        if (!purchased) {
            // Ads are only created when the flag is false; otherwise mInterstitialAd and mAdView
            // stay unset, and onBackPressed checks the same flag before touching the interstitial.
            mInterstitialAd = new InterstitialAd(getApplication());

            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            // Loading starts now so the interstitial can be ready by the time the user leaves the
            // screen.
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        Intent myIntent = getIntent();
        // JSON payload carrying article_text, paragraphs, ext_summary and highlights_summary.
        String message = myIntent.getStringExtra("");

        Window window = this.getWindow();
        // Lets the window draw the status bar background, which setStatusBarColor needs in the
        // night theme.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The back arrow is tinted with SRC_ATOP to contrast with the action bar: white on the
        // black night bar, black on the white light bar.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);

        if (theme == R.style.NightTheme) {
            // Visibility 0 clears all system UI flags, including any light-status-bar flag, so
            // status bar icons stay readable on black.
            window.getDecorView().setSystemUiVisibility( 0 );
            window.setStatusBarColor(this.getResources().getColor(R.color.black));

            upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        } else {
            upArrow.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        }

        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ActionBar action = getSupportActionBar();
        // White is set first and replaced by black only for the night theme.
        action.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        action.setTitle("");

        if (theme == R.style.NightTheme) {
            action.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }

        // These views are captured by the listeners below, which use their visibility to tell
        // which mode is current.
        TextView summaryView = findViewById(R.id.summary);
        TextView highlightsView = findViewById(R.id.highlights);
        TextView highlightsPrecisionView = findViewById(R.id.highlightsPrecision);

        Button summaryBttn = findViewById(R.id.summaryBttn);
        Button highlightsBttn = findViewById(R.id.highlightsBttn);
        Button highlightsPrecisionBttn = findViewById(R.id.highlightsPrecisionBttn);
        Button copyBttn = findViewById(R.id.copyBttn);
        // Slider progress is used directly as an index into each summary array, and (progress + 1)
        // * 10 is shown as the percentage.
        SeekBar ratioSlider = findViewById(R.id.seekBar);

        JSONObject jsonObject = null;
        try {
            // Each value is read with get().toString(), so array values arrive as their JSON text,
            // such as ["a","b"]; the render methods strip and split that text instead of using
            // JSONArray.
            jsonObject = new JSONObject(message);
            text = jsonObject.get("article_text").toString();
            paragraphs = jsonObject.get("paragraphs").toString();
            summary = jsonObject.get("ext_summary").toString();
            precisionSummary = jsonObject.get("highlights_summary").toString();


        } catch (JSONException e) {
            // A missing key or malformed payload closes the screen. Returning here skips attaching
            // the listeners, which would otherwise work on empty fields.
            Toast.makeText(getApplicationContext(), R.string.invalid_input, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            finish();
            return;
        }

        // The first render uses entry 5, which is labelled 60%.
        setSummary(summary, paragraphs, 5);
        ratioSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Re-renders only the visible view; when neither the summary nor the highlights
                // view is visible, the precision view is assumed.
                if (summaryView.getVisibility() == View.VISIBLE)
                    setSummary(summary, paragraphs, progress);
                else if (highlightsView.getVisibility() == View.VISIBLE)
                    setHighlights(summary, paragraphs, progress);
                else
                    setPrecisionHighlights(precisionSummary, paragraphs, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        //------------------------------------------------Button Listener
        summaryBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each mode button shows its own view and hides the other two, marks itself blue
                // with white text, resets the others to white, then renders at the current slider
                // position.
                highlightsView.setVisibility(View.GONE);
                summaryView.setVisibility(View.VISIBLE);
                highlightsPrecisionView.setVisibility(View.GONE);

                summaryBttn.setBackgroundColor(getResources().getColor(R.color.button_blue));
                summaryBttn.setTextColor(getResources().getColor(R.color.white));

                highlightsBttn.setBackgroundColor(getResources().getColor(R.color.white));
                highlightsBttn.setTextColor(getResources().getColor(R.color.button_blue));

                highlightsPrecisionBttn.setBackgroundColor(getResources().getColor(R.color.white));
                highlightsPrecisionBttn.setTextColor(getResources().getColor(R.color.button_blue));

                setSummary(summary, paragraphs, ratioSlider.getProgress());
            }
        });
        highlightsBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the summary button, for the highlights view.
                summaryView.setVisibility(View.GONE);
                highlightsView.setVisibility(View.VISIBLE);
                highlightsPrecisionView.setVisibility(View.GONE);

                highlightsBttn.setBackgroundColor(getResources().getColor(R.color.button_blue));
                highlightsBttn.setTextColor(getResources().getColor(R.color.white));

                summaryBttn.setBackgroundColor(getResources().getColor(R.color.white));
                summaryBttn.setTextColor(getResources().getColor(R.color.button_blue));

                highlightsPrecisionBttn.setBackgroundColor(getResources().getColor(R.color.white));
                highlightsPrecisionBttn.setTextColor(getResources().getColor(R.color.button_blue));

                // Highlights are computed from the same ext_summary data as the summary view; only
                // the layout of the output differs.
                setHighlights(summary, paragraphs, ratioSlider.getProgress());
            }
        });
        highlightsPrecisionBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern again, for the precision view.
                summaryView.setVisibility(View.GONE);
                highlightsView.setVisibility(View.GONE);
                highlightsPrecisionView.setVisibility(View.VISIBLE);

                highlightsPrecisionBttn.setBackgroundColor(getResources().getColor(R.color.button_blue));
                highlightsPrecisionBttn.setTextColor(getResources().getColor(R.color.white));

                highlightsBttn.setBackgroundColor(getResources().getColor(R.color.white));
                highlightsBttn.setTextColor(getResources().getColor(R.color.button_blue));

                summaryBttn.setBackgroundColor(getResources().getColor(R.color.white));
                summaryBttn.setTextColor(getResources().getColor(R.color.button_blue));

                // Precision mode is the only one fed highlights_summary.
                setPrecisionHighlights(precisionSummary, paragraphs, ratioSlider.getProgress());
            }
        });
        copyBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Copies the displayed text as plain text; for the highlight views
                // getText().toString() drops the color spans.
                ClipboardManager clipboard = (ClipboardManager) getApplication().getSystemService(CLIPBOARD_SERVICE);
                if (summaryView.getVisibility() == View.VISIBLE) {
                    ClipData clip = ClipData.newPlainText("Summary", summaryView.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplication(), R.string.summary_copied, Toast.LENGTH_SHORT).show();
                } else if (highlightsView.getVisibility() == View.VISIBLE) {
                    ClipData clip = ClipData.newPlainText("Highlights", highlightsView.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplication(), R.string.highlights_copied, Toast.LENGTH_SHORT).show();
                } else {
                    // Precision highlights are copied under the same Highlights label and toast as
                    // the other highlight view.
                    ClipData clip = ClipData.newPlainText("Highlights", highlightsPrecisionView.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplication(), R.string.highlights_copied, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
//--------------------------------------------------end of onCreate

    public void setSummary(String sentences, String orgParagraphs, int ratio) {

        // Rebuilds the extractive summary for one ratio. The entry holds paragraph-index and
        // sentence tokens that alternate, separated by :::, and the sentences are grouped back
        // under their original paragraphs in article order. Every call also updates the ratio
        // label and decrements summaries_left, including calls from slider moves and mode
        // switches.
        TextView summaryView = findViewById(R.id.summary);
        TextView ratioTextView = findViewById(R.id.ratioText);

        // Drops the leading [" and trailing "] of the array's JSON text, so splitting on ","
        // yields one string per ratio; this relies on no sentence containing that sequence.
        sentences = sentences.substring(2, sentences.length() - 2);
        String[] ratioSentences = sentences.split("\",\"");
        // A space after every period separates sentences that were joined without one, and literal
        // backslash-n escapes from the JSON text become real newlines.
        sentences = ratioSentences[ratio].replace(".", ". ").replace("\\n", "\n");//get sentences for this ratio then replace escape chars

        String[] splits = sentences.split(":::");

        orgParagraphs = orgParagraphs.substring(2, orgParagraphs.length() - 2);
        String[] paragraphs = orgParagraphs.split("\",\"");

        // One slot per original paragraph so sentences can be appended under any index; an index
        // outside this range throws and lands in the catch.
        String[] output = new String[paragraphs.length];
        Arrays.fill(output, "");// define output array as paragraphs length and make them empty
        int index = 0;
        try {
            for (int i = 0; i < splits.length; i++) {
                /*check if every other even sentence is an indicator
                 i.e it contains the index of paragraph to append to*/
                if (i % 2 == 0) {
                    // Example: "0:::First.:::2:::Third." splits into [0, First., 2, Third.],
                    // giving output[0]=First. and output[2]=Third. An entry starting with :::
                    // yields an empty first token, which is taken as paragraph 0.
                    if (splits[i].equals(""))
                        index = 0;
                    else
                        index = Integer.parseInt(splits[i]);
                } else
                    // just add the sentence at that index to the output array which is already size of paragraphs
                    output[index] += splits[i];
            }
        } catch (Exception e) {
            // After the toast and back navigation the method does not return, so whatever was
            // collected is still rendered and the counter is still decremented.
            Toast.makeText(getApplicationContext(), R.string.invalid_input, Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        String result = "";
        for (int i = 0; i < paragraphs.length; i++) {// for every paragraph
            // Slots of length 0 or 1 are skipped, so paragraphs without summary sentences leave no
            // blank lines.
            if (output[i].length() > 1)
                result += output[i] + "\n";
        }
        // Also turns escaped quotes from the JSON text into plain quotes.
        result = result.replace("\\n", "\n").replace("\\\"", "\"");
        summaryView.setText(result);

        // print ratios in below textView
        String fullText = text.split("\\s+").length + "";
        // Word counts split on whitespace. The summary count comes from the raw entry, so index
        // tokens joined by ::: count together with their neighbouring words. Example: ratio 5 with
        // 120 summary tokens and 800 article words shows 60% | 120/800 followed by the words
        // string.
        String resultText = String.valueOf(ratioSentences[ratio].split("\\s+").length);
        ratioTextView.setText(String.valueOf((ratio + 1) * 10) + "% | " + resultText + "/" + fullText + getString(R.string.words));


        // decrement number of summaries left
        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        // Defaults to 10 when unset. Negative values are clamped to 0 before subtracting, so the
        // stored value counts 10, 9, … 0, -1 and then stays at -1.
        int summariesLeft = prefs.getInt("summaries_left", 10);
        int newSummariesLeft = (summariesLeft >= 0 ? summariesLeft : 0) - 1;
        SharedPreferences.Editor editor = this.getSharedPreferences("prefs", MODE_PRIVATE).edit();
        editor.putInt("summaries_left", newSummariesLeft);
        editor.apply();
    }

    /**
     * Renders the whole article with the sentences of one summary entry colored. Each paragraph is
     * cut into sentences, and a sentence is colored when its letters, digits and underscores
     * appear inside any summary sentence stripped the same way. The theme is re-read here to
     * choose the highlight color.
     */
    public void setHighlights(String sentences, String orgParagraphs, int ratio) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        int theme = prefs.getInt("theme", R.style.LightTheme);

        sentences = sentences.substring(2, sentences.length() - 2);
        String[] ratioSentences = sentences.split("\",\"");
        sentences = ratioSentences[ratio].replace("\\n", "\n");//get sentences for this ratio

        String[] highlightSentences = sentences.split(":::");//get highlight sentences for this ratio

        // Unlike setSummary, the paragraphs are normalised before splitting: escapes become
        // newlines, doubled periods collapse to one, and a period after a colon is removed.
        orgParagraphs = orgParagraphs.replace("\\n", "\n").replace("..", ".").replace(":.", ":");
        orgParagraphs = orgParagraphs.substring(2, orgParagraphs.length() - 2);
        String[] paragraphs = orgParagraphs.split("\",\"");

        TextView ratioTextView = findViewById(R.id.ratioText);
        TextView highlightsView = findViewById(R.id.highlights);


        String result = "";
        for (int i = 0; i < paragraphs.length; i++) {

            //break one paragraph into sentences; the lookbehind keeps each punctuation mark with its sentence
            String[] paragraphsLines = paragraphs[i].split("(?<=[.?!:;\\n])");

            //check sentence by sentence
            for (int j = 0; j < paragraphsLines.length; j++) {

                //strip non alpha-numeric from sentence to check against
                String strippedSentence = paragraphsLines[j].replace("\n", "").replaceAll("([^\\w])", "");
                String shownSentence = paragraphsLines[j];//assume it's not highlighted until a matching highlight sentence is found

                //check with each highlight sentence
                for (int k = 0; k < highlightSentences.length; k++) {
                    //strip non alpha-numeric including whitespace from the highlight sentence, then check if it contains the sentence

                    if (highlightSentences[k].replaceAll("([^\\w])", "").replace("\n", "")
                            .contains(strippedSentence) && !paragraphsLines[j].isEmpty()) {
                        // Matching is substring containment, so a short sentence is colored when
                        // its stripped text occurs inside a longer summary sentence. A sentence
                        // whose stripped text is empty matches every highlight; only a raw empty
                        // piece is excluded.
                        shownSentence = "<font color='#0000ff'>" + paragraphsLines[j] + "</font>";

                        // The night theme replaces the light-theme color. Further matching
                        // highlights rewrite the same tag, so a sentence is wrapped only once.
                        if (theme == R.style.NightTheme)
                            shownSentence = "<font color='#FFC107'>" + paragraphsLines[j] + "</font>";
                    }
                }
                result += shownSentence;
            }
            // Blank line between paragraphs, turned into <br/> tags below.
            result += "\n\n";
        }

        // print ratios in below textView
        String[] res = ratioSentences[ratio].split("\\s+");
        String resultText = String.valueOf(res.length);
        String fullText = text.split("\\s+").length + "";
        // The label matches setSummary's. The HTML built below maps newlines to <br/> because
        // Html.fromHtml treats raw newlines as whitespace, and it adds a space after every period.
        ratioTextView.setText(String.valueOf((ratio + 1) * 10) + "% | " + resultText + "/" + fullText + getString(R.string.words));

        //display the colored output
        highlightsView.setText(Html.fromHtml(result.replace("\n", "<br/>").replace(".", ". ").replace("\\\"", "\"")));

    }


    /**
     * Created only when the stored purchased flag is false in onCreate.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    /**
     * Identical to setHighlights except that it writes to the highlightsPrecision view; onCreate
     * passes it highlights_summary rather than ext_summary.
     */
    public void setPrecisionHighlights(String sentences, String orgParagraphs, int ratio) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        int theme = prefs.getInt("theme", R.style.LightTheme);

        sentences = sentences.substring(2, sentences.length() - 2);
        String[] ratioSentences = sentences.split("\",\"");
        sentences = ratioSentences[ratio].replace("\\n", "\n");//get sentences for this ratio

        String[] highlightSentences = sentences.split(":::");//get highlight sentences for this ratio

        orgParagraphs = orgParagraphs.replace("\\n", "\n").replace("..", ".").replace(":.", ":");
        orgParagraphs = orgParagraphs.substring(2, orgParagraphs.length() - 2);
        String[] paragraphs = orgParagraphs.split("\",\"");

        TextView ratioTextView = findViewById(R.id.ratioText);
        TextView highlightsView = findViewById(R.id.highlightsPrecision);


        String result = "";
        for (int i = 0; i < paragraphs.length; i++) {

            //break one paragraph into sentences; the lookbehind keeps each punctuation mark with its sentence
            String[] paragraphsLines = paragraphs[i].split("(?<=[.?!:;\\n])");

            //check sentence by sentence
            for (int j = 0; j < paragraphsLines.length; j++) {

                //strip non alpha-numeric from sentence to check against
                String strippedSentence = paragraphsLines[j].replace("\n", "").replaceAll("([^\\w])", "");
                String shownSentence = paragraphsLines[j];//assume it's not highlighted until a matching highlight sentence is found

                //check with each highlight sentence
                for (int k = 0; k < highlightSentences.length; k++) {
                    //strip non alpha-numeric including whitespace from the highlight sentence, then check if it contains the sentence

                    if (highlightSentences[k].replaceAll("([^\\w])", "").replace("\n", "")
                            .contains(strippedSentence) && !paragraphsLines[j].isEmpty()) {
                        shownSentence = "<font color='#0000ff'>" + paragraphsLines[j] + "</font>";

                        if (theme == R.style.NightTheme)
                            shownSentence = "<font color='#FFC107'>" + paragraphsLines[j] + "</font>";
                    }
                }
                result += shownSentence;
            }
            result += "\n\n";
        }

        // print ratios in below textView
        String[] res = ratioSentences[ratio].split("\\s+");
        String resultText = String.valueOf(res.length);
        String fullText = text.split("\\s+").length + "";
        ratioTextView.setText(String.valueOf((ratio + 1) * 10) + "% | " + resultText + "/" + fullText + getString(R.string.words));

        //display the colored output
        highlightsView.setText(Html.fromHtml(result.replace("\n", "<br/>").replace(".", ". ").replace("\\\"", "\"")));

    }

    /**
     * Routes the action bar up arrow through onBackPressed, so leaving by either path runs the
     * same interstitial logic.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Finishes the screen first, then shows the interstitial if it is loaded; otherwise it
     * attaches a listener that shows it as soon as loading completes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (!purchased) { // if user is not pro, show ads
            if (mInterstitialAd.isLoaded()) mInterstitialAd.show();
            else mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mInterstitialAd.show();
                }
            });
        }
    }
}
