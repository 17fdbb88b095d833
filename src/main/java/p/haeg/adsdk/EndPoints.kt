package p.haeg.adsdk

/** Told the outcome of an endpoint's request. */
fun interface EndPointCallback<T> {
    fun onResult(status: RequestStatus, message: String, result: T?)
}

/** Told the HTTP outcome of a request. */
interface ResponseCallback<T> {
    fun onSuccess(endpoint: String, message: String, obj: T)

    fun onFailure(endpoint: String, code: Int, message: String)
}
