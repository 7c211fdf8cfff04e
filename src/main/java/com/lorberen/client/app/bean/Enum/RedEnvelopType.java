/*
 * Red envelope amount modes, random or fixed, named in lowercase.
 */
package com.lorberen.client.app.bean.Enum;

public enum RedEnvelopType {
  random, fixed
}
