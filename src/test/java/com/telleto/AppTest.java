/*
 * Base class for the app's Robolectric tests. Stubs.up runs before each test. After each test, the
 * main looper keeps being run until NoHttp's shared thread pool is idle. waitFor drives the main
 * looper until a condition holds, and assertExits turns System.exit into an assertion.
 */
package com.telleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telleto.stubs.Stubs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: the stand-ins are up, and the main looper can be run until a condition holds. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void stubsUp() throws Exception {
		Stubs.up();
	}

	/** Lets the HTTP replies that a test's last steps asked for arrive in that test, not in the next one. */
	@After
	public void repliesArrive() throws Exception {
		// Reads NoHttp's private static POOL executor by reflection, so the test can see requests
		// that are still running or queued.
		Field pool = com.yanzhenjie.nohttp.rest.RequestQueue.class.getDeclaredField("POOL");
		pool.setAccessible(true);
		ThreadPoolExecutor queue = (ThreadPoolExecutor) pool.get(null);
		long end = System.currentTimeMillis() + 10000;
		// Busy is checked both before and after the looper is idled, because delivering one reply
		// can post another request. After 10 seconds the loop gives up without failing the test.
		for (boolean busy = true; busy && System.currentTimeMillis() < end; ) {
			busy = queue.getActiveCount() > 0 || !queue.getQueue().isEmpty();
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			busy |= queue.getActiveCount() > 0 || !queue.getQueue().isEmpty();
		}
	}

	/** Runs the main looper (where the HTTP callbacks arrive) until cond holds, for at most 10 s. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling before the check lets callbacks that are already posted update the state that
			// cond reads.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			// The test fails once 10 seconds pass without cond becoming true.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs action and asserts it calls System.exit(0) (caught by a SecurityManager installed for it). */
	public static void assertExits(Runnable action) {
		// This manager allows every permission check but turns any exit into a SecurityException
		// that carries the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			fail("no exit");
		} catch (SecurityException e) {
			// An exit with any status other than 0 fails here, because the message carries that
			// status.
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The manager is always removed, so later tests can still exit normally.
			System.setSecurityManager(null);
		}
	}
}
