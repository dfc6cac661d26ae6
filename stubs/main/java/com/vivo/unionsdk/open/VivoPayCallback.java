/*
 * Stand-in for vivo's union SDK (billing): the result of a payment.
 */
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(String orderId, boolean success, String errCode);
}
