/*
 * Plain holder pairing a numeric _id with a string value.
 */
package com.ellalin.smartlondontube.item;

public class WeekItem {
	public int _id;
	public String value;
}
