/*
 * Runs the given suspending block once, adding nothing else.
 */
package com.solrelin.tpcontrol.ui

suspend fun persist(block: suspend () -> Unit) = block()
