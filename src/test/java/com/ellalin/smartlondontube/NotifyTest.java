/*
 * Checks what happens at start with the notify server's answer: a database update offer comes
 * first, then a notice, both in one dialog. It also checks the intro screen's update prompt when
 * Remote Config reports a newer app version. State lives in the default shared preferences:
 * notifyId for a ticked notice, dbVersion and dbName for the database in use, which start at
 * version 40. Each test configures servers.notify before openMain, because the server's answer is
 * read while the main screen starts.
 */
package com.ellalin.smartlondontube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Job 18, the server's notice and database update, and job 2, the update prompt at start. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest extends AppTestBase {

    /**
     * Each call builds a fresh main screen, so the dialog can be checked again after the server's
     * answer changes.
     */
    private MainActivity openMain() throws InterruptedException {
        return Robolectric.buildActivity(MainActivity.class, startApp()).setup().get();
    }

    /**
     * The dialog counts as shown only while its layout is VISIBLE.
     */
    private static boolean shown(MainActivity main) {
        return main.findViewById(R.id.dialog_layout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void noticeShownOnceAndIdStoredWhenTicked() throws Exception {
        servers.notify.setNotice(3, "Title", "Closures this weekend");
        MainActivity main = openMain();
        assertTrue(shown(main));
        assertEquals("Closures this weekend", ((TextView) main.findViewById(R.id.dialog_txt_body)).getText().toString());
        // Ticking the box before OK is what makes notice id 3 get stored.
        main.findViewById(R.id.dialog_layout_check_box).performClick();
        main.findViewById(R.id.dialog_img_ok).performClick();
        assertTrue(!shown(main));
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(3, pref.getInt("notifyId", 0));

        // The same notice is not shown again; no notice at all shows nothing.
        assertTrue(!shown(openMain()));
        servers.notify.clearNotice();
        assertTrue(!shown(openMain()));
    }

    @Test
    public void newerDatabaseDownloadedAndSwitchedTo() throws Exception {
        // The bundled version-40 database is offered as version 41 under a new name, so the
        // downloaded copy's size can be compared with it.
        File offered = new File("target/assets/London_161130_040.sqlite");
        servers.notify.setOfferedDb(41, "London_170101_041.sqlite", offered);
        final MainActivity main = openMain();
        assertTrue(shown(main));
        main.findViewById(R.id.dialog_img_ok).performClick();
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
        // The download finishes later than the click, so the wait ends only when preferences
        // report version 41 and the dialog has gone.
        idleUntil(() -> pref.getInt("dbVersion", 0) == 41 && !shown(main));
        assertEquals("London_170101_041.sqlite", pref.getString("dbName", null));
        assertEquals(offered.length(), app.getDatabasePath("London_170101_041.sqlite").length());
        // After the switch the old database file no longer exists.
        assertTrue(!app.getDatabasePath("London_161130_040.sqlite").exists());
    }

    @Test
    public void brokenDatabaseArchiveKeepsTheOldDatabase() throws Exception {
        // The new database unpacks whole, then the archive's second entry breaks off.
        byte[] db = Files.readAllBytes(new File("target/assets/London_161130_040.sqlite").toPath());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("London_170101_041.sqlite"));
        zip.write(db);
        zip.closeEntry();
        // The stream's size once the first entry is closed marks where it ends; cutting the
        // archive 1000 bytes past that breaks the second entry part-way.
        int firstEntry = bytes.size();
        zip.putNextEntry(new ZipEntry("London_170101_041.sqlite-journal"));
        zip.write(db);
        zip.close();
        servers.notify.setOfferedZip(41, "London_170101_041.sqlite", Arrays.copyOf(bytes.toByteArray(), firstEntry + 1000));
        final MainActivity main = openMain();
        main.findViewById(R.id.dialog_img_ok).performClick();
        idleUntil(() -> !shown(main));
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
        // The failed unpack leaves dbVersion at 40, dbName unchanged and the old file in place.
        assertEquals(40, pref.getInt("dbVersion", 0));
        assertEquals("London_161130_040.sqlite", pref.getString("dbName", null));
        assertTrue(app.getDatabasePath("London_161130_040.sqlite").exists());
    }

    @Test
    public void databaseNotNewerGoesOnToTheNotice() throws Exception {
        // The offered version equals the installed 40, so no update is offered and the notice is
        // shown straight away.
        servers.notify.setOfferedDb(40, "London_161130_040.sqlite", new File("target/assets/London_161130_040.sqlite"));
        servers.notify.setNotice(5, "Title", "Notice body");
        MainActivity main = openMain();
        assertEquals("Notice body", ((TextView) main.findViewById(R.id.dialog_txt_body)).getText().toString());
    }

    @Test
    public void declinedDatabaseGoesOnToTheNotice() throws Exception {
        servers.notify.setOfferedDb(41, "London_170101_041.sqlite", new File("target/assets/London_161130_040.sqlite"));
        servers.notify.setNotice(6, "Title", "Notice body");
        MainActivity main = openMain();
        // Cancel skips the download; the dialog goes on to the notice and dbVersion stays 40.
        main.findViewById(R.id.dialog_img_cancel).performClick();
        assertEquals("Notice body", ((TextView) main.findViewById(R.id.dialog_txt_body)).getText().toString());
        assertEquals(40, PreferenceManager.getDefaultSharedPreferences(app).getInt("dbVersion", 0));
    }

    @Test
    public void newerAppVersionShowsUpdatePrompt() throws Exception {
        // With app_version_android defaulting to 5, the intro screen shows its update dialog
        // before any database has been copied.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("app_version_android", 5));
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.update_dialog).getVisibility());
        assertTrue(!app.getDatabasePath("London_161130_040.sqlite").exists());

        intro.findViewById(R.id.dialog_del_btn_ok).performClick();
        // OK opens a VIEW intent on the store's market URI for this package.
        Intent store = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ellalin.smartlondontube", store.getDataString());
    }

    @Test
    public void declinedUpdateGoesOnStarting() throws Exception {
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("app_version_android", 5));
        final IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        idle();
        // Cancel lets start-up carry on: MainActivity is started and dbVersion reads 40.
        intro.findViewById(R.id.dialog_del_btn_cancel).performClick();
        idleUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertEquals(40, PreferenceManager.getDefaultSharedPreferences(app).getInt("dbVersion", 0));
    }
}
