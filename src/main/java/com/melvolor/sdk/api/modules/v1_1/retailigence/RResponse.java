/*
 * Common envelope for retail API replies: a typed result plus an id, version, count and messages,
 * with each subclass fixing the result type.
 */
package com.melvolor.sdk.api.modules.v1_1.retailigence;

import com.melvolor.sdk.api.CResponse;

public abstract class RResponse<T> extends CResponse {
	private T result;
	private String id;
	private String version;
	private int count;
	private String[] messages;

	public int getCount() {
		return count;
	}

	public String getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}

	public T getResult() {
		return result;
	}

	public String[] getMessages() {
		return messages;
	}

	/**
	 * Setters return the raw RResponse rather than the subclass, so a chain loses both the
	 * subclass and T after the first setter.
	 */
	public RResponse setCount(int count) {
		this.count = count;
		return this;
	}

	public RResponse setId(String id) {
		this.id = id;
		return this;
	}

	public RResponse setVersion(String version) {
		this.version = version;
		return this;
	}

	public RResponse setResult(T result) {
		this.result = result;
		return this;
	}

	public RResponse setMessages(String[] messages) {
		this.messages = messages;
		return this;
	}
}
