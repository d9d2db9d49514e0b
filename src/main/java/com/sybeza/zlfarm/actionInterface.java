/*
 * Single-method callback that receives one string result.
 */
package com.sybeza.zlfarm;

public interface actionInterface {
  void action(String data);
}
