/*
 * One hour row of a two-column timetable: each side is a "/"-separated list of entries, and
 * getHtmlText renders one side as HTML lines.
 */
package com.ellalin.smartlondontube.item;

public class TimeTableListItem {
    public String hour;
    public int largerTimeCnt;
    public String[] leftTimeArr;
    public String[] rightTimeArr;

    public TimeTableListItem(String _hour, String _leftTimeArr, String _rightTimeArr) {
        hour = _hour.trim();
        leftTimeArr = _leftTimeArr.split("/");
        rightTimeArr = _rightTimeArr.split("/");

        // Row height in entries, the longer of the two sides; an empty side still counts as one
        // empty entry after split.
        largerTimeCnt = leftTimeArr.length > rightTimeArr.length ? leftTimeArr.length : rightTimeArr.length;
    }

    public String getHtmlText(boolean isLeft, int terminusLimit) {
        String ret = "";

        String[] timeArr = isLeft ? leftTimeArr : rightTimeArr;

        for(int i=0;i<timeArr.length;i++) {
            String value = timeArr[i];
            String terminusHtml = "";
            String minuteHtml = String.format("<b>%s</b>", value);

            // An entry "terminus_minute" shows the terminus as well; a plain entry shows only the
            // bold minute.
            if(value.contains("_")) {
                String[] tmpArr = value.split("_");

                // Only names longer than terminusLimit+3 are cut: with limit 5, "ABCDEFGHI" (9
                // chars) becomes "ABCDE..." while "ABCDEFGH" (8 chars) is shown whole.
                if(tmpArr[0].length() > terminusLimit+3)
                    terminusHtml = String.format("<font color='black'> %s...</font>", tmpArr[0].substring(0, terminusLimit));
                else
                    terminusHtml = String.format("<font color='black'> %s</font>", tmpArr[0]);

                minuteHtml = String.format("<b>%s</b>", tmpArr[1]);
            }

            // The left column puts the terminus before the minute and the right column after it;
            // entries are joined by "<br>" with none after the last.
            ret += isLeft ? String.format("%s %s", terminusHtml, minuteHtml) : String.format("%s %s", minuteHtml, terminusHtml);

            if(i < timeArr.length-1)
                ret += "<br>";
        }

        return ret;
    }
}
