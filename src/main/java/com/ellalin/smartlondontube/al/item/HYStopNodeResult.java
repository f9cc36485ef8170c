/*
 * Bundles a serializable list of HYStopNode entries with two path strings.
 */
package com.ellalin.smartlondontube.al.item;

import java.io.Serializable;
import java.util.ArrayList;

public class HYStopNodeResult implements Serializable
{
    public ArrayList<HYStopNode> HYStopNodeAry;

    public String path;
    public String path2;

}
