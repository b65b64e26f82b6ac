/*
 * Exercises the mutual-help module. Each test starts the app, taps the module's tab and polls for
 * a seeded question before acting. The tests ask a question and find it under mine, follow and
 * unfollow a question, open a question's picture, send an empty answer, and sign in from mine's
 * login prompt. Sign-in is shared state across these tests. So the tests either sign in when a
 * LoginActivity appears, branch on whether one appears, or clear Variable.SETTING_USER_TOKEN to
 * force the signed-out case. The rows helper reads the detail's list through its adapter, so
 * checks do not depend on which rows are laid out on screen.
 */
package com.zenbefen.android.main.detail.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.pub_module.ImageViewerActivity;
import com.zenbefen.android.main.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A logged-in user asks a question, finds it under mine and in its detail, and answers it. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobTest {

	/** The texts of the rows of the detail's list (the question, then its answers). */
	static List<String> rows(Activity detail) {
		ListView list = (ListView) detail.findViewById(R.id.list_view);
		List<String> out = new ArrayList<String>();
		// Each row is built fresh with getView(i, null, list), so rows not yet drawn still count.
		// The texts come out in adapter order: the question first, then its answers.
		for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(AppRunner.texts(list.getAdapter().getView(i, null, list)));
		return out;
	}

	@Test
	public void askFindUnderMineAndAnswer() throws Exception {
		Activity main = AppRunner.startApp();
		final View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "互助"));
		AppRunner.waitFor(() -> AppRunner.findText(root, "小区门口路面塌陷") != null, 10000);

		// asking needs a login first
		root.findViewById(R.id.help_question_btn).performClick();
		Activity login = AppRunner.awaitNext(5000);
		assertEquals(LoginActivity.class, login.getClass());
		AppRunner.signInAsDemo(login);

		root.findViewById(R.id.help_question_btn).performClick();
		Activity ask = AppRunner.awaitNext(5000);
		assertEquals(HelpQuestionActivity.class, ask.getClass());
		// Sending with empty content must only toast a prompt; no phone dialog follows.
		ask.findViewById(R.id.submit_send_img).performClick();
		assertTrue(ShadowToast.showedToast("请输入求助内容"));
		((EditText) ask.findViewById(R.id.submit_send_content_tv)).setText("公园路灯不亮了");
		ask.findViewById(R.id.submit_send_img).performClick();
		// A send with content opens a phone-number dialog, and its positive button starts the
		// upload that later toasts success.
		AlertDialog phone = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) phone.findViewById(R.id.input_tel_et)).setText("13800000001");
		phone.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.waitFor(() -> ShadowToast.showedToast("上传成功"), 10000);

		// under mine, and in its detail
		root.findViewById(R.id.help_mine_btn).performClick();
		AppRunner.waitFor(() -> AppRunner.findText(root, "我的求助") != null, 5000);
		// The wait above guarantees this lookup is not null before it is clicked.
		AppRunner.findText(root, "我的求助").performClick();
		AppRunner.waitFor(() -> AppRunner.findText(root, "公园路灯不亮了") != null, 10000);
		assertTrue(AppRunner.clickText(root, "公园路灯不亮了"));
		final Activity detail = AppRunner.awaitNext(5000);
		assertEquals(HelpDetailActivity.class, detail.getClass());
		AppRunner.waitFor(() -> rows(detail).contains("公园路灯不亮了"), 10000);

		// an answer posted to it shows in the detail
		detail.findViewById(R.id.footer_comment_btn).performClick();
		Activity answer = AppRunner.awaitNext(5000);
		assertEquals(HelpCommentCreateActivity.class, answer.getClass());
		((EditText) answer.findViewById(R.id.comment_edit_input)).setText("已报修，明天处理");
		answer.findViewById(R.id.comment_submit).performClick();
		AppRunner.waitFor(() -> ShadowToast.showedToast("评论成功"), 10000);
		// Robolectric does not deliver activity results by itself, so the answer screen's result
		// code is handed to the detail. That lets the detail reload and show the answer.
		shadowOf(detail).receiveResult(answer.getIntent(), shadowOf(answer).getResultCode(), null);
		AppRunner.waitFor(() -> rows(detail).contains("已报修，明天处理"), 10000);
	}

	/** A followed question shows under 我的关注 until the user unfollows it. */
	@Test
	public void followShowsUnderMyFollowsUntilUnfollowed() throws Exception {
		Activity main = AppRunner.startApp();
		final View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "互助"));
		AppRunner.waitFor(() -> AppRunner.findText(root, "小区门口路面塌陷") != null, 10000);
		assertTrue(AppRunner.clickText(root, "小区门口路面塌陷"));
		Activity detail = AppRunner.awaitNext(5000);
		detail.findViewById(R.id.footer_attention_btn).performClick();
		// next is used rather than awaitNext because an already signed-in user opens no screen
		// here. A null result means the follow went through directly.
		final Activity login = AppRunner.next();
		if (login != null) { // signed out (the stored sign-in of an earlier test of this class stays)
			AppRunner.signInAsDemo(login);
			detail.findViewById(R.id.footer_attention_btn).performClick();
		}
		AppRunner.waitFor(() -> ShadowToast.showedToast("关注成功"), 10000);

		root.findViewById(R.id.help_mine_btn).performClick();
		// The second question is one the demo user follows already. Both rows must be present
		// before the first one is opened.
		AppRunner.waitFor(() -> AppRunner.findText(root, "我的关注") != null
				&& AppRunner.rowTexts(root).containsAll(Arrays.asList("小区门口路面塌陷", "公交12路末班车提前")), 10000);
		assertTrue(AppRunner.clickText(root, "小区门口路面塌陷"));
		final Activity followed = AppRunner.awaitNext(5000);
		final ImageView eye = (ImageView) followed.findViewById(R.id.footer_attention_icon);
		// The eye icon built from eye_click marks the question as followed, so the next tap
		// unfollows it.
		AppRunner.waitFor(() -> shadowOf(eye.getDrawable()).getCreatedFromResId() == R.drawable.eye_click, 10000);
		followed.findViewById(R.id.footer_attention_btn).performClick();
		AppRunner.waitFor(() -> ShadowToast.showedToast("取消关注成功"), 10000);

		root.findViewById(R.id.help_mine_btn).performClick();
		// After unfollowing, the list must drop that question but keep the other followed one.
		AppRunner.waitFor(() -> !AppRunner.rowTexts(root).contains("小区门口路面塌陷")
				&& AppRunner.rowTexts(root).contains("公交12路末班车提前"), 10000);
	}

	@Test
	public void aQuestionsPictureOpensTheViewerAtIt() throws Exception {
		final View root = AppRunner.startApp().getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "互助"));
		AppRunner.waitFor(() -> AppRunner.clickText(root, "小区门口路面塌陷"), 10000);
		final Activity detail = AppRunner.awaitNext(5000);
		AppRunner.waitFor(() -> rows(detail).contains("幸福小区东门路面塌陷一处，请尽快修复。"), 10000);
		// The question has one picture, which is why the viewer must show "1/1".
		detail.findViewById(R.id.item_pic_1).performClick();
		Activity viewer = AppRunner.next();
		assertTrue(viewer instanceof ImageViewerActivity);
		assertTrue(AppRunner.shown(viewer).contains("1/1"));
	}

	/** Sending an empty answer only asks for its text: the answer screen stays open. */
	@Test
	public void anEmptyAnswerKeepsTheAnswerScreenOpen() throws Exception {
		final View root = AppRunner.startApp().getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "互助"));
		AppRunner.waitFor(() -> AppRunner.clickText(root, "小区门口路面塌陷"), 10000);
		Activity detail = AppRunner.awaitNext(5000);
		detail.findViewById(R.id.footer_comment_btn).performClick();
		// Depending on sign-in state, this is either the answer screen or LoginActivity, which the
		// branch below handles.
		Activity answer = AppRunner.next();
		if (answer instanceof LoginActivity) { // signed out (the stored sign-in of an earlier test of this class stays)
			AppRunner.signInAsDemo(answer);
			detail.findViewById(R.id.footer_comment_btn).performClick();
			answer = AppRunner.awaitNext(5000);
		}
		assertEquals(HelpCommentCreateActivity.class, answer.getClass());
		answer.findViewById(R.id.comment_submit).performClick();
		assertTrue(ShadowToast.showedToast("请输入评论内容"));
		// isFinishing false shows that the empty answer kept the screen open.
		assertFalse(answer.isFinishing());
	}

	/** Signing in from the login prompt of 我的 fills 我的关注 with the new user's follows. */
	@Test
	public void signingInFromMineShowsMyFollows() throws Exception {
		Activity main = AppRunner.startApp();
		Variable.SETTING_USER_TOKEN = ""; // signed out, as a sign-out leaves it (a sign-in of an earlier test stays)
		final View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "互助"));
		AppRunner.waitFor(() -> AppRunner.findText(root, "小区门口路面塌陷") != null, 10000);
		root.findViewById(R.id.help_mine_btn).performClick();
		// The login view may not exist until mine's page is built, so the poll checks for null
		// before isShown.
		AppRunner.waitFor(() -> root.findViewById(R.id.help_mine_login) != null
				&& root.findViewById(R.id.help_mine_login).isShown(), 5000);
		root.findViewById(R.id.help_mine_login).findViewById(R.id.submit_login_btn).performClick();
		Activity login = AppRunner.awaitNext(5000);
		assertEquals(LoginActivity.class, login.getClass());
		AppRunner.signInAsDemo(login);

		// back on 我的: only the question that demo follows is listed
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		AppRunner.waitFor(() -> AppRunner.rowTexts(root).contains("公交12路末班车提前")
				&& !AppRunner.rowTexts(root).contains("小区门口路面塌陷"), 10000);
	}
}
