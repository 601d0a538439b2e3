/*
 * Lifecycle of an event consumer: start it, feed it events, then close it.
 */
package com.melvolor.sdk.internal.positioning;

public interface IEventProcessor {

	void startProcessor();

	void addEvent(EventsThread.CustomeEvent event);

	void closeProcessor();

}
