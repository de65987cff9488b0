/*
 * Supplies the fixed DeviceInfo values for Android: the platform tag, a hash length of 32, format
 * version 5, the default locale's language, and the model, OS release and build fingerprint read
 * once from Build into static fields. getSerial and getVendor are left to subclasses.
 */
package com.mirezo.android.logon.device;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public abstract class BuildInfo implements DeviceInfo {
  private final static String model = Build.MODEL;
  private final static String osVersion = Build.VERSION.RELEASE;
  private final static String fingerprint = Build.FINGERPRINT;

  @Override
  public int getHashLength() {
    return 32;
  }

  @Override
  public String getPlatform() {
    return "ANDROID";
  }

  @Override
  public String getLanguage2(Context context) {
    Locale locale = Locale.getDefault();
    return locale.getLanguage();
  }

  @Override
  public int getFormatVersion(Context context) {
    return 5;
  }

  @Override
  public String getModel(Context context) {
    return model;
  }

  @Override
  public String getOsVersion(Context context) {
    return osVersion;
  }

  @Override
  public String getFingerprint(Context context) {
    return fingerprint;
  }
}
