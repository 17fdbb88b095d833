/*
 * Declares the storage contract for SDK logs. save takes a batch and reports success or a failure
 * message, and shiftExactly takes a limit and returns either the loaded logs or an error string.
 */
package com.solrivia.credentials

interface SdkLogDatabaseService {
    sealed class SdkLogSaveResult
    object SdkLogSaveSuccess: SdkLogSaveResult()
    data class SdkLogSaveFailure(val error: String): SdkLogSaveResult()

    suspend fun save(logs: List<SdkLog>): SdkLogSaveResult

    sealed class SdkLogDataLoadResult
    data class SdkLogDataLoadSuccess(val logs: List<SdkLog>): SdkLogDataLoadResult()
    data class SdkLogDataLoadFailure(val error: String): SdkLogDataLoadResult()

    suspend fun shiftExactly(limit: Int): SdkLogDataLoadResult
}
