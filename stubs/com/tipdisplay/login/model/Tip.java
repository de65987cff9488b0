/*
 * Stand-in for the logon client library's tip of the day (outside code no registry serves), written
 * from its callers TipsLoadTask and TipLoadTask, filled by ServiceClient.loadTips.
 */
package com.tipdisplay.login.model;

public class Tip {
  private String text;
  private String url;

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
