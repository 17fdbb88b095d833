/*
 * Exposes a single entry point that starts the SDK, loads credentials and sends events. init runs
 * on the main thread. It starts the ping scheduler and loads credentials, then calls
 * PrebidMobile.initializeSdk. That call's callback stores the credentials response and completes
 * initDeferred, which awaitInit waits on. onDestroy cancels the shared scope and the deferred,
 * then runs cleanup.
 */
package com.solrivia.mobile

import android.content.Context
import com.solrivia.credentials.CredentialsResponse
import com.solrivia.di.CleanupManager
import com.solrivia.mobile.credentialsHolder.CredentialsHolder
import com.solrivia.mobile.eventService.eventService.EventService
import com.solrivia.mobile.legacy.PrebidMobile
import com.solrivia.mobile.pingScheduler.PingScheduler
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object SolriviaMobile {

    /**
     * SupervisorJob keeps one failing launched coroutine from cancelling the others or the scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Stays null until init first runs. Each init that finds no stored credentials replaces it,
     * and only the initializeSdk callback completes it.
     */
    internal var initDeferred: CompletableDeferred<Unit>? = null

    val VERSION: String
        get() {
            return "0.2.3"
        }

    /**
     * Also true after a credentials failure, since an empty default response is stored then.
     */
    val isInitialized: Boolean
        get() = with(CredentialsHolder.credentialsResponse) {
            this != null
        }

    /**
     * Each access looks the component up again, so these are null while it is missing and every
     * use must allow for that.
     */
    private val eventService: EventService? get() = Initialization.solriviaMobileComponent?.eventService()
    private val cleanupManager: CleanupManager? get() = Initialization.solriviaMobileComponent?.cleanupManager()
    private val pingScheduler: PingScheduler? get() = Initialization.solriviaMobileComponent?.pingScheduler()

    /**
     * Runs the suspending init in the shared scope and hands its result to the callback on the
     * main thread.
     */
    fun init(context: Context, initParams: InitParams, callback: (InitResult) -> Unit) {
        scope.launch {
            callback(init(context, initParams))
        }
    }

    suspend fun init(context: Context, initParams: InitParams = InitParams()): InitResult {
        return withContext(Dispatchers.Main) {
            // A repeat call after credentials are stored returns at once and leaves initDeferred
            // as it is.
            if (isInitialized) return@withContext InitSuccess
            initDeferred = CompletableDeferred()

            val applicationContext = context.applicationContext

            val initialization = Initialization(applicationContext, initParams.sdkPlugin)

            // Each IP the scheduler reports is written into the credentials holder.
            pingScheduler?.start { ip ->
                CredentialsHolder.updateIp(ip)
            }
            val credentialsStatus = initialization.loadCredentials()

            // Both branches return InitSuccess right after calling initializeSdk, without waiting
            // for its callback.
            when (credentialsStatus) {
                is Initialization.CredentialsFailure -> {
                    // Without credentials the SDK still starts, using empty defaults
                    PrebidMobile.initializeSdk(context.applicationContext) {
                        CredentialsHolder.credentialsResponse = CredentialsResponse()
                        initDeferred?.complete(Unit)
                    }
                    InitSuccess
                }

                is Initialization.CredentialsSuccess -> {
                    PrebidMobile.initializeSdk(context.applicationContext) {
                        CredentialsHolder.credentialsResponse = credentialsStatus.credentialsResponse
                        initDeferred?.complete(Unit)
                    }
                    InitSuccess
                }
            }
        }
    }

    fun sendEvent(eventName: String, params: Map<String, Any>? = null) {
        scope.launch {
            // Every value is turned into a string with toString. A null map stays null.
            eventService?.sendEvent(eventName, params?.mapValues { it.value.toString() })
        }
    }

    suspend fun awaitInit() {
        // Returns at once if init never ran. It throws CancellationException if onDestroy
        // cancelled the deferred first.
        initDeferred?.await()
    }

    fun onDestroy() {
        // Coroutines launched later by init or sendEvent on this cancelled scope do not run their
        // bodies.
        scope.cancel()
        initDeferred?.cancel()
        cleanupManager?.cleanup()
    }
}
