/*
 * Checks the RPCs that act on the app's UI. The wait dialog is checked for its tip, its ad view
 * and its two running arrow animations. The confirm dialog's button event must read 1 after a
 * click and 0 again once the dialog is reshown. The test also covers a timed toast, showing and
 * hiding the ad view, and the server address answer.
 */
package com.renvovia.tsunami;

import static com.renvovia.tsunami.Device.rpc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UiRpcTest {

	@Test
	public void waitDialogShowsArrowsAndTipThenCloses() throws Exception {
		Device device = new Device();
		// send skips settle, so this tip update sits on the looper ahead of Show and must still
		// end up on the dialog that gets shown.
		Device.send("WaitDialog", "UpdateTip:Saving"); // both queued before the main looper runs
		rpc("WaitDialog", "Show");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WaitDialog && dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.adView).getVisibility());
		assertEquals("Saving", ((TextView) dialog.findViewById(R.id.waitdialogtip)).getText().toString());
		assertTrue(((AnimationDrawable) ((ImageView) dialog.findViewById(R.id.waitanimleft)).getBackground()).isRunning());
		assertTrue(((AnimationDrawable) ((ImageView) dialog.findViewById(R.id.waitanimright)).getBackground()).isRunning());
		rpc("WaitDialog", "UpdateTip:Done");
		assertEquals("Done", ((TextView) dialog.findViewById(R.id.waitdialogtip)).getText().toString());
		rpc("WaitDialog", "Close");
		assertFalse(dialog.isShowing());

		// A WaitDialog built directly with false, without any RPC, must hide its ad view.
		WaitDialog noAd = new WaitDialog(device.app, false);
		noAd.show();
		assertEquals(View.GONE, noAd.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void confirmDialogReportsItsButtonOnce() throws Exception {
		new Device();
		rpc("ConfirmDialog", "Show");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
		rpc("ConfirmDialog", "UpdateTip:Saved");
		assertEquals("Saved", ((TextView) dialog.findViewById(R.id.waitdialogcontent)).getText().toString());
		// No click has happened yet, so the event reads 0.
		assertEquals("{\"status\":\"ok\",\"result\":0}", rpc("ConfirmDialog", "getevent"));
		dialog.findViewById(R.id.godialogbutton).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("{\"status\":\"ok\",\"result\":1}", rpc("ConfirmDialog", "getevent"));
		// Showing again reuses the same dialog object and resets the event to 0.
		rpc("ConfirmDialog", "Show");
		assertTrue(dialog.isShowing());
		assertEquals("{\"status\":\"ok\",\"result\":0}", rpc("ConfirmDialog", "getevent"));
		rpc("ConfirmDialog", "Close");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void appControlToastAdAndServerAddress() throws Exception {
		Device device = new Device();
		rpc("AppControl", "toast,Well done,5000");
		assertEquals("Well done", ShadowToast.getTextOfLatestToast());
		// SuperToast shows at 0 ms and reposts after min(5000, 3000) = 3000 ms; at 3000 it shows
		// again with 2000 ms left, and at 5000 nothing is left, so it cancels. At 4 s the toast is
		// therefore still up, and one second later it is cancelled.
		ShadowLooper.idleMainLooper(4000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertFalse(shadowOf(ShadowToast.getLatestToast()).isCancelled());
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());

		// The ad view starts hidden; adshow and adhide switch it between VISIBLE and GONE.
		assertEquals(View.GONE, device.app.adView.getVisibility());
		rpc("AppControl", "adshow");
		assertEquals(View.VISIBLE, device.app.adView.getVisibility());
		rpc("AppControl", "adhide");
		assertEquals(View.GONE, device.app.adView.getVisibility());

		// getserveraddr answers with Pedometer.SERVER_ADDR as its result.
		assertEquals("{\"status\":\"ok\",\"result\":\"" + Pedometer.SERVER_ADDR + "\"}", rpc("AppControl", "getserveraddr"));
	}
}
