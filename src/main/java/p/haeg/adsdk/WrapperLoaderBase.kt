package p.haeg.adsdk

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Loads one remote file of the SDK: a fresh stored copy is used as it is; otherwise the file is
 * fetched, checked, stored and handed to [loadStoredData]. A failed fetch falls back to the stored
 * copy; a server that stops the SDK key (FAILURE_AND_STOP) disables loading and clears the stored
 * state.
 */
abstract class WrapperLoaderBase(private val storageKeys: WrapperStorageKeys) {
    protected var cachedEndPoint: AdEndPoint<Any>? = null

    /** Set while a load runs. */
    protected val isWrapperLoading = AtomicBoolean(false)

    /** Set once loading is stopped for this run. */
    private val isWrapperDisabled = AtomicBoolean(false)

    open fun getEndPoint(): AdEndPoint<Any>? = cachedEndPoint

    fun setEndPoint(endPoint: AdEndPoint<Any>) {
        cachedEndPoint = endPoint
    }

    /** The endpoint the file is fetched from. */
    open fun getBlockListEndPoint(): AdEndPoint<Any>? = getEndPoint()

    /** The fetched text turned into the text that is stored. */
    open fun transformRaw(rawData: String): String = rawData

    open fun getCacheDuration(): Long = 0L

    /** True while the stored copy is fresh enough to use without fetching. */
    abstract fun isCacheValid(): Boolean

    open fun isLoading(): Boolean = isWrapperLoading.get()

    open fun clearLoadingFlag() {
        isWrapperLoading.set(false)
    }

    open fun shouldPreload(): Boolean = false

    /** A failed fetch is tried once more when this is true. */
    open fun shouldRetry(): Boolean = true

    abstract fun hasData(): Boolean

    /** Takes the given text, or the stored copy when it is null or empty. */
    abstract fun loadStoredData(decodedStreamInMemoryData: String?)

    abstract fun isDataValid(decodedData: String): Boolean

    /** Runs after newly fetched data was stored and taken. */
    open fun onDataDecoded(decodedData: String) {}

    open fun onReset() {}

    /** Takes the stored copy again, e.g. after the settings it depends on changed. */
    open fun reloadWrapper() {
        onReset()
    }

    /** Stops later loads in this run. */
    open fun disable() {
        isWrapperDisabled.set(true)
        clearLoadingFlag()
    }

    /** Forgets the stored copy. */
    open fun clearStoredState() {
        LocalStorage.getInstance().deleteFile(storageKeys.wrapperPrefKey, storageKeys.existsPrefKey)
        LocalStorage.getInstance().remove(storageKeys.lastUpdatePrefKey)
    }

    /** Runs the block off the caller's thread. */
    fun execute(block: () -> Unit) {
        BackgroundRunner.run(block)
    }

    /** Loads the file; onDone runs when the load has ended, whatever its outcome. */
    fun load(onDone: () -> Unit = {}) {
        if (isWrapperDisabled.get()) {
            onDone()
            return
        }
        if (!isWrapperLoading.compareAndSet(false, true)) {
            onDone()
            return
        }
        if (isCacheValid() && LocalStorage.getInstance().getBoolean(storageKeys.existsPrefKey, false)) {
            loadStoredData(null)
            finish(onDone)
            return
        }
        fetch(if (shouldRetry()) 1 else 0, onDone)
    }

    private fun fetch(retries: Int, onDone: () -> Unit) {
        val endPoint = getBlockListEndPoint()
        if (endPoint == null) {
            finish(onDone)
            return
        }
        endPoint.listener = EndPointCallback { status, message, result ->
            when (status) {
                RequestStatus.SUCCESS -> {
                    onFetched(result?.toString().orEmpty())
                    finish(onDone)
                }
                RequestStatus.FAILURE -> if (retries > 0) {
                    fetch(retries - 1, onDone)
                } else {
                    ErrorLogger.warn("Using the stored copy: $message")
                    loadStoredData(null)
                    finish(onDone)
                }
                RequestStatus.FAILURE_AND_STOP -> {
                    disable()
                    clearStoredState()
                    finish(onDone)
                }
            }
        }
        endPoint.execute()
    }

    private fun onFetched(raw: String) {
        val data = transformRaw(raw)
        if (!isDataValid(data)) {
            ErrorLogger.warn("Fetched data is not valid; using the stored copy")
            loadStoredData(null)
            return
        }
        val storage = LocalStorage.getInstance()
        storage.writeFile(storageKeys.wrapperPrefKey, storageKeys.existsPrefKey, data)
        storage.putLong(storageKeys.lastUpdatePrefKey, System.currentTimeMillis())
        loadStoredData(data)
        onDataDecoded(data)
    }

    private fun finish(onDone: () -> Unit) {
        clearLoadingFlag()
        onDone()
    }
}
