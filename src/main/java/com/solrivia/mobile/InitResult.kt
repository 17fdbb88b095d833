package com.solrivia.mobile

/** What [SolriviaMobile.init] gives back. */
sealed interface InitResult

object InitSuccess : InitResult
