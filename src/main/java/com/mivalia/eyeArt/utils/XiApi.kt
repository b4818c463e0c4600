/*
 * Sends ad and purchase reports as JSON POST requests. postAd and postIap each build a map of
 * string fields and pass it, with its path, to post. post appends the path to the base URL
 * returned by Constants.serverURL, serialises the map with Gson and executes a StringRequest with
 * a null tag. The outcome goes only to EventLogger: a success is logged, and a failure logs the
 * message, else the exception's message, else the text null.
 */
package com.mivalia.eyeArt.utils

import com.google.gson.Gson
import com.mivalia.eyeArt.managers.EventLogger
import com.renmera.network.RequestListener
import com.renmera.network.StringRequest

/**
 * Reports ad impressions and purchases to the reporting API.
 */
object XiApi {

    private const val SERVER_URL = "https://api.report-host.example"

    class Receipt(val data: PurchaseData, val signature: String)

    fun postAd(type: String, network: String, group: String, placementId: String) {
        post("/xiapi/ad", mapOf("type" to type, "network" to network, "group" to group, "placementId" to placementId))
    }

    fun postIap(type: String, price: String, sku: String, receiptJson: String) {
        post("/xiapi/iap", mapOf("type" to type, "price" to price, "sku" to sku, "receipt" to receiptJson))
    }

    private fun post(path: String, body: Map<String, String>) {
        val request = StringRequest(null, Constants.serverURL(SERVER_URL) + path, object : RequestListener<String> {
            override fun onStart() {}
            override fun onProgress(receivedBytes: Long, totalBytes: Long) {}
            override fun onSuccess(response: String?) = EventLogger.xiApiRequestSucceed()
            override fun onFailure(code: Int, message: String?, e: Throwable?) =
                EventLogger.xiApiRequestFailed(message ?: e?.localizedMessage ?: "null")
            override fun onCancel() {}
        })
        request.setMethod("POST")
        request.addHeader("Content-Type", "application/json")
        request.setData(Gson().toJson(body))
        request.execute()
    }
}
