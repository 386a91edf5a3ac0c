/*
 * Lists the screens that can be requested. TicketLibrary exposes this enum's class name as
 * activityClassName.
 */
package de.rendavia.mticket.response;

public enum ScreenType {

	SHOW_PRODUCT_SCREEN,

	SHOW_INFO_SCREEN,

	SHOW_LOGIN_SCREEN,

	SHOW_PRODCUT_LIST_SCREEN,

	SHOW_TICKET_LIST_SCREEN;

}
