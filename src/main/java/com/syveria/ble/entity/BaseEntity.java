/*
 * Empty Serializable root; PushInfoEntity and LeDeviceEntity inherit Serializable from it.
 */
package com.syveria.ble.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable{

}
