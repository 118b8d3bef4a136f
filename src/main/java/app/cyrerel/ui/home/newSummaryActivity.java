/*
 * Shows an article's extractive summary and two highlighted views of it at nine selectable
 * lengths, reading all text from a JSON string passed in the launching intent. onCreate applies
 * the saved theme and starts a billing connection whose result can mark the app as purchased. It
 * loads ads only when not purchased, parses the JSON, decrements the stored summaries counter and
 * precomputes the nine plain summaries. The seek bar picks the length level and three buttons
 * switch which of three text views is shown, with both highlight arrays built lazily on first use.
 * Leaving the screen shows an interstitial ad unless purchased.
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
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class newSummaryActivity extends AppCompatActivity {


    private AdView mAdView;
    /**
     * Created only when purchased was false in onCreate, so it stays null otherwise; onBackPressed
     * depends on that.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Starts from the stored flag in onCreate; the billing callback can later set it to true, and
     * nothing sets it back to false.
     */
    private boolean purchased;
    /**
     * Nine renderings of highlights_summary, one per length level, built on the first press of the
     * precision button and null until then.
     */
    private Spanned[] precisionArr;
    /**
     * Nine renderings of ext_summary with the chosen sentences colored, built on the first press
     * of the highlights button and null until then.
     */
    private Spanned[] highlightsArr;
    /**
     * Nine plain summaries indexed by length level 0 to 8, built eagerly in onCreate.
     */
    private String[] summaryArr;
    private static final String MY_PREFS_NAME = "prefs";



    // Referencia a la variable "BillingClient"
    private BillingClient mBillingClient;

    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                    }
            } else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
            } else {
                // Handle any other error codes.
            }
        }
    };


    /**
     * Builds the billing client and connects asynchronously, so the purchase check runs only in
     * the connection callback, after onCreate has already read the stored flag and decided about
     * ads.
     */
    private void setupBillingClient() {
        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NotNull BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    Purchase.PurchasesResult queryPurchase = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    if (!queryPurchase.getPurchasesList().isEmpty()) {
                        Iterator iterator = queryPurchase.getPurchasesList().iterator();

                        while(iterator.hasNext()) {
                            Purchase item = (Purchase)iterator.next();
                            // Only acknowledged in-app purchases count. Each one writes
                            // purchased=true to the shared prefs and reloads the field from there,
                            // so the flag persists for later launches and onBackPressed stops
                            // showing the interstitial.
                            if(item.isAcknowledged()){
                                Log.e("purchase", item.getSku());
                                SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                                editor.putBoolean("purchased",true);
                                editor.apply();
                                SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
                                purchased = prefs.getBoolean("purchased",false);
                                System.out.println("Purchases ------------------->>>>>> >> before >> "+ purchased);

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

    /**
     * Filled in onCreate from article_text, paragraphs, ext_summary and highlights_summary
     * respectively; every summary builder and word counter reads them, so they must be set before
     * any of those runs.
     */
    String text = "";
    String paragraphs= "";
    String summary = "";
    String precisionSummary = "";

    @Override
    protected void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);

        int theme = prefs.getInt("theme",R.style.LightTheme);
        // The theme must be set before setContentView so the layout inflates with it.
        this.setTheme(theme);
        setContentView(R.layout.summary_layout);

        setupBillingClient();

        // Read right after starting the billing connection, so this sees the value stored by an
        // earlier launch; a purchase found by this connection affects only onBackPressed.
        purchased = prefs.getBoolean("purchased",false);
        if(!purchased) {
            mInterstitialAd = new InterstitialAd(getApplication());
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        Intent i = getIntent();
        String jsonInput = i.getStringExtra("");

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);



        if (theme== R.style.NightTheme) {
            window.getDecorView().setSystemUiVisibility(0);
            window.setStatusBarColor(getResources().getColor(R.color.black));
            // The up arrow is tinted white on the night theme and black otherwise, to contrast
            // with the action bar color set below.
            upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }else upArrow.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ActionBar actionBar = getSupportActionBar();

        // White is set first and replaced with black for the night theme.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        actionBar.setTitle("");

        if (theme== R.style.NightTheme) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }

        TextView textView = findViewById(R.id.summary);
        TextView highlights = findViewById(R.id.highlights);
        TextView highlightsPrecision = findViewById(R.id.highlightsPrecision);

        Button summaryBttn =  findViewById(R.id.summaryBttn);
        Button highlightsBttn = findViewById(R.id.highlightsBttn);
        Button highlightsPrecisionBttn = findViewById(R.id.highlightsPrecisionBttn);

        SeekBar slider = findViewById(R.id.seekBar);

        // A missing key or malformed JSON throws here. The catch then finishes the activity and
        // returns before the arrays and listeners are set up.
        try {
            JSONObject root = new JSONObject(jsonInput);
            text = root.get("article_text").toString();
            paragraphs = root.get("paragraphs").toString();
            summary = root.get("ext_summary").toString();
            precisionSummary = root.get("highlights_summary").toString();

            // Each successfully parsed input uses up one stored summary, default 10; a negative
            // stored value is raised to 0 before the decrement.
            int count = prefs.getInt("summaries_left", 10);
            if (count < 0) count = 0;
            SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
            editor.putInt("summaries_left", count - 1);
            editor.apply();


        }catch (JSONException ex){
            Toast.makeText(getApplicationContext(), R.string.invalid_input, Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
            finish();
            return;
        }

        // Nine levels, index 0 to 8. setSummary shows level r as (r+1)*10 percent, so 0 reads 10%
        // and 8 reads 90%.
        summaryArr = new String[9];

        for(int ratio=0; ratio < 9; ratio+=1){
            summaryArr[ratio] = getSummary(summary, paragraphs, ratio);
        }

        // The screen opens at level 5, shown as 60%.
        setSummary(summaryArr[5], 5);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar slider, int progress, boolean fromUser) {
                // The visible text view decides which array the new progress indexes, and progress
                // must stay within 0 to 8 for these arrays. The last branch assumes the precision
                // view is the one shown; in this code that view is made visible only by its
                // button, which fills precisionArr first.
                if(textView.getVisibility()==View.VISIBLE) {
                    setSummary(summaryArr[progress],progress);
                }else if(highlights.getVisibility()==View.VISIBLE) {
                    setHighlights(highlightsArr[progress], progress);

                }else {
                    setPrecisionHighlights(precisionArr[progress], progress);
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });
        // Each of the three buttons shows its own view, hides the other two and marks itself blue
        // with white text. The rendered level follows the current slider position.
        summaryBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlights.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                highlightsPrecision.setVisibility(View.GONE);
                summaryBttn.setBackgroundColor(getResources().getColor(R.color.button_blue));
                summaryBttn.setTextColor(getResources().getColor(R.color.white));
                highlightsBttn.setBackgroundColor(getResources().getColor(R.color.white));
                highlightsBttn.setTextColor(getResources().getColor(R.color.button_blue));
                highlightsPrecisionBttn.setBackgroundColor(getResources().getColor(R.color.white));
                highlightsPrecisionBttn.setTextColor(getResources().getColor(R.color.button_blue));
                setSummary(summaryArr[slider.getProgress()],slider.getProgress());
            }
        });

        highlightsBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView.setVisibility(View.GONE);
                highlights.setVisibility(View.VISIBLE);
                highlightsPrecision.setVisibility(View.GONE);
                highlightsBttn.setBackgroundColor(getResources().getColor(R.color.button_blue));
                highlightsBttn.setTextColor(getResources().getColor(R.color.white));
                summaryBttn.setBackgroundColor(getResources().getColor(R.color.white));
                summaryBttn.setTextColor(getResources().getColor(R.color.button_blue));
                highlightsPrecisionBttn.setBackgroundColor(getResources().getColor(R.color.white));
                highlightsPrecisionBttn.setTextColor(getResources().getColor(R.color.button_blue));

                // All nine levels are built together on the first press, and later presses and
                // slider moves reuse the cached Spanned objects. The highlight color is therefore
                // fixed by the theme stored at that first press.
                if(highlightsArr == null){
                    highlightsArr = new Spanned[9];

                    for(int ratio=0; ratio < 9; ratio+=1){
                        // Uses ext_summary, the same entries getSummary reads, so the colored
                        // sentences match the plain summary at that level.
                        highlightsArr[ratio] = getHighlights(summary, paragraphs, ratio);
                    }

                }
                setHighlights(highlightsArr[slider.getProgress()],slider.getProgress());
            }
        });

        highlightsPrecisionBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView.setVisibility(View.GONE);
                highlights.setVisibility(View.GONE);
                highlightsPrecision.setVisibility(View.VISIBLE);
                highlightsPrecisionBttn.setBackgroundColor(getResources().getColor(R.color.button_blue));
                highlightsPrecisionBttn.setTextColor(getResources().getColor(R.color.white));
                highlightsBttn.setBackgroundColor(getResources().getColor(R.color.white));
                highlightsBttn.setTextColor(getResources().getColor(R.color.button_blue));
                summaryBttn.setBackgroundColor(getResources().getColor(R.color.white));
                summaryBttn.setTextColor(getResources().getColor(R.color.button_blue));

                if (precisionArr == null){
                    precisionArr = new Spanned[9];

                    for(int ratio=0; ratio < 9; ratio+=1){
                        // Uses highlights_summary, the only place that field is read.
                        precisionArr[ratio] = getPrecisionHighlights(precisionSummary, paragraphs, ratio);
                    }

                }

                setPrecisionHighlights(precisionArr[slider.getProgress()], slider.getProgress());
            }
        });

        Button toClipboard = findViewById(R.id.copyBttn);

        toClipboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the text of the visible view; the precision view gets the same Highlights
                // label and toast as the highlights view.
                ClipboardManager clipboard = (ClipboardManager) getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                if(textView.getVisibility()==View.VISIBLE) {
                    ClipData clip = ClipData.newPlainText("Summary", textView.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplication(), R.string.summary_copied, Toast.LENGTH_SHORT).show();
                }else if(highlights.getVisibility()==View.VISIBLE) {
                    ClipData clip = ClipData.newPlainText("Highlights", highlights.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplication(), R.string.highlights_copied, Toast.LENGTH_SHORT).show();

                }else{
                    ClipData clip = ClipData.newPlainText("Highlights", highlightsPrecision.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplication(), R.string.highlights_copied, Toast.LENGTH_SHORT).show();

                }

            }
        });


    }
         /**
          * Builds the plain summary for one level. Both inputs are read as quoted lists: two
          * wrapper characters at each end, with entries joined by the three characters quote,
          * comma, quote. The entry at ratio alternates paragraph numbers and sentence text
          * separated by :::, and its text is regrouped under each paragraph so the output follows
          * paragraph order, one paragraph per line. Only the number of par entries is used, to
          * size the buckets.
          */
         public String getSummary(String ext_summary, String par, int ratio) {
             String noBraces = ext_summary.substring(2,ext_summary.length() - 2);
             String result = "";
                    String[] outputArr = noBraces.split("\",\"");
                    String cleanStr = outputArr[ratio].replace(".", ". ");
                    // Turns escaped backslash-n sequences into real line breaks.
                    cleanStr = cleanStr.replace("\\n", "\n");

                    // For example, the entry 1:::A.:::0:::B. becomes 1, "A. ", 0, "B. " after
                    // periods are spaced and split. Bucket 1 gets "A. " and bucket 0 gets "B. ",
                    // so the result is "B. \nA. \n".
                    String[] sentences = cleanStr.split(":::");
                    String parNoBraces = par.substring(2, par.length() - 2);

                    String[] paragraphSplit = parNoBraces.split("\",\"");

        String[] extractive = new String[paragraphSplit.length];

        // Without this every bucket would start as null, and += would prepend the text null.
        Arrays.fill(extractive, "");

                    try {
                        int index = 0;
                        // Entries alternate between a paragraph number and the sentence text for it
                        for(int i = 0; i< sentences.length; i++){
                            if (i % 2 == 0){
                                // An empty number slot falls back to paragraph 0.
                                if(sentences[i].equals("")){
                                    index = 0;
                                }else
                                    index = Integer.parseInt(sentences[i]);
                            }else{
                                    // A paragraph number at or beyond the bucket count, or a
                                    // non-numeric slot, throws and lands in the catch.
                                    extractive[index]+=sentences[i];
                            }
                        }

                        } catch (Exception ex) {
                        // On failure the screen is left, but the loop below still runs and returns
                        // whatever buckets were filled before the exception.
                        Toast.makeText(getApplicationContext(), R.string.invalid_input, Toast.LENGTH_SHORT).show();
                        this.onBackPressed();
                    }
            for(int i = 0; i< extractive.length; i++) {
                // Buckets of length 0 or 1 are dropped, so a paragraph with no chosen sentence
                // adds no blank line.
                if(extractive[i].length()>1) result += extractive[i] + "\n";


            }
        result = result.replace("\\n", "\n");
        // Escaped quotes from the encoded list become plain quotes.
        result = result.replace("\\\"", "\"");

                    return result;
                }

    /**
     * Shows a summary and its size line: level ratio as (ratio+1)*10 percent and the summary's
     * word count against the article's. For example, ratio 5 with a 120-word summary of a 600-word
     * article reads 60% | 120/600 followed by the words string. Words are runs split on
     * whitespace, and leading whitespace adds one, because split keeps an empty first token.
     */
    public void setSummary(String summary, int ratio){

        TextView textView = findViewById(R.id.summary);
        TextView ratioTextView = findViewById(R.id.ratioText);

        textView.setText(summary);

        int textWordCount = text.split("\\s+").length;
        int summaryWordCount = summary.split("\\s+").length;

        ratioTextView.setText(String.valueOf((ratio+1)*10) + "%" +" | " + summaryWordCount +"/"+textWordCount + getString(R.string.words));

    }

    /**
     * Renders every paragraph of the article, coloring the sentences chosen for this level, which
     * are taken from the encoded summary entry at ratio. Matching ignores every non-word
     * character, so differences in punctuation and spacing between the summary and the paragraphs
     * do not prevent a match. The color depends on the theme stored at call time.
     */
    public Spanned getHighlights(String extSummary, String paragraphs, int ratio){

        SharedPreferences prefs = getApplicationContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        int theme = prefs.getInt("theme",R.style.LightTheme);

        String note = extSummary.substring(2,extSummary.length() - 2);


        String[] notes = note.split("\",\"");
        String cleanStr = notes[ratio].replace("\\n", "\n");


        // Get all sentences between notes
        String[] sentences = cleanStr.split(":::");
        String par = paragraphs.replace("\\n", "\n");
        par = par.replace("..", ".");
        par = par.replace(":.", ":");
        // Strips the two wrapper characters at each end, as getSummary does.
        par = par.substring(2, par.length()-2);


        String[] paragraphSplit = par.split("\",\"");

        StringBuilder html = new StringBuilder();

        // A zero-width lookbehind splits after each . ? ! : ; or newline and keeps the delimiter
        // on the preceding piece. For example, "Hi. Yes? Ok" gives "Hi.", " Yes?" and " Ok".
        String delim = "(?<=[.?!:;\\n])";


        for(int i = 0; i < paragraphSplit.length; i++) {

            String[] paragraph = paragraphSplit[i].split(delim);
            StringBuilder paragraphHtml = new StringBuilder();

            for(int h = 0; h < paragraph.length; h++) {
                String strippedSentence = paragraph[h].replace("\n", "");
                // Removes every character that is not a letter, digit or underscore.
                strippedSentence = strippedSentence.replaceAll("([^\\w])", "");
                String shownSentence = paragraph[h];
                for(int j = 0; j < sentences.length; j++) {
                    String strippedHighlight = sentences[j].replaceAll("([^\\w])", "").replace("\n", "");
                    // A piece is colored when its stripped form occurs in any stripped summary
                    // sentence. A non-empty piece made only of spaces or punctuation strips to an
                    // empty string, which contains always matches, so it is wrapped too; only
                    // truly empty pieces are left alone.
                    if(strippedHighlight.contains(strippedSentence) && !paragraph[h].isEmpty()){
                        shownSentence = "<font color='#0000ff'>" + paragraph[h] + "</font>";
                        // The night theme replaces the color chosen on the line above.
                        if(theme==R.style.NightTheme) shownSentence = "<font color='#FFC107'>" + paragraph[h] + "</font>";
                    }
                }
                paragraphHtml.append(shownSentence);
            }

            // The two line breaks after each paragraph become two br tags below.
            paragraphHtml.append("\n\n");
            html.append(paragraphHtml);
        }
        String htmlText = html.toString();
        // Line breaks are converted before parsing because Html.fromHtml treats plain newlines as
        // ordinary whitespace.
        htmlText = htmlText.replace("\n", "<br/>");
        htmlText = htmlText.replace(".", ". ");
        htmlText = htmlText.replace("\\\"", "\"");

        return(Html.fromHtml(htmlText));


    }

    /**
     * Shows a rendered highlight and the size line. The summary word count comes from the raw
     * ext_summary entry at ratio, split on whitespace, with its ::: markers and paragraph numbers
     * included.
     */
    public void setHighlights(Spanned html, int ratio){
        TextView ratioTextView = findViewById(R.id.ratioText);
        TextView highlights = findViewById(R.id.highlights);

        highlights.setText(html);

        int textWordCount = this.text.split("\\s+").length;
        String extSummary = this.summary.substring(2,this.summary.length() - 2);


        String[] summary = extSummary.split("\",\"");
        String summaryWordCount = String.valueOf(summary[ratio].split("\\s+").length);

        ratioTextView.setText(String.valueOf((ratio+1)*10) + "%" +" | " + summaryWordCount +"/"+textWordCount + getString(R.string.words));

    }
    /**
     * Same rendering as getHighlights, applied to whichever encoded summary is passed; onCreate
     * passes highlights_summary.
     */
    public Spanned getPrecisionHighlights(String extSummary, String paragraphs, int ratio){

        SharedPreferences prefs = getApplicationContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        int theme = prefs.getInt("theme",R.style.LightTheme);

       String note = extSummary.substring(2,extSummary.length() - 2);
        String[] notes = note.split("\",\"");
        String cleanStr = notes[ratio].replace("\\n", "\n");

        // Get all sentences between notes
        String[] sentences = cleanStr.split(":::");
        String par = paragraphs.replace("\\n", "\n");
        par = par.replace("..", ".");
        par = par.replace(":.", ":");
        par = par.substring(2, par.length()-2);

        String[] paragraphSplit = par.split("\",\"");

        StringBuilder html = new StringBuilder();

        String delim = "(?<=[.?!:;\\n])";


        for(int i = 0; i < paragraphSplit.length; i++) {

            String[] paragraph = paragraphSplit[i].split(delim);
            StringBuilder paragraphHtml = new StringBuilder();

            for(int h = 0; h < paragraph.length; h++) {
                String strippedSentence = paragraph[h].replace("\n", "");
                strippedSentence = strippedSentence.replaceAll("([^\\w])", "");
                String shownSentence = paragraph[h];
                for(int j = 0; j < sentences.length; j++) {
                    String strippedHighlight = sentences[j].replaceAll("([^\\w])", "").replace("\n", "");
                    if(strippedHighlight.contains(strippedSentence) && !paragraph[h].isEmpty()){
                        shownSentence = "<font color='#0000ff'>" + paragraph[h] + "</font>";
                        if(theme==R.style.NightTheme) shownSentence = "<font color='#FFC107'>" + paragraph[h] + "</font>";
                    }
                }
                paragraphHtml.append(shownSentence);
            }

            paragraphHtml.append("\n\n");
            html.append(paragraphHtml);
        }

        String htmlText = html.toString();
        htmlText = htmlText.replace("\n", "<br/>");
        htmlText = htmlText.replace(".", ". ");
        htmlText = htmlText.replace("\\\"", "\"");

        return(Html.fromHtml(htmlText));

    }

    /**
     * As in setHighlights, the counted words come from the ext_summary entry at ratio, not from
     * highlights_summary.
     */
    public void setPrecisionHighlights(Spanned html, int ratio){
        TextView ratioTextView = findViewById(R.id.ratioText);
        TextView highlightsPrecision = findViewById(R.id.highlightsPrecision);


        String extSummary = this.summary.substring(2,this.summary.length() - 2);


        String[] summary = extSummary.split("\",\"");
        String summaryWordCount = String.valueOf(summary[ratio].split("\\s+").length);
        int textWordCount = this.text.split("\\s+").length;

        ratioTextView.setText(String.valueOf((ratio+1)*10) + "%" +" | " + summaryWordCount +"/"+textWordCount + getString(R.string.words));

        highlightsPrecision.setText(html);

    }


     /**
      * The action bar's up arrow goes through onBackPressed, so it gets the same ad handling as
      * the back button.
      */
     @Override
   public boolean onSupportNavigateUp(){
       onBackPressed();
       return true;
   }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and normally finishes the activity; the ad is shown after
        // that.
        super.onBackPressed();

        // mInterstitialAd exists only if purchased was false in onCreate, and purchased only ever
        // changes to true, so this branch does not meet a null ad.
        if(!purchased) {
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
