// Stand-in for the app's notify server (Constants.NOTIFY_URL, http://203.0.113.10/nyc/chkApi.php):
// keeps the current notice and the offered database, answers the JSON NotifyItem parses and serves
// the offered database zipped at http://203.0.113.10/db/<name>.zip.
package servers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NotifyServer {
    static final String DB_PATH = "/db/";

    private String mNoticeId;   // null: no notice
    private String mTitle;
    private String mBody;
    private boolean mForceDownload;
    private int mDbVersion;     // 0: no database offered
    private String mDbName = "";
    private File mDbFile;
    private byte[] mZip;        // served as the database's zip as it is, when set
    private volatile CountDownLatch mHeld;  // while set, the notify request waits for release()

    public synchronized void setNotice(int id, String title, String body) {
        mNoticeId = String.valueOf(id);
        mTitle = title;
        mBody = body;
    }

    public synchronized void clearNotice() {
        mNoticeId = null;
    }

    /** "forceDownload": true makes the app show its app-update prompt first. */
    public synchronized void setForceDownload(boolean force) {
        mForceDownload = force;
    }

    /** name is the database file name the app will open (e.g. "London_170101_041.sqlite"). */
    public synchronized void setOfferedDb(int version, String name, File file) {
        mDbVersion = version;
        mDbName = name;
        mDbFile = file;
    }

    /** Keeps the app's notify request waiting until release(), so its start is still busy. */
    public void hold() {
        mHeld = new CountDownLatch(1);
    }

    public void release() {
        mHeld.countDown();
    }

    void awaitRelease() {
        CountDownLatch held = mHeld;
        try {
            if (held != null) held.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Offers a database whose zip is these bytes, e.g. an archive cut short. */
    public synchronized void setOfferedZip(int version, String name, byte[] zip) {
        setOfferedDb(version, name, null);
        mZip = zip;
    }

    synchronized String json() {
        // Values the app URL-decodes are URL-encoded; encoded text needs no JSON escaping.
        String url = mDbFile == null && mZip == null ? "" : "http://203.0.113.10" + DB_PATH + mDbName + ".zip";
        StringBuilder sb = new StringBuilder("{\"isNoti\":").append(mNoticeId != null)
                .append(",\"forceDownload\":").append(mForceDownload)
                .append(",\"fileName\":\"").append(enc(url))
                .append("\",\"dbVersion\":\"").append(mDbVersion).append('"');
        if (mNoticeId != null)
            sb.append(",\"notiItem\":{\"notiId\":\"").append(mNoticeId)
              .append("\",\"title\":\"").append(enc(mTitle))
              .append("\",\"body\":\"").append(enc(mBody)).append("\"}");
        return sb.append('}').toString();
    }

    /** The zip for "<name>.zip": the bytes set, else one entry named <name> (NotifyDialog unzips it into databases/). */
    synchronized byte[] zip(String file) throws IOException {
        if (mDbFile == null && mZip == null || !file.equals(mDbName + ".zip")) return null;
        if (mZip != null) return mZip;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(mDbName));
        zip.write(Files.readAllBytes(mDbFile.toPath()));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
