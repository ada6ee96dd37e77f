package com.telleto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telleto.stubs.Stubs;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Base of the app's tests: the stand-ins are up, and the main looper can be run until a condition holds. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void stubsUp() throws Exception {
		Stubs.up();
	}

	/** Runs the main looper (where the HTTP callbacks arrive) until cond holds, for at most 10 s. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
