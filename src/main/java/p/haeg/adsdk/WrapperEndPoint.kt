/*
 * Fetches the wrapper script from the config host, at a path built from the current key. A success
 * hands the response object to the listener. A failure first reports the error under the key
 * "ge_sdk_w_exist" and then hands FAILURE, the code and the message to the listener.
 */
package p.haeg.adsdk

/** The wrapper script of the app's SDK key, on the config host. */
class WrapperEndPoint(
    params: AdParams,
    clazz: Class<Any>,
    onResult: EndPointCallback<Any>?
) : AdEndPoint<Any>(params, clazz, onResult) {

    override fun createRequest(): EndPointRequest<Any> {
        val url = configHost() + "/" + JsVersionHolder.currentKey() + "/wrapper.js"
        return EndPointRequest(HttpMethod.GET, url, object : ResponseCallback<Any> {
            override fun onSuccess(endpoint: String, message: String, obj: Any) {
                listener?.onResult(RequestStatus.SUCCESS, endpoint, obj)
            }

            override fun onFailure(endpoint: String, code: Int, message: String) {
                reportError("Wrapper", "ge_sdk_w_exist", code, message)
                // On failure there is no result object, so null is passed, and the message slot
                // carries the code and the text.
                listener?.onResult(RequestStatus.FAILURE, "\nError Code: $code, message: $message", null)
            }
        })
    }
}
