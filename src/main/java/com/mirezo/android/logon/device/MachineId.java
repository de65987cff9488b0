/*
 * Derives a machine id from the device id string. Its MD5 hex goes into two labelled parts,
 * "1.1:<md5>-2.1:<md5>", and a six-character checksum is appended. buildInfo pairs this fresh id,
 * as the value, with the id stored under machineIdPref, as the key, or uses the fresh id for both
 * when nothing is stored.
 */
package com.mirezo.android.logon.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.tipdisplay.login.model.KeyValue;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lombok.Lombok;

public class MachineId {
  public static KeyValue buildInfo(Context context, IdProvider provider) throws NoSuchAlgorithmException {
    final KeyValue result = new KeyValue();
    final SharedPreferences prefs = context.getSharedPreferences("toolkit", 0);

    final String deviceId = provider.getId(context);
    final String machineId = buildMachineId(deviceId);

    result.setValue(machineId);

    final String prefVal = prefs.getString("machineIdPref", null);
    if (prefVal != null) {
      result.setKey(prefVal);
    } else {
      result.setKey(machineId);
    }

    return result;
  }

  public static String checksum(String machineId) {
    try {
      // Splitting on "-" must give exactly two parts, which is why the checksum is computed before
      // the trailing checksum part is added; an id that already carries its checksum would fail
      // here.
      final String[] def = machineId.split("-");
      if (def.length != 2) {
        throw new Exception("Machine Id should consist of 2 parts");
      }
      final StringBuilder seed = new StringBuilder();
      for (int i = 0; i < def.length; i++) {
        String[] str = def[i].split(":");
        if (str[1].length() != 32) {
          throw new Exception("Wrong md5 size");
        }
        seed.append(str[0]);
        seed.append(":");
        // The seed takes the first half of the first hash and the second half of the second,
        // giving "1.1:" + chars 0-15 + "2.1:" + chars 16-31.
        int left = i == 0 ? 0 : 16;
        int right = i == 0 ? 16 : 32;
        seed.append(str[1].substring(left, right));
      }

      final String hex = md5Hex(seed.toString());

      return hex.substring(0, 6);
    } catch (Throwable throwable) {
      // Checked exceptions, including the length checks above, are rethrown unchanged without
      // being declared.
      throw Lombok.sneakyThrow(throwable);
    }
  }

  public static String md5Hex(String seedId) throws NoSuchAlgorithmException {
    // getBytes uses the platform default charset.
    final byte[] bytesOfMessage = seedId.getBytes();

    final MessageDigest md = MessageDigest.getInstance("MD5");
    md.reset();
    md.update(bytesOfMessage);
    byte[] digest = md.digest();
    BigInteger bigInt = new BigInteger(1, digest);

    // The width is twice the digest length, 32 for MD5, so leading zero bytes still show as zeros.
    return String.format("%0" + (digest.length << 1) + "x", bigInt);
  }

  private static String buildMachineId(String deviceId) throws NoSuchAlgorithmException {
    final String dev1 = md5Hex(deviceId);
    final String machineId = String.format("1.1:%s-2.1:%s", dev1, dev1);
    return String.format("%s-%s", machineId, checksum(machineId));
  }
}
