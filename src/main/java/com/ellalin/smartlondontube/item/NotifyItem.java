/*
 * Carries a server notice parsed from a JSON string: whether to show a notice, whether a database
 * file must be downloaded, its URL, derived file name and version, plus the notice id, title and
 * body. It is Parcelable so it can be passed between Android components; writeToParcel and the
 * Parcel constructor must handle the same eight fields in the same order. print logs every field
 * through Debug.
 */
package com.ellalin.smartlondontube.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellalin.smartlondontube.common.Debug;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyItem implements Parcelable {
    private boolean notify;

    private boolean forceDownload;
    private String fileUrl;
    private String fileName;
    private String dbVersion;

    private String notifyId;
    private String notifyTitle;
    private String notifyBody;

    /**
     * Top-level JSON keys; NOTIFY_ITEM names the nested object that holds the id, title and body
     * keys below.
     */
    public static final String IS_NOTIFY = "isNoti";
    public static final String FORCE_DOWNLOAD = "forceDownload";
    public static final String DB_VERSION = "dbVersion";
    public static final String FILE_NAME = "fileName";
    public static final String NOTIFY_ITEM = "notiItem";

    final String NOTIFY_ID = "notiId";
    final String NOTIFY_TITLE = "title";
    final String NOTIFY_BODY = "body";

    protected NotifyItem(Parcel in) {
        // Booleans travel as single bytes, and any non-zero byte is read back as true.
        notify = in.readByte() != 0;
        forceDownload = in.readByte() != 0;
        fileUrl = in.readString();
        fileName = in.readString();
        dbVersion = in.readString();
        notifyId = in.readString();
        notifyTitle = in.readString();
        notifyBody = in.readString();
    }

    public static final Creator<NotifyItem> CREATOR = new Creator<NotifyItem>() {
        @Override
        public NotifyItem createFromParcel(Parcel in) {
            return new NotifyItem(in);
        }

        @Override
        public NotifyItem[] newArray(int size) {
            return new NotifyItem[size];
        }
    };

    public void print() {
        Debug.HooLog(this.getClass(), "notify", notify);
        Debug.HooLog(this.getClass(), "forceDownload", forceDownload);
        Debug.HooLog(this.getClass(), "fileUrl", fileUrl);
        Debug.HooLog(this.getClass(), "fileName", fileName);
        Debug.HooLog(this.getClass(), "dbVersion", dbVersion);
        Debug.HooLog(this.getClass(), "notifyId", notifyId);
        Debug.HooLog(this.getClass(), "notifyTitle", notifyTitle);
        Debug.HooLog(this.getClass(), "notifyBody", notifyBody);
    }

    /**
     * Fields are filled in key order, so a JSONException stops parsing at the failing key: fields
     * set before it keep their values, the rest stay null or false, and the exception is only
     * logged.
     */
    public NotifyItem(String jSonString) {
        try {
            JSONObject jsonObject = new JSONObject(jSonString);
            notify = jsonObject.getBoolean(IS_NOTIFY);

            forceDownload =jsonObject.getBoolean(FORCE_DOWNLOAD);
            // The download URL is read from the key named by FILE_NAME and URL-decoded before the
            // file name is cut from it.
            fileUrl = jsonObject.getString(FILE_NAME);
            fileUrl = URLDecoder.decode(fileUrl);

            String[] temp = fileUrl.split("/");
            // Takes the last segment after "/": "a/b/c.db" gives "c.db", and a value with no slash
            // is used whole.
            fileName = temp[temp.length-1];

            dbVersion = jsonObject.getString(DB_VERSION);

            JSONObject jsonObject1 = jsonObject.getJSONObject(NOTIFY_ITEM);

            if(jsonObject1 != null)
            {
                notifyId = jsonObject1.getString(NOTIFY_ID);
                notifyTitle = jsonObject1.getString(NOTIFY_TITLE);
                // Title and body are URL-decoded; the id is kept as received.
                notifyTitle = URLDecoder.decode(notifyTitle);
                notifyBody = jsonObject1.getString(NOTIFY_BODY);
                notifyBody = URLDecoder.decode(notifyBody);
            }
        }
        catch (JSONException e) {
            Debug.HooLog(this.getClass(), "JSONException", e.toString());
        }
    }

    // Getter
    public String getDbVersion() {
        return dbVersion;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getNotifyBody() {
        return notifyBody;
    }

    public String getNotifyTitle() {
        return notifyTitle;
    }

    public boolean isForceDownload() {
        return forceDownload;
    }

    public boolean isNotify() {
        return notify;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly; a new field has to go in at
        // the same position in both.
        dest.writeByte((byte) (notify ? 1 : 0));
        dest.writeByte((byte) (forceDownload ? 1 : 0));
        dest.writeString(fileUrl);
        dest.writeString(fileName);
        dest.writeString(dbVersion);
        dest.writeString(notifyId);
        dest.writeString(notifyTitle);
        dest.writeString(notifyBody);
    }
}
