/*
 * Stores a favourite station with its lines, kept both as the raw comma-separated string and as a
 * list split from it; getters expose both forms.
 */
package com.ellalin.smartlondontube.item;

import com.ellalin.smartlondontube.common.Debug;

import java.util.ArrayList;

public class FavoriteItem {
    String stationId;
    String name;
    ArrayList<String> lines;
    String lineByComma;

    public FavoriteItem(String stationId, String name, String line) {
        this.stationId = stationId;
        this.name = name;
        lineByComma = line;
        lines = new ArrayList<>();

        Debug.HooLog(this.getClass(), "lines", line);
        // line must be non-null; "A,B" gives ["A","B"], and String.split drops trailing empty
        // pieces, so "A,B," also gives two entries; spaces are not trimmed.
        String[] temp = line.split(",");

        for (String s : temp) {
            lines.add(s);
        }

    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getLines() {
        return lines;
    }

    public String getStationID() {return stationId;}

    public String getLineByComma() {
        return lineByComma;
    }
}
