/*
 * Checked exception that PassTicketGenerator throws for bad input lengths and for encryption
 * failures, carrying their message.
 */
package com.teltatec.clientservices.passticket;

public class PassTicketGenerationException extends Exception {
	private static final long serialVersionUID = 1L;


	public PassTicketGenerationException() {
    }

    public PassTicketGenerationException(String message) {
        super(message);
    }
}
