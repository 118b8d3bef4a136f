/*
 * Robolectric tests of the summarize flow from the home screen to the summary screen. Each test
 * runs a local summarizer on the port of R.string.summarizer_url, types TEXT and taps Summarize,
 * then polls the main looper until a toast or a started activity appears. The summary screen is
 * built from the intent the home screen fired, and its reply JSON is read back from the "" extra.
 * The tests then check the chosen sentences, the slider's ratios, the highlight colours, copying
 * to the clipboard, ads for paid and unpaid users, and the refusals.
 */
package app.cyrerel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.cyrerel.ui.home.newSummaryActivity;
import app.cyrerel.ui.home.summaryActivity;
import app.cyrerel.ui.home.summaryActivityCopy;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import summarizer.Summarizer;

@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

    /**
     * Three paragraphs, split by "\n" and "\n\n", holding ten sentences that each end in the only
     * period, so counting periods counts sentences.
     */
    static final String TEXT = "Cats are small animals that many people keep as pets at home. Cats sleep a lot. "
            + "Many cats like to hunt mice and birds in the garden at night.\n"
            + "Dogs are loyal animals that many people keep as pets at home too. Dogs need walks. "
            + "Some dogs guard the house.\n\n"
            + "Pets bring people joy. Fish are quiet pets. Birds sing. "
            + "People who keep cats or dogs as pets often say that their animals are part of the family.";

    private HttpServer summarizer;

    /** The summarizer stand-in, on the port of the app's own setting. */
    static HttpServer startSummarizer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Uses the port from the same URL the home screen posts to, so the app reaches this server
        // without any change.
        return Summarizer.start(Uri.parse(app.getString(R.string.summarizer_url)).getPort());
    }

    @Before
    public void setUp() throws Exception {
        summarizer = startSummarizer();
    }

    @After
    public void tearDown() {
        // Stops with no delay, so the next test can bind the same port.
        summarizer.stop(0);
    }

    /** Types the text on the home screen, taps Summarize and waits for the reply's toast or screen. */
    static void tapSummarize(Activity main, String text) throws InterruptedException {
        ((EditText) main.findViewById(R.id.inputText)).setText(text);
        // The toast count taken before the click lets the loop below tell a new toast from an old
        // one.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.summarizeBttn).performClick();
        // Polls for up to 200 rounds of 50 ms, about 10 seconds. Each round idles the main looper
        // so the runOnUiThread callback from the worker thread can run.
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() == toasts
                && shadowOf(main).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The summary screen that the home screen opened, and the reply it was handed. */
    static Activity summaryOf(Activity main) {
        // Consumes the intent, so each tapSummarize result can be opened only once through this
        // helper.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(newSummaryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(newSummaryActivity.class, intent).setup().get();
    }

    static JSONObject reply(Activity summary) throws Exception {
        return new JSONObject(summary.getIntent().getStringExtra(""));
    }

    /** The sentences of one ratio of a reply's summary, without their paragraph numbers. */
    private static List<String> sentences(JSONObject reply, String key, int ratio) throws Exception {
        // Only odd indices are kept: splitting "a:::b:::c:::d" on ":::" gives a, b, c and d, and b
        // and d are returned.
        String[] pairs = reply.getJSONArray(key).getString(ratio).split(":::");
        List<String> sentences = new ArrayList<>();
        for (int i = 1; i < pairs.length; i += 2) sentences.add(pairs[i]);
        return sentences;
    }

    private static int words(List<String> sentences) {
        // Counts words by splitting on runs of whitespace, the same way the test counts TEXT's
        // total.
        return String.join(" ", sentences).split("\\s+").length;
    }

    private static long sentenceCount(TextView view) {
        // Counts periods, which equals sentences only for texts like TEXT where each sentence has
        // exactly one period.
        return view.getText().toString().chars().filter(c -> c == '.').count();
    }

    /** The coloured sentences of a highlights view, each with the colour they all share. */
    private static List<String> coloured(TextView view, int colour) {
        Spanned text = (Spanned) view.getText();
        List<String> sentences = new ArrayList<>();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            // Fails as soon as any span has another colour, so every highlighted sentence must
            // share the one expected colour.
            assertEquals(colour, span.getForegroundColor());
            // Trimmed so the spaces around a highlighted sentence don't spoil the comparison with
            // the reply's sentences.
            sentences.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim());
        }
        return sentences;
    }

    private static String clipboard(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void summarizeOpensTheSummaryAtSixtyPercentAndCountsIt() throws Exception {
        Activity main = Start.launch();
        tapSummarize(main, TEXT);
        Activity summary = summaryOf(main);
        JSONObject reply = reply(summary);
        assertEquals(TEXT, reply.getString("article_text"));
        assertEquals(3, reply.getJSONArray("paragraphs").length());

        TextView text = summary.findViewById(R.id.summary);
        // Index 5 of a ratio array is 60%, since index i stands for (i + 1) × 10%, and the screen
        // opens at that ratio.
        List<String> chosen = sentences(reply, "ext_summary", 5);
        assertEquals(chosen.size(), sentenceCount(text));
        for (String sentence : chosen) assertTrue(text.getText().toString().contains(sentence));
        int total = TEXT.split("\\s+").length;
        assertEquals("60% | " + words(chosen) + "/" + total + " words",
                ((TextView) summary.findViewById(R.id.ratioText)).getText().toString());
        // One summary takes the allowance from the default 10 to 9.
        assertEquals(9, MainActivityTest.prefs(main).getInt("summaries_left", 10));
    }

    @Test
    public void sliderShowsTenAndNinetyPercent() throws Exception {
        Activity main = Start.launch();
        tapSummarize(main, TEXT);
        Activity summary = summaryOf(main);
        SeekBar slider = summary.findViewById(R.id.seekBar);
        TextView text = summary.findViewById(R.id.summary);
        TextView ratio = summary.findViewById(R.id.ratioText);
        long atSixty = sentenceCount(text);

        // Progress 0 is 10% and progress 8 is 90%, and the number of sentences shown must rise
        // strictly from 10% to 60% to 90%.
        slider.setProgress(0);
        assertTrue(ratio.getText().toString().startsWith("10% | "));
        long atTen = sentenceCount(text);
        slider.setProgress(8);
        assertTrue(ratio.getText().toString().startsWith("90% | "));
        assertTrue(atTen + " < " + atSixty + " < " + sentenceCount(text), atTen < atSixty && atSixty < sentenceCount(text));
    }

    @Test
    public void highlightsColourTheSummaryAndPrecisionTheStricterOne() throws Exception {
        Activity main = Start.launch();
        tapSummarize(main, TEXT);
        // Peeking keeps the intent in place, so summaryOf can still consume it and the night-theme
        // screen below can be rebuilt from the same intent.
        Intent opened = shadowOf(main).peekNextStartedActivity();
        Activity summary = summaryOf(main);
        JSONObject reply = reply(summary);

        summary.findViewById(R.id.highlightsBttn).performClick();
        TextView highlights = summary.findViewById(R.id.highlights);
        assertTrue(highlights.isShown());
        // TEXT.split("[.]") gives 10 pieces, because Java drops the empty string after the final
        // period, so the highlights view shows all ten sentences.
        assertEquals(TEXT.split("[.]").length, sentenceCount(highlights));
        assertEquals(sentences(reply, "ext_summary", 5), coloured(highlights, 0xff0000ff));

        summary.findViewById(R.id.highlightsPrecisionBttn).performClick();
        TextView precision = summary.findViewById(R.id.highlightsPrecision);
        assertTrue(precision.isShown());
        assertEquals(sentences(reply, "highlights_summary", 5), coloured(precision, 0xff0000ff));

        MainActivityTest.prefs(main).edit().putInt("theme", R.style.NightTheme).commit();
        Activity night = Robolectric.buildActivity(newSummaryActivity.class, opened).setup().get();
        night.findViewById(R.id.highlightsBttn).performClick();
        // In the night theme the same sentences are coloured 0xffffc107 instead of 0xff0000ff.
        assertEquals(sentences(reply, "ext_summary", 5), coloured(night.findViewById(R.id.highlights), 0xffffc107));
    }

    @Test
    public void copyTakesTheVisibleModesText() throws Exception {
        Activity main = Start.launch();
        tapSummarize(main, TEXT);
        Activity summary = summaryOf(main);
        int[][] modes = {{R.id.summaryBttn, R.id.summary, R.string.summary_copied},
                {R.id.highlightsBttn, R.id.highlights, R.string.highlights_copied},
                {R.id.highlightsPrecisionBttn, R.id.highlightsPrecision, R.string.highlights_copied}};
        for (int[] mode : modes) {
            summary.findViewById(mode[0]).performClick();
            summary.findViewById(R.id.copyBttn).performClick();
            // Each mode's button shows its view, and the copy button must take that view's text
            // with the mode's own toast.
            assertEquals(((TextView) summary.findViewById(mode[1])).getText().toString(), clipboard(summary));
            assertEquals(summary.getString(mode[2]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void adsLoadForUnpaidUsersOnly() throws Exception {
        Activity main = Start.launch();
        tapSummarize(main, TEXT);
        Activity unpaid = summaryOf(main);
        // Ads are detected through the private "request" field of the banner view and the
        // activity's "mInterstitialAd" field.
        assertNotNull(ReflectionHelpers.getField(unpaid.findViewById(R.id.adView), "request"));
        assertNotNull(ReflectionHelpers.getField(unpaid, "mInterstitialAd"));

        // Once purchased is set, the next summary must load neither kind of ad.
        MainActivityTest.prefs(main).edit().putBoolean("purchased", true).commit();
        tapSummarize(main, TEXT);
        Activity paid = summaryOf(main);
        assertNull(ReflectionHelpers.getField(paid.findViewById(R.id.adView), "request"));
        assertNull(ReflectionHelpers.getField(paid, "mInterstitialAd"));
    }

    @Test
    public void mistakesAreRefusedWithAToast() throws Exception {
        Activity main = Start.launch();
        tapSummarize(main, "  ");
        assertEquals(main.getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast());

        MainActivityTest.prefs(main).edit().putInt("summaries_left", 0).commit();
        tapSummarize(main, TEXT);
        assertEquals(main.getString(R.string.summaries_used_up), ShadowToast.getTextOfLatestToast());

        MainActivityTest.prefs(main).edit().putInt("summaries_left", 3).commit();
        // With the server stopped, the request fails. The error toast is shown, no screen opens
        // and the count stays at 3.
        summarizer.stop(0);
        tapSummarize(main, TEXT);
        assertEquals(main.getString(R.string.summarizer_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(3, MainActivityTest.prefs(main).getInt("summaries_left", 10));
    }

    @Test
    public void aReplyThatIsNoSummaryClosesTheScreenWithAToast() throws Exception {
        Activity main = Start.launch();
        for (Class<? extends Activity> screen : Arrays.asList(newSummaryActivity.class, summaryActivity.class)) {
            // A reply carrying only article_text lacks the summary fields, and both screen classes
            // must finish at once with the invalid_input toast.
            Intent reply = new Intent(main, screen).putExtra("", "{\"article_text\": \"" + TEXT + "\"}");
            assertTrue(Robolectric.buildActivity(screen, reply).setup().get().isFinishing());
            assertEquals(main.getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast());
        }
        Bundle message = new Bundle();
        message.putString("message", "not a summary");
        summaryActivityCopy copy = new summaryActivityCopy();
        copy.setArguments(message);
        ((AppCompatActivity) main).getSupportFragmentManager().beginTransaction().add(copy, null).commitNow();
        // The fragment given a "message" argument that is no summary is expected to leave its
        // output text empty.
        assertEquals("", ((TextView) copy.getView().findViewById(R.id.outputText)).getText().toString());
    }
}
