/*
 * Stand-in for an obfuscated support-library interface (outside code no registry serves), written
 * from its caller m.java: binds one column of a cursor row to a view; true when it did.
 */
package android.support.v4.d;

import android.database.Cursor;
import android.view.View;

public interface o {
  boolean a(View view, Cursor cursor, int columnIndex);
}
