/*
 * Checked exception whose message is the given pattern, prefixed with "Batch/Meta Error. " and
 * filled in from args by MessageFormat.
 */
package com.tendcloud.exception;

import java.text.MessageFormat;

public class BusinessException extends Exception {

	private static final long serialVersionUID = 4005591692043363788L;

	public BusinessException(String exception, Object... args) {
		super(MessageFormat.format("Batch/Meta Error. " + exception, args));
	}
}
