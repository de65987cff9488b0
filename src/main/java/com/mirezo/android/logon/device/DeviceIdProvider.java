/*
 * Produces one identifier string per device, with getId trying sources in a fixed order: the
 * telephony device id, Build.SERIAL read through reflection, the Serial line of /proc/cpuinfo, the
 * Wi-Fi MAC, the secure Android id, and last an install id kept in the "toolkit" preferences. Each
 * reader returns null when its source is missing, rejected or throws, which sends getId on to the
 * next source. The install id is created on first use and stored, so later calls get the same
 * value.
 */
package com.mirezo.android.logon.device;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.UUID;

public class DeviceIdProvider implements IdProvider {
  public static String readSerialField() {
    String result = null;
    // Any reflection failure is swallowed and leaves result null.
    try {
      final Class<?> c = Class.forName("android.os.Build");
      if (c != null) {
        Object oObj = c.newInstance();

        if (c != null) {
          Field field = c.getField("SERIAL");
          if (field != null) {
            result = (String) field.get(oObj);

            // accept only serials of at least 4 characters
            if (result == null || result.length() < 4) result = null;
          }
        }
      }
    } catch (Exception e) {
    }

    return result;
  }

  /*
  Accepts only serials of at least 5 characters that are not
  made of one repeated character.
   */
  private static boolean isValidSerial(String hardwareId) {
    // Only the first character is held in prev, so the check asks whether any character differs
    // from it. Example: "AAAAA" returns false and "AAAAB" returns true at the last index; anything
    // shorter than five characters is rejected.
    if (hardwareId.length() >= 5) {
      char prev = hardwareId.charAt(0);
      for (int i = 1; i < hardwareId.length(); i++) {
        char cur = hardwareId.charAt(i);
        if (prev != cur) {
          return true;
        }
      }
      return false;
    } else {
      return false;
    }
  }

  public static String readCpuSerial() {
    String result = null;

    // CPU serial
    try {
      final BufferedReader cpuReader = new BufferedReader(new FileReader("/proc/cpuinfo"));
      String str = cpuReader.readLine();
      while (str != null) {
        // Only the first line starting with "Serial" is examined; the loop stops there whether or
        // not its value is usable.
        if (str.startsWith("Serial")) {
          int i = str.indexOf(':');

          if (i > 0) {
            i++;
            // Keeps everything after the colon, including any leading spaces, and that text is
            // what isValidSerial checks.
            result = str.substring(i);

            if (!isValidSerial(result)) {
              // set NULL - not usable
              result = null;
            }
          }
          break;
        }

        str = cpuReader.readLine();
      }

      cpuReader.close();
    } catch (Exception ex) {
      // A missing or unreadable /proc/cpuinfo gives null instead of an exception.
      result = null;
    }


    return result;
  }

  public static String readImei(Context context) {
    String result = null;
    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (manager != null) {
      result = manager.getDeviceId();
    }
    return result;
  }

  public static String readWifiMac(Context context) {
    String result = null;
    WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    if (manager != null) {
      WifiInfo info = manager.getConnectionInfo();
      if (info != null) {
        result = info.getMacAddress();
      }
    }
    return result;
  }

  public static String readAndroidId(Context context) {
    String result = null;
    ContentResolver resolver = context.getContentResolver();
    if (resolver != null) {
      result = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
      // This particular value is dropped and counts as unavailable, so getId moves on.
      if (result.equalsIgnoreCase("9774d56d682e549c")) {
        result = null;
      }
    }
    return result;
  }

  public static String readInstallId(Context context) {
    // Mode 0 is MODE_PRIVATE. The id joins a random UUID with the manufacturer and model, for
    // example "<uuid>-Maker-Model", and is committed so later calls return the same string.
    SharedPreferences sharedPrefs = context.getSharedPreferences("toolkit", 0);
    String id = sharedPrefs.getString("installIdPref", null);
    if (id == null) {
      UUID uuid = UUID.randomUUID();
      id = uuid.toString();
      if (Build.MANUFACTURER != null) id += "-" + Build.MANUFACTURER;
      if (Build.MODEL != null) id += "-" + Build.MODEL;
      SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.putString("installIdPref", id);
      editor.commit();
    }

    return id;
  }

  @Override
  public String getId(Context context) {
    // Sources are tried in order and the first non-null one wins.
    String result = null;
    result = readImei(context);
    if (result == null) {
      result = readSerialField();
      if (result == null) {
        result = readCpuSerial();
        if (result == null) {
          result = readWifiMac(context);
          if (result == null) {
            result = readAndroidId(context);
            if (result == null) {
              result = readInstallId(context);
            }
          }
        }
      }
    }
    return result;
  }
}
