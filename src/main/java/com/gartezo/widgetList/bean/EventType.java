package com.gartezo.widgetList.bean;

/**
 * Categories for a note; none of the widget code shown refers to them.
 */
public enum EventType {
	DAILY,
	GOAL,
	TASK
}
