package android.support.v4.d;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class m extends l {
  protected int[] a;
  private n e;
  private o f;
  protected int[] b;
  String[] c;
  private int d = -1;

  /**
   * Resolves each name in fromColumns to its index in the current cursor, reusing the array when
   * the length already matches. A missing column throws; with no cursor the indices are cleared.
   */
  private void a(String[] fromColumns) {
    Cursor cursor = mCursor;
    if (cursor != null) {
      int numCols = fromColumns.length;
      if (a == null || a.length != numCols) {
        a = new int[numCols];
      }
      for (int i = 0; i < numCols; i++) {
        a[i] = mCursor.getColumnIndexOrThrow(fromColumns[i]);
      }
    } else {
      a = null;
    }
  }

  public m(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
    super(context, layout, c, flags);
    b = to;
    this.c = from;
    a(from);
  }

  public void a(o binder) {
    this.f = binder;
  }

  /**
   * A value that parses as an int is used as a resource id; anything else is parsed as a URI.
   */
  public void a(ImageView imageView, String value) {
    try {
      imageView.setImageResource(Integer.parseInt(value));
    } catch (NumberFormatException e) {
      imageView.setImageURI(Uri.parse(value));
    }
  }

  public void a(TextView v, String text) {
    v.setText(text);
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    // Views are found by to[i] and filled from column from[i], so both arrays must have the same
    // length. A view missing from the row is skipped.
    final o binder = this.f;
    final int count = b.length;
    final int[] from = a;
    final int[] to = b;

    for (int i = 0; i < count; i++) {
      final View v = view.findViewById(to[i]);
      if (v != null) {
        boolean bound = false;
        if (binder != null) {
          bound = binder.a(v, cursor, from[i]);
        }
        if (!bound) {
          String text = cursor.getString(from[i]);
          if (text == null) {
            text = "";
          }
          if (v instanceof TextView) {
            a((TextView) v, text);
          } else if (v instanceof ImageView) {
            a((ImageView) v, text);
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
    return e != null ? e.a(cursor) :
            d > -1 ? cursor.getString(d) : super.convertToString(cursor);
  }

  @Override
  public Cursor swapCursor(Cursor c) {
    // Indices are rebuilt only after the swap, because the helper reads mCursor, and the new
    // cursor's column order may differ.
    final Cursor old = super.swapCursor(c);
    a(this.c);
    return old;
  }
}
