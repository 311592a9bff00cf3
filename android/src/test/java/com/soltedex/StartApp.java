/*
 * Prints each screen it opens to standard output. show idles the looper, prints the activity's
 * simple name and, unless the activity is finishing, walks its decor view. print recurses through
 * view groups until it reaches a horizontal LinearLayout or a view that is not a group. There it
 * prints on one line the texts that texts collects from every shown TextView below that point.
 */
package com.soltedex;

import static com.soltedex.AppTestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.BackEndServer;

import com.obdelin.checkin.DisplaySeatActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric against the back-end stand-in (README): the splash, the screen
 * it opens with that screen's texts, and with -Dflight=N the seat map of that flight instance.
 * -Duser=ID and -Dsession=VALUE store a login first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackEndServer server = AppTestSupport.startBackEnd();
		// A login is stored only when -Duser is given. Without -Dsession the cookie becomes
		// "session=".
		if (System.getProperty("user") != null) {
			AppTestSupport.logIn(RuntimeEnvironment.getApplication(), Integer.parseInt(System.getProperty("user")),
					"session=" + System.getProperty("session", ""));
		}
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(splash);
		// One second of looper time lets the splash start its next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The next screen is loaded by class name and built with the splash's own intent, so it
		// receives the same extras.
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		show(Robolectric.buildActivity(screen, next).setup().get());
		if (System.getProperty("flight") != null) {
			// The notification extras make DisplaySeatActivity fetch the flight by its instance
			// id.
			show(Robolectric.buildActivity(DisplaySeatActivity.class, new Intent().putExtra("isFromNotification", true)
					.putExtra("flightInstanceId", System.getProperty("flight"))).setup().get());
		}
		server.stop();
	}

	private static void show(Activity activity) {
		idle();
		System.out.println("== " + activity.getClass().getSimpleName());
		// A finishing activity prints only its name.
		if (!activity.isFinishing()) {
			print(activity.getWindow().getDecorView(), "  ");
		}
	}

	/** Prints the shown texts, a line per horizontal row of views. */
	private static void print(View view, String indent) {
		String texts = texts(view, "");
		// && binds tighter than ||, so a line is printed for a horizontal LinearLayout or for any
		// view that is not a group.
		if (view instanceof LinearLayout && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL
				|| !(view instanceof ViewGroup)) {
			if (texts.trim().length() > 0) {
				System.out.println(indent + texts.trim());
			}
		} else if (view.isShown()) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	private static String texts(View view, String texts) {
		if (view.isShown() && view instanceof TextView) {
			// Each shown TextView adds two spaces and its text. For example, "A" and "B" give "  A
			// B", which is printed trimmed as "A  B".
			texts += "  " + ((TextView) view).getText();
		}
		// The condition is checked on every pass. A hidden or non-group view contributes no
		// children.
		for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts = texts(((ViewGroup) view).getChildAt(i), texts);
		}
		return texts;
	}
}
