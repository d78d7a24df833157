/*
 * Carries one message string, set in the constructor and read through getMsg.
 */
package com.pelritor.pluralisticmediation.model;

public class FirstEvent {

  private String mMsg;

  public FirstEvent(String msg) {
    mMsg = msg;
  }

  public String getMsg() {
    return mMsg;
  }

}
