/*
 * Stand-in for an obfuscated support-library class (outside code no registry serves), written from
 * its subclass m.java: a ResourceCursorAdapter that m builds on.
 */
package android.support.v4.d;

import android.content.Context;
import android.database.Cursor;
import android.widget.ResourceCursorAdapter;

public abstract class l extends ResourceCursorAdapter {
  public l(Context context, int layout, Cursor c, int flags) {
    super(context, layout, c, flags);
  }
}
