/*
 * A yes-or-no test on a long id.
 */
package com.dratelor.android.ui.utils;

public interface IdPredicate
{
	boolean test(long id);
}
