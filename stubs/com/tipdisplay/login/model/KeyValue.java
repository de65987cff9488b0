/*
 * Stand-in for the logon client library's key/value pair (outside code no registry serves), written
 * from its callers MachineId and LogonManager.
 */
package com.tipdisplay.login.model;

public class KeyValue {
  private String key;
  private String value;

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
