/*
 * Successful outcome of a credentials load, wrapping the CredentialsResponse.
 */
package com.solrivia.credentials

data class CredentialsSuccess(val credentialsResponse: CredentialsResponse) : CredentialsResult()
