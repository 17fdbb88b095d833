package com.solrivia.ktx

/**
 * Points a server URL that the SDK names at another server, e.g. a stand-in on this machine: the
 * setting `solrivia.server.<host>` for one host, else `solrivia.server` for all, replaces the
 * scheme and host (`http://127.0.0.1:8080`). Unset, the URL stays as written.
 */
fun String.withServerSetting(): String {
    val host = substringAfter("://").substringBefore('/').substringBefore('?')
    val server = System.getProperty("solrivia.server.$host") ?: System.getProperty("solrivia.server") ?: return this
    return server.trimEnd('/') + substringAfter("://").removePrefix(host)
}
