/*
 * A checked exception with no state of its own, carrying only a message and optionally a chained
 * cause.
 */
package com.ralvalor.safecenter.secret.provider.partygroup.exception;

public class PartyGroupException extends Exception {

	private static final long serialVersionUID = 1L;

	public PartyGroupException(String message) {
		super(message);
	}

	public PartyGroupException(String message, Throwable t) {
		super(message, t);
	}

}
