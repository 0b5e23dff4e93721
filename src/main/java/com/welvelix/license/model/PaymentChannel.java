/*
 * Payment channels, each with the lower-case string code kept in code.
 */
package com.welvelix.license.model;

public enum PaymentChannel {
    Alipay("alipay"),
    PlaySubs("play_subs"),
    PlayInapp("play_inapp"),
    WeChatPay("wechat_pay"),
    ;

    public String code;

    PaymentChannel(String paymentChannel) {
        code = paymentChannel;
    }
}
