/*
 * Declares a source of app metadata, which it returns as one AppData record.
 */
package com.solrivia.bidservice

interface AppDataService {
    fun getAppData(): AppData
}
