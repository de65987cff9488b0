/*
 * Binds cursor columns to child views of a layout row, pairing each column name in the original
 * from array with the view id at the same position in mTo. findColumns turns the names into column
 * indexes when the adapter is built and again after every swapCursor, so mFrom follows the current
 * cursor, or is null when there is none. For each row, bindView fills every view it finds, letting
 * an optional ViewBinder go first and otherwise writing the column string as text or as an image.
 */
package android.support.v4.d;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.ResourceCursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter.CursorToStringConverter;
import android.support.v4.widget.SimpleCursorAdapter.ViewBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SimpleCursorAdapter extends ResourceCursorAdapter {
  protected int[] mFrom;
  private CursorToStringConverter mCursorToStringConverter;
  private ViewBinder mViewBinder;
  protected int[] mTo;
  String[] mOriginalFrom;
  /**
   * -1 means no string conversion column is set, so convertToString uses the superclass unless a
   * converter is installed.
   */
  private int mStringConversionColumn = -1;

  /**
   * Reuses the mFrom array when its length already matches. getColumnIndexOrThrow throws
   * IllegalArgumentException if a name is not in the cursor.
   */
  private void findColumns(String[] fromColumns) {
    Cursor cursor = mCursor;
    if (cursor != null) {
      int numCols = fromColumns.length;
      if (mFrom == null || mFrom.length != numCols) {
        mFrom = new int[numCols];
      }
      for (int i = 0; i < numCols; i++) {
        mFrom[i] = mCursor.getColumnIndexOrThrow(fromColumns[i]);
      }
    } else {
      mFrom = null;
    }
  }

  public SimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
    super(context, layout, c, flags);
    mTo = to;
    mOriginalFrom = from;
    findColumns(from);
  }

  public void setViewBinder(ViewBinder binder) {
    mViewBinder = binder;
  }

  /**
   * A numeric value such as "42" is loaded as a drawable resource id; anything parseInt rejects is
   * treated as a URI.
   */
  public void setViewImage(ImageView imageView, String value) {
    try {
      imageView.setImageResource(Integer.parseInt(value));
    } catch (NumberFormatException e) {
      imageView.setImageURI(Uri.parse(value));
    }
  }

  public void setViewText(TextView v, String text) {
    v.setText(text);
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    final ViewBinder binder = mViewBinder;
    final int count = mTo.length;
    final int[] from = mFrom;
    final int[] to = mTo;

    // Loops over the length of mTo, so from needs at least as many entries as to; ids with no
    // matching view in the row are skipped.
    for (int i = 0; i < count; i++) {
      final View v = view.findViewById(to[i]);
      if (v != null) {
        boolean bound = false;
        if (binder != null) {
          bound = binder.setViewValue(v, cursor, from[i]);
        }
        if (!bound) {
          String text = cursor.getString(from[i]);
          // A null column value becomes an empty string, so TextViews are cleared and no null
          // reaches setViewImage.
          if (text == null) {
            text = "";
          }
          if (v instanceof TextView) {
            setViewText((TextView) v, text);
          } else if (v instanceof ImageView) {
            setViewImage((ImageView) v, text);
          } else {
            throw new IllegalStateException(v.getClass().getName() + " is not a " +
                    " view that can be bounds by this SimpleCursorAdapter");
          }
        }
      }
    }
  }

  @Override
  public CharSequence convertToString(Cursor cursor) {
    // Priority: an installed converter, then the conversion column when it is 0 or more, then the
    // superclass.
    return mCursorToStringConverter != null ? mCursorToStringConverter.convertToString(cursor) :
            mStringConversionColumn > -1 ? cursor.getString(mStringConversionColumn) : super.convertToString(cursor);
  }

  @Override
  public Cursor swapCursor(Cursor c) {
    final Cursor old = super.swapCursor(c);
    // Indexes are recomputed because the new cursor may put its columns in a different order; a
    // null cursor leaves mFrom null.
    findColumns(mOriginalFrom);
    return old;
  }
}
