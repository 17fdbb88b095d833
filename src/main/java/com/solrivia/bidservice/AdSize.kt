package com.solrivia.bidservice

/** An ad's size in dp. */
data class AdSize(val width: Int, val height: Int)
