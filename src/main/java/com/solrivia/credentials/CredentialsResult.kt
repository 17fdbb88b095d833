/*
 * Sealed base type for credential load outcomes, such as success or failure.
 */
package com.solrivia.credentials

sealed class CredentialsResult
