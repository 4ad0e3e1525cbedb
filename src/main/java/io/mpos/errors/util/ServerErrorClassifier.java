/*
 * Sorts an error by its error type into two groups that overlap. A timeout counts both as the
 * server being unavailable and as a server failure, and every other type yields false from the
 * method it does not belong to.
 */
package io.mpos.errors.util;

import io.mpos.errors.MposError;

public class ServerErrorClassifier {

	public static boolean isServerUnavailable(MposError error) {
		boolean result = false;
		switch (error.getErrorType()) {
		case SERVER_TIMEOUT:
			result = true;
			break;
		case SERVER_UNAVAILABLE:
			result = true;
			break;
		default:
			break;
		}
		return result;
	}

	public static boolean isServerFailure(MposError error) {
		boolean result = false;
		switch (error.getErrorType()) {
		case SERVER_TIMEOUT:
			result = true;
			break;
		case SERVER_INVALID_RESPONSE:
			result = true;
			break;
		case SERVER_ERROR:
			result = true;
			break;
		default:
			break;
		}
		return result;
	}

}
