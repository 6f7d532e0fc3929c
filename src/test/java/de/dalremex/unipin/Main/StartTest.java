package de.dalremex.unipin.Main;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import de.dalremex.unipin.R;
import de.dalremex.unipin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * First start of the app from the launcher: licence dialog, map download prompt, loading screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private StandInServer server;
	private Application app;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(0, new File("src/main/mapdata"));
		StandInServer.trust();
		app = RuntimeEnvironment.getApplication();
		prefs().edit().putString("de.dalremex.unipin.HttpServerAddress", server.url()).commit();
		MapTestSupport.newProcess(app);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);
	}

	private static void run(int millis) throws InterruptedException {
		for (int i = 0; i < millis / 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	@Test
	public void eulaShownOnFirstStartAndAcceptLeadsToDownloadPrompt() throws Exception {
		ActivityController<IndoorNavMap> c = Robolectric.buildActivity(IndoorNavMap.class).setup();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.EULA), shadowOf(eula).getMessage().toString());

		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs().getBoolean("EULA_1", false));
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(download != eula);
		long mb = new File("src/main/mapdata/ntnavmap.cmf").length() / 1024 / 1024;
		assertEquals(app.getString(R.string.mapdownload_firststart1) + mb + app.getString(R.string.mapdownload_firststart2),
				shadowOf(download).getMessage().toString());
		assertFalse(c.get().isFinishing());
	}
}
