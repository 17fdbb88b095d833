/*
 * Measures session length from resume and pause calls, and sends a session log through LogService
 * once a pause lasts over 30 seconds. Both timestamps use -1 to mean unset, and a short pause
 * moves the start forward so that paused time is not counted.
 */
package com.solrivia.credentials

import java.util.Date

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SessionLoggerService @Inject constructor(
    private val logService: LogService,
) {
    private var resumeTime = -1L
    private var pauseTime = -1L

    /**
     * The check must run before pauseTime is cleared, because it reads pauseTime to measure the
     * gap.
     */
    fun resumeSession() {
        checkNeedLogSessionTime()
        pauseTime = -1
    }

    fun pauseSession() {
        pauseTime = Date().time
    }

    private fun getSessionTimeSec(): Long = when {
        resumeTime == -1L -> 0
        pauseTime == -1L -> (Date().time - resumeTime) / 1000
        else -> (pauseTime - resumeTime) / 1000
    }

    private fun checkNeedLogSessionTime() {
        val currentTime = Date().time
        val isResumeTimeExist = resumeTime != -1L
        val isPauseTimeExist = pauseTime != -1L
        val pauseDIffMillis = if (isPauseTimeExist) currentTime - pauseTime else 0

        when {
            // if no resume time yet
            !isResumeTimeExist -> {
                resumeTime = Date().time
            }

            // short pause: the session goes on, shifted by the pause duration
            isResumeTimeExist && isPauseTimeExist && pauseDIffMillis <= 1000*30 -> {
                resumeTime += pauseDIffMillis
            }

            // long pause: log the finished session and start a new one
            isResumeTimeExist && isPauseTimeExist && pauseDIffMillis > 1000*30 -> {
                // For example, resume at 0 ms, pause at 120000 and resume at 200000 gives an 80000
                // ms gap. That is over 30000, so 120 seconds is logged and the new session starts
                // at 200000.
                logService.send(SdkLog.sessionLog(getSessionTimeSec()))
                resumeTime = Date().time
            }

            else -> {}
        }
    }
}
