/*
 * Gson model of the steps-upload reply; Gson fills the list from the "saved" key.
 */
package net.ralnovio.viefit.apiCall

data class SyncResult(val saved:List<String>)
