/*
 * Walks one NotifyItem through a chain of dialog steps: an optional app-update prompt, then a
 * database-update prompt, then a notice, and each step either shows its panel or moves on to the
 * next. setNotify starts the chain, and every step reads the same mNotifyItem and mPref. The
 * database step downloads a zip into the app files directory on a background task, then unzips it
 * into the database directory on a second task. After the unzip it records the new database name
 * and version in preferences. Every path, whether the download succeeds, fails or is cancelled,
 * ends in setDialogNotify.
 */
package com.ellalin.smartlondontube.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalin.smartlondontube.R;
import com.ellalin.smartlondontube.common.Constants;
import com.ellalin.smartlondontube.common.Debug;
import com.ellalin.smartlondontube.item.NotifyItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/* ##### DESCRIPTION #####
 * DB 다운, 공지사항 모두 가능한 커스텀 다이얼로그
 */
public class NotifyDialog extends LinearLayout {
    /**
     * Used by ChangeDatabase to resolve paths in the database directory.
     */
    Context mContext;
    View mView;

    /**
     * Holds the stored database version, the current database name and the last notice id the user
     * chose to hide.
     */
    SharedPreferences mPref;
    /**
     * Set by setNotify and read by every dialog step, so it must be set before any step runs.
     */
    NotifyItem mNotifyItem;

    RelativeLayout mLayout;
    TextView mTxtTitle;
    TextView mTxtBody;
    ImageView mImgOk;
    ImageView mImgCancel;
    RelativeLayout mLayoutCheckBox;
    CheckBox mCheckBox;

    /**
     * Assigned only in setDialogDbDownloading; it stays null until a download has been started.
     */
    DownloadFileAsync mTask;
    RelativeLayout mLayoutDownload;
    ImageView mImgDownloadBg;
    TextView mTxtDownload;
    ProgressBar mProgressBar;
    TextView mProgressCount;

    /**
     * The app files directory with a trailing separator, so a file name can be appended directly
     * to build the zip path.
     */
    String mZipPath;

    /**
     * The layout is inflated with attachToRoot true before setDialogLayout runs, because
     * setDialogLayout finds its views inside mView.
     */
    public NotifyDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        mZipPath = context.getFilesDir() + File.separator;

        mView = LayoutInflater.from(context).inflate(R.layout.widget_dialog, this, true);
        setDialogLayout();

        mPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Entry point of the chain: a null item hides the dialog, otherwise the app-update check
     * decides the first visible step.
     */
    public void setNotify(NotifyItem notifyItem) {
        mNotifyItem = notifyItem;
        if (mNotifyItem == null) mLayout.setVisibility(GONE);
        else setDialogAppUpdate();
    }

    /**
     * cancel(true) interrupts the download thread; the framework then calls onCancelled instead of
     * onPostExecute, which moves on to the notice step.
     */
    public void performStopDownloading() {
        mTask.cancel(true);
    }

    public boolean isDialogVisible() {
        return mLayout.getVisibility() == VISIBLE;
    }

    private void closeDialog() {
        // 배경 어둡게 해제
        mLayout.setVisibility(GONE);
    }

    /**
     * Looks up the views shared by all steps; each step later shows or hides them.
     */
    void setDialogLayout() {
        mLayout = (RelativeLayout) mView.findViewById(R.id.dialog_layout);

        // 팝업 제목
        mTxtTitle = (TextView) mView.findViewById(R.id.dialog_title);
        // 팝업 내용
        mTxtBody = (TextView) mView.findViewById(R.id.dialog_txt_body);
        mImgOk = (ImageView) mView.findViewById(R.id.dialog_img_ok);
        mImgCancel = (ImageView) mView.findViewById(R.id.dialog_img_cancel);
        
        // 다운로드
        mImgDownloadBg = (ImageView) mView.findViewById(R.id.dialog_img_download);
        mLayoutDownload = (RelativeLayout) mView.findViewById(R.id.dialog_layout_download);
        mTxtDownload = (TextView) mView.findViewById(R.id.dialog_progress_txt_download);

        mCheckBox = (CheckBox) mView.findViewById(R.id.dialog_check_box);
        mLayoutCheckBox = (RelativeLayout) mView.findViewById(R.id.dialog_layout_check_box);
        // Makes a tap anywhere on the checkbox row toggle the checkbox.
        mLayoutCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckBox.performClick();
            }
        });
    }

    /**
     * The app-update prompt appears only when isForceDownload is true; otherwise the chain goes
     * straight to the database check.
     */
    void setDialogAppUpdate() {
        if (!mNotifyItem.isForceDownload()) {
            setDialogDbUpdate();
        }
        else {
            mTxtBody.setVisibility(VISIBLE);
            mLayoutDownload.setVisibility(GONE);
            mLayoutCheckBox.setVisibility(GONE);
            mImgOk.setVisibility(VISIBLE);
            mImgCancel.setVisibility(VISIBLE);

            mTxtTitle.setText(getResources().getString(R.string.dialog_title_update));
            mTxtBody.setText(getResources().getString(R.string.dialog_body_app_update));
            mLayout.setVisibility(VISIBLE);

            // OK closes the whole dialog here, so the database and notice steps are skipped.
            mImgOk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeDialog();
                }
            });

            mImgCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 무시하고 DB 업데이트로
                    // 혹시 모르니 체크해줌.
                    setDialogDbUpdate();
                }
            });
        }
    }

    void setDialogDbUpdate() {
        // A missing stored version reads as 0, so a first run is prompted for any positive server
        // version.
        int localDbVer = mPref.getInt(Constants.PREF_DB_VER, 0);
        // getDbVersion must be numeric text, or parseInt throws NumberFormatException. Example:
        // stored 2 and server "3" gives 2 < 3, so the update prompt is shown.
        int notifyDbVer = Integer.parseInt(mNotifyItem.getDbVersion());
        // 현재 db버전과 새로 업데이트될 버전을 비교해서 현재 버전이 큰 경우는 다음 단계로 넘어가기
        if (localDbVer >= notifyDbVer) {
            setDialogNotify();
        }
        else {
            mTxtBody.setVisibility(VISIBLE);
            mLayoutDownload.setVisibility(GONE);
            mLayoutCheckBox.setVisibility(GONE);
            mImgOk.setVisibility(VISIBLE);
            mImgCancel.setVisibility(VISIBLE);

            mTxtTitle.setText(getResources().getString(R.string.dialog_title_update));
            mTxtBody.setText(getResources().getString(R.string.dialog_body_db_update));
            mLayout.setVisibility(VISIBLE);

            // Accepting replaces the text body and buttons with the progress panel and starts the
            // download.
            mImgOk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    setDialogDbDownloading();
                }
            });

            mImgCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 공지 단계로 넘어가기
                    setDialogNotify();
                }
            });
        }

    }

    /**
     * Hides both buttons while downloading, so the only way to leave this state is the task
     * finishing or performStopDownloading.
     */
    void setDialogDbDownloading() {
        mTxtBody.setVisibility(GONE);
        mLayoutDownload.setVisibility(VISIBLE);
        mLayoutCheckBox.setVisibility(GONE);
        mImgOk.setVisibility(GONE);
        mImgCancel.setVisibility(GONE);

        mTxtTitle.setText(getResources().getString(R.string.dialog_title_update));
        mTxtDownload.setText(getResources().getString(R.string.dialog_body_download));
        mLayout.setVisibility(VISIBLE);

        // 비동기 작업 시작
        mTask = (DownloadFileAsync) new DownloadFileAsync().execute(mNotifyItem.getFileUrl());
    }

    /**
     * Final step of the chain; it is reached from the cancel buttons, a failed or cancelled
     * download and a finished install.
     */
    void setDialogNotify() {
        // 공지가 아예 없는 경우
        if (mNotifyItem.getNotifyId() == null) mLayout.setVisibility(GONE);
        else {
            // Stored notice id, 0 if the user never hid a notice.
            int localNotifyId = mPref.getInt(Constants.PREF_NOTIFY_ID, 0);
            // Example: stored 3 and notice "4" with isNotify true shows the notice; stored 4
            // closes the dialog without showing it.
            int notifyId = Integer.parseInt(mNotifyItem.getNotifyId());
            // 공지사항 활성화가 되어있고, 사용자가 보았던 공지 id와 현재 공지 id를 비교
            if (mNotifyItem.isNotify() && localNotifyId < notifyId) {
                mTxtBody.setVisibility(VISIBLE);
                mLayoutDownload.setVisibility(GONE);
                mLayoutCheckBox.setVisibility(VISIBLE);
                mImgOk.setVisibility(VISIBLE);
                mImgCancel.setVisibility(GONE);

                mTxtTitle.setText(getResources().getString(R.string.dialog_title_notify));
                mTxtBody.setText(mNotifyItem.getNotifyBody());
                mLayout.setVisibility(VISIBLE);

                mImgOk.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 체크박스에 체크가 되어있으면 id 덮어쓰기
                        if (mCheckBox.isChecked()) {
                            // The id is saved only when the box is checked, so an unchecked notice
                            // is shown again the next time the chain runs.
                            SharedPreferences.Editor edit = mPref.edit();
                            edit.putInt(Constants.PREF_NOTIFY_ID, Integer.parseInt(mNotifyItem.getNotifyId()));
                            edit.apply();
                            Debug.HooLog(getClass(), "isChecked", mPref.getInt(Constants.PREF_NOTIFY_ID, 0));
                        }

                        // 닫기
                        closeDialog();
                    }
                });

            }
            else {
                // 그렇다면 걍 닫아버려...
                closeDialog();
            }
        }
    }

    /**
     * Downloads the zip at the given URL into mZipPath, reporting progress as percent strings.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        /**
         * Stays false unless the whole copy loop and the stream closes finish without an
         * exception.
         */
        boolean downloadSuccess;

        @Override
        protected void onPreExecute() {
            Debug.byunLog(null);

            super.onPreExecute();
            // The progress views are looked up on the UI thread before the background work starts.
            mProgressBar = (ProgressBar) findViewById(R.id.dialog_progress_bar);
            mProgressBar.setVisibility(VISIBLE);
            mProgressCount = (TextView) findViewById(R.id.dialog_dialog_txt_count);
        }

        @Override
        protected String doInBackground(String... aurl) {
            Debug.byunLog(null);

            int count;

            try {
                URL url = new URL(aurl[0]);
                // This connection is used only to read the content length; the data itself is read
                // through a second stream from url.openStream.
                URLConnection conexion = url.openConnection();
                conexion.connect();

                // getContentLength returns -1 when the server sends no length, which is why
                // progress is only published when it is positive.
                int lenghtOfFile = conexion.getContentLength();

                File file = new File(mZipPath);
                if (!file.exists())
                    file.mkdirs();

                InputStream input = new BufferedInputStream(url.openStream());
                // Writes to the file name from the notify item, replacing any earlier file with
                // that name.
                OutputStream output = new FileOutputStream(mZipPath + mNotifyItem.getFileName());
                Debug.byunLog(mNotifyItem.getFileName());

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // total is a long, so total * 100 cannot overflow. Example: 512 of 2048 bytes
                    // gives 51200 / 2048 = 25, which is published as "25".
                    total += count;
                    // 파일 크기를 모르는 경우 진행률 표시 생략
                    if (lenghtOfFile > 0)
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

                downloadSuccess = true;

            } catch (Exception e) {
                // Any failure, including an interrupt from cancel, is only logged and leaves
                // downloadSuccess false.
                Debug.HooLog(getClass(), "Exception", e);
            }
            return null;

        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread with the percent string from publishProgress.
            mProgressBar.setProgress(Integer.parseInt(progress[0]));
            String percent = progress[0] + "%";
            mProgressCount.setText(percent);
        }

        @Override
        protected void onPostExecute(String unused) {
            Debug.byunLog(null);

            // Only a completed download goes on to the install; a failed one falls through to the
            // notice step.
            if (downloadSuccess) {
                new ChangeDatabase().execute();
            }
            else {
                setDialogNotify();
            }
        }

        @Override
        protected void onCancelled(String s) {
            Debug.byunLog(null);
            setDialogNotify();
            super.onCancelled(s);
        }
    }
    
    /**
     * Unzips the downloaded file into the database directory, swaps the stored database name and
     * version, and then deletes the zip.
     */
    class ChangeDatabase extends AsyncTask<Void, Integer, Void> {
        /**
         * Becomes true only when unzipEntry writes at least one file entry; an archive with only
         * directories leaves it false.
         */
        boolean installSuccess;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mTxtDownload.setText(getResources().getString(R.string.dialog_body_unzip));
        }

        @Override
        protected Void doInBackground(Void... params) {
            File zipFile = new File(mZipPath + mNotifyItem.getFileName());

            try {
                // Any unzip exception resets installSuccess, even if some entries were already
                // written, so preferences keep the old database.
                unzip(zipFile);
            } catch (Exception e) {
                Debug.HooLog(getClass(), "unzip err", e);
                installSuccess = false;
            }

            if (installSuccess) {
                Debug.HooLog(getClass(), "PREF_DB_NAME", mPref.getString(Constants.PREF_DB_NAME, null));
                // The old database file is the one named in preferences; if the delete fails it is
                // only logged and the switch still goes ahead.
                File delFile = mContext.getDatabasePath(mPref.getString(Constants.PREF_DB_NAME, null));
                if (!delFile.delete())
                    Debug.HooLog(getClass(), "local db is not deleted", null);

                SharedPreferences.Editor edit = mPref.edit();
                // The new database name is the file name before the first ".zip". Example:
                // "tube3.zip" gives "tube3".
                edit.putString(Constants.PREF_DB_NAME, mNotifyItem.getFileName().split("\\.zip")[0]);
                edit.putInt(Constants.PREF_DB_VER, Integer.parseInt(mNotifyItem.getDbVersion()));
                edit.apply();

                // Removes the downloaded archive after its contents have been extracted.
                delFile = new File(mZipPath + mNotifyItem.getFileName());
                if (!delFile.delete())
                    Debug.HooLog(getClass(), "zip file is not deleted", null);

                Debug.HooLog(getClass(), "PREF_DB_NAME", mPref.getString(Constants.PREF_DB_NAME, null));

            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            mProgressBar.setProgress(progress[0]);
            String percent = progress[0] + "%";
            mProgressCount.setText(percent);
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Runs whether or not the install succeeded, so the chain always ends with the notice
            // step.
            setDialogNotify();
        }

        /**
         * Unzip the files based on the given file info
         * @throws Exception
         */
        public void unzip(File zipFile) throws Exception {
            // Reads entries in sequence from one ZipInputStream, and each file entry is written as
            // it is reached.
            FileInputStream fis = null;
            ZipInputStream zis = null;
            ZipEntry ze = null;
            try {
                fis = new FileInputStream(zipFile);
                zis = new ZipInputStream(fis);
                // The canonical database directory plus a separator is the prefix that every
                // extracted path must keep.
                String dbDirPath = mContext.getDatabasePath("db").getParentFile().getCanonicalPath() + File.separator;
                while ( (ze = zis.getNextEntry()) != null) {
                    String fileNameToUnzip = ze.getName();

                    // Each entry name is resolved inside the database directory, so the archive's
                    // file names become database file names.
                    File targetFile = mContext.getDatabasePath(fileNameToUnzip);
                    // Canonical paths resolve "..", so an entry such as "../x" falls outside the
                    // prefix and aborts the whole unzip with an IOException.
                    if (!targetFile.getCanonicalPath().startsWith(dbDirPath))
                        throw new IOException("Entry is outside of the database dir: " + fileNameToUnzip);

                    // create all non exists folders
                    // else you will hit FileNotFoundException for compressed folder
                    Debug.HooLog(getClass(), "targetFile", targetFile.getAbsolutePath());
                    Debug.HooLog(getClass(), "targetFile.isDirectory", targetFile.isDirectory());
                    Debug.HooLog(getClass(), "ze", ze.isDirectory());
                    if (ze.isDirectory())
                        targetFile.mkdirs();
                    else {
                        // Parent directories are created first so that opening the
                        // FileOutputStream does not fail for nested entries.
                        targetFile.getParentFile().mkdirs();
                        unzipEntry(zis, targetFile);
                    }
                }


            } finally {
                if (zis != null)
                    zis.close();
                if (fis != null)
                    fis.close();
            }
        }

        /**
         * Unzip the item
         * @param zipis
         * @param targetFile
         * @throws Exception
         */
        protected File unzipEntry(ZipInputStream zipis, File targetFile) throws Exception{

            // Copies the current entry's bytes from the shared zip stream in 1024-byte chunks;
            // read returns -1 at the end of that entry, not the end of the archive.
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(targetFile);
                int len;

                byte[] buffer = new byte[1024];
                while ( (len = zipis.read(buffer)) != -1)
                    fos.write(buffer, 0, len);
                // Set only after the entry has been fully copied; an exception during the copy
                // skips it.
                installSuccess = true;
            } finally {
                if (fos != null)
                    fos.close();
            }

            return targetFile;
        }
    }
}
