/*
 * Stand-in for the logon client library's status enum (outside code no registry serves), written
 * from its callers LogonManager and MainService, which keep its ordinal in a Bundle.
 */
package com.tipdisplay.login;

public enum LoginStatus {
  Success,
  NoInternetConnection,
  UnexpectedException,
  NotAuthenticated
}
