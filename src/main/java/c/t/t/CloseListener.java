/*
 * Dismisses the DialogPlus dialog when its footer close button is clicked, and ignores clicks on
 * every other view.
 */
package c.t.t;

import android.view.View;

import com.aakashgoyalS.videodownloader18pr.R;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

class CloseListener implements OnClickListener {

	@Override
	public void onClick(DialogPlus dialog, View view) {
		switch(view.getId()){
		case R.id.footer_close_button:
			dialog.dismiss();
			break;
		}
	}

}
