/*
 * Robolectric tests of where SplashActivity sends the user. startSplashAndWait builds the splash
 * and checks that nothing has started yet. It then advances the main looper by one second and
 * returns the activity started next. With no stored user the splash opens LogInActivity, finishes,
 * stores a push id and starts no service; with user 1 stored it starts MyService and opens
 * HomeActivity.
 */
package com.soltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.custom.MyService;
import com.custom.MySharedPrefrence;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void runTasksInLine() {
		// Background tasks run in line, so their results arrive within the looper time the tests
		// advance.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * The one-element array hands the built activity back to the caller along with the returned
	 * intent.
	 */
	private Intent startSplashAndWait(SplashActivity[] splash) {
		splash[0] = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Right after setup nothing has started yet, so the next screen opens only after a delay.
		assertNull(shadowOf(splash[0]).peekNextStartedActivity());
		// One second of looper time is enough for the delayed start to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return shadowOf(splash[0]).getNextStartedActivity();
	}

	@Test
	public void withoutStoredUserOpensLogInAndSavesPushId() {
		SplashActivity[] splash = new SplashActivity[1];
		Intent next = startSplashAndWait(splash);
		assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash[0].isFinishing());
		assertFalse(MySharedPrefrence.getGCMID(splash[0]).isEmpty());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void withStoredUserStartsServiceAndOpensHome() {
		MySharedPrefrence.setUserId(RuntimeEnvironment.getApplication(), 1);
		SplashActivity[] splash = new SplashActivity[1];
		Intent next = startSplashAndWait(splash);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(MyService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
