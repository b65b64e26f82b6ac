package com.zenbefen.android.main.detail.huigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.WrapperListAdapter;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.adapter.HuigouMyAdapter;
import com.zenbefen.android.main.user.LoginActivity;

import android.app.Instrumentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Group buying lists products, shows one, orders it after a login, and lists the order as mine. */
@RunWith(RobolectricTestRunner.class)
public class HuigouJobTest {

	/** The texts of the rows of the shown lists whose adapter is the "my" list's HuigouMyAdapter. */
	static List<String> myRows(View v) {
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			if ((a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a) instanceof HuigouMyAdapter)
				for (int i = 0; i < a.getCount(); i++) out.addAll(AppRunner.texts(a.getView(i, null, (ViewGroup) v)));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(myRows(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	/** From the menu's 惠购 to the detail of 电影票两张, shown with its brief. */
	private static Activity openMovieTickets(final View root) throws Exception {
		assertTrue(AppRunner.clickText(root, "惠购"));
		AppRunner.waitFor(() -> AppRunner.findText(root, "双人火锅套餐") != null, 10000);
		assertTrue(AppRunner.clickText(root, "电影票两张"));
		final Activity detail = AppRunner.awaitNext(5000);
		AppRunner.waitFor(() -> AppRunner.findText(detail.getWindow().getDecorView(), "电影票两张，限时优惠。") != null, 10000);
		return detail;
	}

	@Test
	public void productsDetailOrderAndMyList() throws Exception {
		Activity main = AppRunner.startApp();
		final View root = main.getWindow().getDecorView();
		final Activity detail = openMovieTickets(root);
		assertEquals(HuigouDetailActivity.class, detail.getClass());
		assertTrue(AppRunner.clickText(detail.getWindow().getDecorView(), "立即下单"));

		// the order form asks for a login first
		Activity submit = AppRunner.awaitNext(5000);
		assertEquals(HuigouSubmitActivity.class, submit.getClass());
		Activity login = AppRunner.awaitNext(5000);
		assertEquals(LoginActivity.class, login.getClass());
		AppRunner.signInAsDemo(login);

		// no name: refused with the form's own message, nothing sent
		((EditText) submit.findViewById(R.id.huigou_submit_tel_input)).setText("13800000003");
		((EditText) submit.findViewById(R.id.huigou_submit_address_input)).setText("解放路9号");
		submit.findViewById(R.id.huigou_submit_btn).performClick();
		assertTrue(ShadowToast.showedToast("请输入姓名"));

		((EditText) submit.findViewById(R.id.huigou_submit_name_input)).setText("李四");
		submit.findViewById(R.id.huigou_submit_btn).performClick();
		AppRunner.waitFor(() -> ShadowToast.showedToast("下单成功"), 10000);

		// back on the main screen, the stored order shows under 我的优惠
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		assertTrue(AppRunner.clickText(root, "我的优惠"));
		AppRunner.waitFor(() -> myRows(root).contains("电影票两张"), 10000);
		assertTrue(myRows(root).contains("双人火锅套餐"));
	}

	@Test
	public void emptyQuantityThenPlusGivesOne() throws Exception {
		Activity main = AppRunner.startApp();
		final View root = main.getWindow().getDecorView();
		final Activity detail = openMovieTickets(root);
		assertTrue(AppRunner.clickText(detail.getWindow().getDecorView(), "立即下单"));
		Activity submit = AppRunner.awaitNext(5000);
		assertEquals(HuigouSubmitActivity.class, submit.getClass());

		// the user empties the quantity field, then taps plus
		EditText num = (EditText) submit.findViewById(R.id.huigou_submit_num_input);
		num.setText("");
		submit.findViewById(R.id.huigou_submit_add_btn).performClick();
		assertEquals("1", num.getText().toString());
	}
}
