/*
 * Sealed result of a web call, extended by WebServiceSuccess and WebServiceFailure.
 */
package com.solrivia.credentials

sealed class WebServiceResult<ResponseType>
