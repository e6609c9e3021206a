/*
 * Holds one contact's row id and display name as read for the contact ringtone picker.
 */
package com.melsaro.qoran.abderrahman.soudais.direct;

public class Contact {

	private long id;
	private String name;

	public Contact(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
