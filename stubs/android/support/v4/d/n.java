/*
 * Stand-in for an obfuscated support-library interface (outside code no registry serves), written
 * from its caller m.java: turns a cursor row into the text that convertToString returns.
 */
package android.support.v4.d;

import android.database.Cursor;

public interface n {
  CharSequence a(Cursor cursor);
}
