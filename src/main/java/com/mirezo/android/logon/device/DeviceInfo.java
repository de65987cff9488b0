/*
 * Describes the device and client values that LogonManager sends with a profile request; BuildInfo
 * fills in all of them except serial and vendor.
 */
package com.mirezo.android.logon.device;

import android.content.Context;

public interface DeviceInfo {
  int getHashLength();
  String getSerial(Context context);
  String getPlatform();
  String getVendor(Context context);
  String getLanguage2(Context context);
  int getFormatVersion(Context context);
  String getModel(Context context);
  String getOsVersion(Context context);
  String getFingerprint(Context context);
}
