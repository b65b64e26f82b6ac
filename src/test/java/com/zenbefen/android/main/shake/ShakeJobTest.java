/*
 * Tests the shake module. A shake is faked by sending two accelerometer events through the shadow
 * sensor manager to whatever listeners the module has registered. In the login test the sensor is
 * added before the module is opened, and the test then checks that a listener exists. The first
 * shake, made while signed out, leads to login; the second shows the server's points dialog. The
 * wheel test draws the module with native graphics.
 */
package com.zenbefen.android.main.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.ScreenCheck;
import com.zenbefen.android.main.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Shake: logged out a shake asks to log in; after logging in a shake shows the server's answer; the bar opens the rules. */
@RunWith(RobolectricTestRunner.class)
public class ShakeJobTest {

	/** Two accelerometer readings far apart, as a shake of the device gives. */
	static void shake(ShadowSensorManager sensors, Sensor accelerometer) throws Exception {
		// The first reading is at rest, with gravity on z; the second is large on every axis. The
		// pause keeps the two readings apart in time.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
		Thread.sleep(100);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {25, -20, 30}).build());
	}

	/** The channel wheel is drawn frame after frame on a screen, its items' words set again each time. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theChannelWheelDrawsAgain() throws Exception {
		// Native graphics mode lets the channel wheel really be drawn.
		Activity main = AppRunner.startApp();
		View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "摇一摇"));
		// The current channel label shows once the module has its data.
		AppRunner.waitForTexts(root, "当前频道：  晚间新闻");
		// settle is called twice in a row on the same root.
		ScreenCheck.settle(root);
		ScreenCheck.settle(root);
	}

	@Test
	public void shakeAsksForLoginThenShowsTheAnswer() throws Exception {
		Activity main = AppRunner.startApp();
		SensorManager manager = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(manager);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "摇一摇"));
		AppRunner.waitForTexts(root, "当前频道：  晚间新闻");
		// The module has registered at least one sensor listener, so the events below reach it.
		assertTrue(sensors.getListeners().size() > 0);

		shake(sensors, accelerometer);
		AppRunner.waitFor(() -> true, 200);
		// The first shake, made while signed out, gives a toast asking to log in.
		assertEquals("请登录后再进行摇一摇操作", ShadowToast.getTextOfLatestToast());
		// The same shake also opens the login screen.
		final Activity login = AppRunner.awaitNext(5000);
		assertEquals(LoginActivity.class, login.getClass());
		((EditText) login.findViewById(R.id.login_name_et)).setText("demo");
		((EditText) login.findViewById(R.id.login_pwd_et)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		AppRunner.waitFor(() -> login.isFinishing(), 5000);

		shake(sensors, accelerometer);
		// The result dialog comes after the server's answer, allowed up to ten seconds.
		AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
		Dialog result = ShadowDialog.getLatestDialog();
		// The dialog shows the full message and also the amount and unit as separate texts.
		AppRunner.waitForTexts(result.getWindow().getDecorView(), "恭喜，在晚间新闻互动中摇到10积分", "10", "积分", "积分已存入你的账户");

		// the bar's 游戏规则 shows the module's rules
		result.dismiss();
		// The bar's label is matched with its trailing spaces, as written.
		assertTrue(AppRunner.clickText(root, "游戏规则   "));
		final WebView rules = AppRunner.find(AppRunner.awaitNext(5000).getWindow().getDecorView(), WebView.class);
		// The rules are loaded with loadDataWithBaseURL, which stays null until their text has
		// come.
		AppRunner.waitFor(() -> shadowOf(rules).getLastLoadDataWithBaseURL() != null
				&& shadowOf(rules).getLastLoadDataWithBaseURL().data.contains("节目播出时摇动手机即可参与互动"), 10000);
	}
}
