// Stand-in for TfL's TrackerNet LineStatus service (http://cloud.tfl.gov.uk/TrackerNet/LineStatus):
// keeps each line's status and writes the ArrayOfLineStatus XML from it on every request.
package servers;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackerNet {
    static final String[] LINES = {"Bakerloo", "Central", "Circle", "District", "Hammersmith and City",
            "Jubilee", "Metropolitan", "Northern", "Piccadilly", "Victoria", "Waterloo and City"};

    // line name -> {description, details}
    private final Map<String, String[]> mStatus = new LinkedHashMap<String, String[]>();

    public TrackerNet() {
        for (String line : LINES) setStatus(line, "Good Service", "");
    }

    /** details is the StatusDetails text (may hold HTML); "" means nothing to expand. */
    public synchronized void setStatus(String line, String description, String details) {
        mStatus.put(line, new String[]{description, details});
    }

    synchronized String xml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ArrayOfLineStatus>\n");
        for (Map.Entry<String, String[]> e : mStatus.entrySet()) {
            sb.append("  <LineStatus StatusDetails=\"").append(esc(e.getValue()[1])).append("\">\n")
              .append("    <Line Name=\"").append(esc(e.getKey())).append("\"/>\n")
              .append("    <Status Description=\"").append(esc(e.getValue()[0])).append("\"/>\n")
              .append("  </LineStatus>\n");
        }
        return sb.append("</ArrayOfLineStatus>\n").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;");
    }
}
