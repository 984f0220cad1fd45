package c.t.t;

import android.view.View;

import com.aakashgoyalS.videodownloader18pr.R;
import com.c.a.a;
import com.c.a.j;

/**
 * Closes the dialog when its footer close button is tapped. Other views are ignored.
 */
class CloseListener implements j {

	@Override
	public void a(a dialog, View view) {
		switch(view.getId()){
		case R.id.footer_close_button:
			dialog.c();
			break;
		}
	}

}
