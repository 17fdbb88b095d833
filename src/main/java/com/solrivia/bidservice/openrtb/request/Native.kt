/*
 * Holds a request's native-ad object for serialization, carrying the native request as a JSON text
 * string rather than a nested object.
 */
package com.solrivia.bidservice.openrtb.request

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class Native(
    val request: String? = REQUEST,
    val ver: String? = VERSION,
    val ext: JsonObject? = null
) {
    companion object {
        const val VERSION = "1.2"
        /**
         * The embedded ver must be edited alongside VERSION, since the string does not reference
         * the constant.
         */
        private const val REQUEST =
            """{"ver":"1.2","context":2,"contextsubtype":20,"plcmttype":1,"seq":0,"assets":[{"required":1,"title":{"len":40}},{"required":1,"img":{"type":1,"w":120,"wmin":120,"h":120,"hmin":120}},{"required":1,"img":{"type":3,"w":600,"wmin":600,"h":600,"hmin":600}},{"required":1,"data":{"type":1,"len":90}},{"required":1,"data":{"type":2,"len":120}},{"required":1,"data":{"type":12,"len":30}}],"eventtrackers":[{"event":1,"methods":[1,2]}]}"""

    }
}
