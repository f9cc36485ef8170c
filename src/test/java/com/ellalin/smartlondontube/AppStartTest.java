/*
 * Drives the app's start the way a launcher does and checks what the intro screen passes on to the
 * main screen. Each test relies on AppTestBase to reset the database singletons and start the stub
 * servers. Each then waits, through startApp or idleUntil, until IntroActivity has asked to start
 * its successor. The first test also renders the main screen into a PNG under target. The third
 * holds the notice server to show that leaving and returning mid-start does not skip the wait.
 */
package com.ellalin.smartlondontube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ellalin.smartlondontube.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start, and the README's start command: IntroActivity goes on to MainActivity and its screenshot is saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest extends AppTestBase {

    @Test
    public void startOpensMainScreenAtNearestStation() throws Exception {
        // A granted last-known GPS fix is set before the intro runs, so the location it hands on
        // can be compared exactly.
        setLocation(51.5152, -0.1415);
        Intent main = startApp();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The 1e-9 tolerance requires both coordinates to arrive essentially unchanged.
        assertArrayEquals(new double[]{51.5152, -0.1415}, main.getDoubleArrayExtra("lastLocation"), 1e-9);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size under the w360dp-h640dp-xhdpi
        // qualifiers; native graphics mode is what lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/main-screen.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        // A non-empty file is the only check on the image; its pixels are not compared.
        assertTrue(out.length() > 0);
    }

    @Test
    public void startWithoutLocationCarriesNone() throws Exception {
        Intent main = startApp();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Without setLocation there is neither permission nor fix, so the extra must be absent
        // rather than present with zeros.
        assertTrue(!main.hasExtra("lastLocation"));
    }

    @Test
    public void leavingAndReturningDuringTheStartStillWaitsForTheInstall() throws Exception {
        // Holding the notify server keeps the start's background work from finishing, which opens
        // a window to pause and resume in.
        servers.notify.setNotice(3, "Title", "Closures this weekend");
        servers.notify.hold();
        final ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        // The user leaves and comes back while the database task still runs: location connects again.
        intro.pause().stop().restart().start().resume();
        // Nothing may be started while the server is held, even though the resume connected
        // location again.
        assertNull(shadowOf(intro.get()).peekNextStartedActivity());
        servers.notify.release();
        // Once released, the intro must still go on, and it must carry the notice set above as a
        // parcelable extra.
        idleUntil(() -> shadowOf(intro.get()).peekNextStartedActivity() != null);
        assertNotNull(shadowOf(intro.get()).getNextStartedActivity().getParcelableExtra(Constants.EXTRA_NOTIFY_ITEM));
    }
}
