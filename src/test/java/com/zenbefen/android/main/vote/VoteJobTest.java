/*
 * Exercises the vote screens through the UI. openStreetVote goes from the main menu to one vote's
 * options, and chooseAndSubmit ticks an option and returns the verification code dialog that
 * appears. castVote checks that a submit with nothing chosen only shows a toast, then sends a
 * choice with a code and waits for the new percentages. Another test reaches a vote through an
 * article page's script interface. The last checks that a saved mobile number leaves the code
 * field empty. Both helpers assert every step, so a missing entry fails at the step where it
 * happens.
 */
package com.zenbefen.android.main.vote;

import static com.zenbefen.android.main.AppRunner.awaitNext;
import static com.zenbefen.android.main.AppRunner.clickText;
import static com.zenbefen.android.main.AppRunner.findText;
import static com.zenbefen.android.main.AppRunner.texts;
import static com.zenbefen.android.main.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.detail.TextDetailActivity;
import com.zenbefen.android.main.file.SharedPreferenceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Votes: menu, a sort, a vote; no choice is refused; a choice through the verification code shows the new tally; an article's vote opens on its results. */
@RunWith(RobolectricTestRunner.class)
public class VoteJobTest {

	@Test
	public void castVote() throws Exception {
		Activity main = AppRunner.startApp();
		final View d = openStreetVote(main);
		assertTrue(texts(d).containsAll(java.util.Arrays.asList("梧桐大道", "滨江路", "老城巷")));

		d.findViewById(R.id.voteSubmit).performClick();
		// With no radio button checked, submitting gives this toast instead of the code dialog.
		assertEquals("没有选中任何一项", ShadowToast.getTextOfLatestToast());

		Dialog code = chooseAndSubmit(d, "滨江路");
		((EditText) code.findViewById(R.id.verify_et)).setText("1234");
		code.findViewById(R.id.verify_ok).performClick();
		// 13 votes now: 7, 6 and 0
		waitFor(() -> findText(d, "46.15%") != null, 10000);
		assertTrue(texts(d).contains("53.85%"));
	}

	@Test
	public void anArticlesMultivoteOpensTheVoteWithItsResults() throws Exception {
		final View root = AppRunner.startApp().getWindow().getDecorView();
		waitFor(() -> clickText(root, "市政府召开常务会议"), 10000);
		final WebView page = (WebView) awaitNext(5000).findViewById(R.id.webView);
		waitFor(() -> shadowOf(page).getJavascriptInterface("news") != null, 5000);
		((TextDetailActivity.MyJavaScriptInterface) shadowOf(page).getJavascriptInterface("news")).multivotesubmit("2");
		// The vote activity is taken without waiting, so the call must start it by the time it
		// returns.
		final Activity vote = AppRunner.next();
		assertTrue(vote instanceof VoteDetailActivity2);
		// Worked: 4 of 9 is 0.4444…, which shows as 44.44%.
		waitFor(() -> findText(vote.getWindow().getDecorView(), "44.44%") != null, 10000); // 地铁, 4 of 9
	}

	@Test
	public void theCodeFieldStartsEmptyWhenAMobileNumberIsSaved() throws Exception {
		Activity main = AppRunner.startApp();
		// a number saved earlier, e.g. with a help question
		SharedPreferenceService.getInstance(main).put("mobile", "13800000000");
		final View d = openStreetVote(main);
		// "mobile" is stored in SharedPreferenceService, yet the code dialog's field must hold the
		// empty string.
		assertEquals("", ((EditText) chooseAndSubmit(d, "滨江路").findViewById(R.id.verify_et)).getText().toString());
	}

	/** From the menu's 投票 through 城市评选 to the street vote, shown with its options. */
	private static View openStreetVote(Activity main) throws Exception {
		final View menu = main.getWindow().getDecorView();
		assertTrue(clickText(menu, "投票"));
		// Each list is awaited by its text before the tap, because clickText returns false for
		// text that is not yet shown and the assertion would fail.
		waitFor(() -> findText(menu, "城市评选") != null, 10000);
		assertTrue(clickText(menu, "城市评选"));
		final Activity list = awaitNext(5000);
		waitFor(() -> findText(list.getWindow().getDecorView(), "最美街道评选") != null, 10000);
		assertTrue(clickText(list.getWindow().getDecorView(), "最美街道评选"));
		final View d = awaitNext(5000).getWindow().getDecorView();
		waitFor(() -> findText(d, "滨江路") != null, 10000);
		return d;
	}

	/** Chooses an option and submits it; returns the verification code dialog that comes up. */
	private static Dialog chooseAndSubmit(View d, String option) throws Exception {
		// The option's text view sits two levels below its row, and the row's first child is the
		// RadioButton. If the layout moves either view, this lookup fails with a cast or null
		// error.
		ViewGroup row = (ViewGroup) findText(d, option).getParent().getParent();
		((RadioButton) row.getChildAt(0)).setChecked(true);
		d.findViewById(R.id.voteSubmit).performClick();
		// The helper waits until the dialog is showing, not only created, so it returns the dialog
		// once it is on screen.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
		return ShadowDialog.getLatestDialog();
	}
}
