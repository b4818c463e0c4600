/*
 * A serializable holder for one purchase's fields, each starting as null, zero or false until
 * assigned.
 */
package com.mivalia.eyeArt.utils

import java.io.Serializable

class PurchaseData: Serializable {


    var orderId: String? = null

    var packageName: String? = null

    var productId: String? = null

    var purchaseTime: Long = 0
    var purchaseState = 0

    var developerPayload: String? = null
    var purchaseToken: String? = null

    var autoRenewing = false
}
