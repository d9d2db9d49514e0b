/*
 * The parameters of the last WeChat payment request, as MainActivity.WechatPay sent them.
 */
package com.sybeza.zlfarm.wxapi;

/**
 * The fields are public and not final, so any code holding an instance can change them after
 * construction.
 */
public class PayReqParam {
  public String appId;
  public String partnerId;
  public String prepayId;
  public String nonceStr;
  public String timeStamp;
  public String packageValue;
  public String sign;

  /**
   * Each argument goes into the field of the same name, unchecked, so nulls and empty strings pass
   * through as given.
   */
  public PayReqParam(String appId, String partnerId, String prepayId, String nonceStr,
                     String timeStamp, String packageValue, String sign) {
    this.appId = appId;
    this.partnerId = partnerId;
    this.prepayId = prepayId;
    this.nonceStr = nonceStr;
    this.timeStamp = timeStamp;
    this.packageValue = packageValue;
    this.sign = sign;
  }
}
