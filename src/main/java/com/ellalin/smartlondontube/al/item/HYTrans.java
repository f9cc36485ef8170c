/*
 * Holds a transfer between two stops with its transfer type and minimum transfer time.
 */
package com.ellalin.smartlondontube.al.item;

public class HYTrans
{
    public String from_stop_id;
    public String to_stop_id;
    public int transfer_type;
    public int min_transfer_time;
}
