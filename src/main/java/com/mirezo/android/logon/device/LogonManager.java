/*
 * Keeps logon and tip state in the "toolkit" shared preferences. validateLogon treats a logon as
 * fresh for 24 hours. Otherwise it builds a machine id pair through MachineId and DeviceIdProvider
 * and fetches a profile from ServiceClient using the DeviceInfo values; for a valid profile it
 * stores the user, trial, pro, disabled and update fields along with the logon time. loadTips
 * serves a cached tips.xml for 24 hours after a download; otherwise it downloads from the main
 * URL, then the fallback, caches whichever worked, and as a last resort reads any older cached
 * file. The getters read back what these methods wrote.
 */
package com.mirezo.android.logon.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.tipdisplay.login.LoginStatus;
import com.tipdisplay.login.ServiceClient;
import com.tipdisplay.login.model.KeyValue;
import com.tipdisplay.login.model.ProfileData;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class LogonManager {

  private static final String TAG = LogonManager.class.getSimpleName();

  /**
   * Returns -1 until a successful validateLogon has stored a user id.
   */
  public static long getUserId(Context context) {
    final SharedPreferences prefs = context.getSharedPreferences("toolkit", 0);
    return prefs.getLong("userIdPref", -1);
  }

  /**
   * Returns a Pair of LoginStatus and ProfileData. The profile is null on the cached path and
   * after unexpected errors, but is returned as fetched when its status is invalid. Passing
   * skipTime forces a server request.
   */
  public static Pair validateLogon(Context context, boolean trial, boolean skipTime, DeviceInfo info) {
    final SharedPreferences prefs = context.getSharedPreferences("toolkit", 0);
    final long lastLogon = prefs.getLong("lastLogonPref", 0);
    final long now = System.currentTimeMillis();
    LoginStatus value;
    ProfileData profile = null;

    // a successful logon stays valid for 24 hours
    if (!skipTime && (now - lastLogon) < 86400000L) {
      value = LoginStatus.Success;
    } else {
      try {
        final DeviceIdProvider deviceIdProvider = new DeviceIdProvider();
        // The key is the stored machine id if there is one, and the value is the freshly computed
        // id; both are sent to the service.
        final KeyValue k = MachineId.buildInfo(context, deviceIdProvider);
        profile = ServiceClient.fetchProfile(info.getVendor(context), info.getFormatVersion(context), "validate", info.getLanguage2(context), info.getSerial(context), null, null, trial, k.getKey(), k.getValue(), info.getModel(context), info.getOsVersion(context), info.getFingerprint(context), info.getHashLength(), info.getPlatform());

        if (profile == null || !profile.getStatus().isValid()) {
          value = LoginStatus.NotAuthenticated;
        } else {
          final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          // The trial end must match the pattern yyyy-MM-dd HH:mm:ss. A parse failure reaches the
          // general catch and gives UnexpectedException, with no preferences written.
          Date date = dateFormat.parse(profile.getLicense().getTrialEnd());
          SharedPreferences.Editor editor = prefs.edit();
          // Every field goes into one commit, so lastLogonPref only moves forward together with
          // the rest of the profile data.
          editor.putLong("lastLogonPref", now).putLong("userIdPref", profile.getStatus().getUserId()).putBoolean("userTrialPref", profile.getStatus().isTrial()).putLong("userTrialLeftPref", date.getTime()).putBoolean("userProPref", profile.getStatus().isPro()).putString("machineIdPref", k.getValue()).putBoolean("userDisabledPref", profile.getStatus().isDisabled()).putString("updatePref", profile.getStatus().getUpdate()).commit();
          value = LoginStatus.Success;
        }
      } catch (UnknownHostException e) {
        value = LoginStatus.NoInternetConnection;
      } catch (Exception e) {
        value = LoginStatus.UnexpectedException;
        profile = null;
      }
    }
    return new Pair(value, profile);
  }

  private static List loadCachedTips(Context context, DeviceInfo info) {
    try {
      // Gives null when tips.xml has never been written.
      final FileInputStream stream = context.openFileInput("tips.xml");
      return parseTips(context, stream, info);
    } catch (FileNotFoundException e) {
    }
    return null;
  }

  private static List parseTips(Context context, InputStream stream, DeviceInfo info) {
    List content = null;
    long userId = getUserId(context);
    try {
      // Parse and IO failures are swallowed and give null, which callers treat as no tips.
      content = ServiceClient.loadTips(stream, info.getFormatVersion(context), info.getLanguage2(context), userId);
    } catch (SAXException | IOException | ParserConfigurationException e) {
    }
    return content;
  }

  private static List fetchTips(Context context, URL url, DeviceInfo info) {
    try {
      final InputStream is = url.openStream();
      return parseTips(context, is, info);
    } catch (MalformedURLException e) {
    } catch (IOException e1) {
    }
    return null;
  }

  public static List loadTips(Context context, URL url, URL fallback, DeviceInfo info) {
    final SharedPreferences prefs = context.getSharedPreferences("toolkit", 0);
    final long lastDownload = prefs.getLong("lastTipsDlPref", 0);
    final long now = System.currentTimeMillis();
    final long delta = now - lastDownload;
    // use the cached tips for 24 hours after a download
    final boolean loadCache = delta > 0 && delta < 86400000L;

    List rows = null;
    if (loadCache) {
      rows = loadCachedTips(context, info);
      if (rows != null) {
        return rows;
      }
    }

    // Reached after the fresh window ends, or when the cached file is missing or will not parse;
    // the cache is used again only when both URLs fail.
    rows = fetchTips(context, url, info);
    if (rows != null) {
      cacheTips(context, url);
    } else {
      rows = fetchTips(context, fallback, info);
      if (rows != null) {
        cacheTips(context, fallback);
      } else {
        rows = loadCachedTips(context, info);
      }
    }
    return rows;
  }

  private static void cacheTips(Context context, URL url) {
    final SharedPreferences prefs = context.getSharedPreferences("toolkit", 0);
    try {
      // Opens the URL again and copies its raw bytes into tips.xml, which is the file
      // loadCachedTips later parses.
      final InputStream is = url.openStream();
      try {
        final FileOutputStream outputStream = context.openFileOutput("tips.xml", 0);
        try {
          byte[] buffer = new byte[1024];
          int size = 0;
          while ((size = is.read(buffer)) != -1) {
            outputStream.write(buffer, 0, size);
          }
        } finally {
          outputStream.close();
        }
      } finally {
        is.close();
      }
      final long now = System.currentTimeMillis();
      // The download time is stored only after the file is fully written and closed; on
      // IOException the timestamp stays as it was.
      prefs.edit().putLong("lastTipsDlPref", now).commit();
    } catch (IOException e) {
      // swallow
    }
  }

  public static String getMachineId(Context context) {
    final SharedPreferences prefs = context.getSharedPreferences("toolkit", 0);
    return prefs.getString("machineIdPref", null);
  }

  public static String getUpdateInfo(Context context) {
    final SharedPreferences prefs = context.getSharedPreferences("toolkit", 0);
    return prefs.getString("updatePref", null);
  }

  public static boolean isUserDisabled(Context context) {
    final SharedPreferences prefs = context.getSharedPreferences("toolkit", 0);
    return prefs.getBoolean("userDisabledPref", false);
  }

  public static long getLastLogonTime(Context context) {
    final SharedPreferences prefs = context.getSharedPreferences("toolkit", 0);
    return prefs.getLong("lastLogonPref", 0);
  }

  public static boolean isLogonDue(Context context) {
    final long lastLogon = LogonManager.getLastLogonTime(context);
    final long now = System.currentTimeMillis();
    final long delta = now - lastLogon;
    // due when the clock went back or 30 days have passed
    return delta < 0 || delta > 2592000000L;
  }
}
