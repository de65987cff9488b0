/*
 * Stand-in for the logon client library's profile answer (outside code no registry serves), written
 * from its caller LogonManager.validateLogon: the account's status and its licence.
 */
package com.tipdisplay.login.model;

public class ProfileData {
  private final Status status;
  private final License license;

  public ProfileData(Status status, License license) {
    this.status = status;
    this.license = license;
  }

  public Status getStatus() {
    return status;
  }

  public License getLicense() {
    return license;
  }

  /** Whether the logon passed, and what the account is allowed. */
  public static class Status {
    private final boolean valid;
    private final long userId;
    private final boolean trial;
    private final boolean pro;
    private final boolean disabled;
    private final String update;

    public Status(boolean valid, long userId, boolean trial, boolean pro, boolean disabled,
            String update) {
      this.valid = valid;
      this.userId = userId;
      this.trial = trial;
      this.pro = pro;
      this.disabled = disabled;
      this.update = update;
    }

    public boolean isValid() {
      return valid;
    }

    public long getUserId() {
      return userId;
    }

    public boolean isTrial() {
      return trial;
    }

    public boolean isPro() {
      return pro;
    }

    public boolean isDisabled() {
      return disabled;
    }

    public String getUpdate() {
      return update;
    }
  }

  /** The licence; its trial end reads as "yyyy-MM-dd HH:mm:ss". */
  public static class License {
    private final String trialEnd;

    public License(String trialEnd) {
      this.trialEnd = trialEnd;
    }

    public String getTrialEnd() {
      return trialEnd;
    }
  }
}
