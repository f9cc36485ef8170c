/*
 * Declares a public class with no fields or methods.
 */
package com.ellalin.smartlondontube.common;

public class StaticFuction
{
}
