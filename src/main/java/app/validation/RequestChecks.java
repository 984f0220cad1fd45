/*
 * Rejects a request unless requestCode is positive and even and randomIndex is at least 3; for
 * example 4 and 3 pass, while 5 and 3 are rejected.
 */
package app.validation;

import android.app.Activity;

public class RequestChecks {
  
  public static boolean isRejected(final Activity context, final long requestCode, final int randomIndex) {
    if (!(requestCode > 0)) {
      return true;
    } else if (!(randomIndex > 0)) {
      return true;
    } else if (!(requestCode % 2 == 0)) {
      return true;
    } else if (!(randomIndex >= 3)) {
      return true;
    }
    return false;
  }
  
}
