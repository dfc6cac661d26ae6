/*
 * Stand-in for vivo's union SDK (billing): the order that VivoUnionSDK.pay is handed.
 */
package com.vivo.unionsdk.open;

public class VivoPayInfo {
    private final String productName;
    private final String productDesc;
    private final String productPrice;
    private final String vivoSignature;
    private final String appId;
    final String transNo;
    private final String uid;

    public VivoPayInfo(String productName, String productDesc, String productPrice, String vivoSignature,
                       String appId, String transNo, String uid) {
        this.productName = productName;
        this.productDesc = productDesc;
        this.productPrice = productPrice;
        this.vivoSignature = vivoSignature;
        this.appId = appId;
        this.transNo = transNo;
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "VivoPayInfo{" + productName + ", " + productDesc + ", " + productPrice + ", " + vivoSignature
                + ", " + appId + ", " + transNo + ", " + uid + "}";
    }
}
