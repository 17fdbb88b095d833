/*
 * Failure outcome of a credentials load, carrying an error message.
 */
package com.solrivia.credentials

data class CredentialsFailure(val error: String) : CredentialsResult()
