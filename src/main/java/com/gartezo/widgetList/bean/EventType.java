package com.gartezo.widgetList.bean;

/**
 * Categories for a note; no widget code refers to them.
 */
public enum EventType {
	DAILY,
	GOAL,
	TASK
}
