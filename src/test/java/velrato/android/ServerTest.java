/*
 * Subclasses share one StubServer on port 80 for the whole class. It starts before the first test
 * and stops after the last, so its state carries over between tests unless they reset it.
 */
package velrato.android;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;
import velrato.android.app.cardio.CardioApplication;

/**
 * Tests of screens and services that talk to the server stand-in on this machine's port 80; the
 * sync timer that a screen arms goes with each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	@BeforeClass
	public static void startServer() {
		StubServer.start(80);
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	@After
	public void cancelSyncTimer() {
		// This keeps a timer armed in one test from starting a sync during the next.
		CardioApplication.cancelSyncTimer();
	}
}
