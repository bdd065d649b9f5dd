package com.jalvedex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.function.BooleanSupplier;

/** Test support: waits for the SDK's own threads (HTTP requests, the socket thread) while driving the main looper. */
public final class TestWait {
	private TestWait() {
	}

	/** Idles the main looper until the condition holds, 10 s at most; fails when it never does. */
	public static void until(BooleanSupplier condition) {
		until(condition, 10000);
	}

	/** The same with a bound of its own, in milliseconds. */
	public static void until(BooleanSupplier condition, int millis) {
		for (int i = 0; i < millis / 10 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}
}
