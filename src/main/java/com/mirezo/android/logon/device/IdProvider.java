/*
 * Supplies one device identifier string, which MachineId hashes into a machine id.
 */
package com.mirezo.android.logon.device;

import android.content.Context;

public interface IdProvider {
  String getId(Context context);
}
