/*
 * Fixed JavaScript event ids; downloadEventId tags download notifications from notifyJsEvent.
 */
package com.evredex.shootgameredbag;

public class JsEventIds {

	public static int primaryEventId = 100;
	public static int downloadEventId = 102;
}
