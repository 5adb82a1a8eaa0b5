/*
 * Builds and shows one of the game's dialogs from a layout, hiding the buttons a kind doesn't use
 * and wiring the rest by the type string. The helpDlg, rateDlg and updatesDlg kinds ask yes or no.
 * Any other type shows only the ok button, which moves on to the next place for correctDlg and
 * otherwise just closes. The helpDlg and correctDlg actions cast the activity to GameActivity and
 * use its fields and DAO, so those kinds need a GameActivity.
 */
package com.garvazo.guesstheplace;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * The game's dialogs. The layout gives the look, the type what its buttons do, title is the text
 * shown, and data is what a type needs: the place id, the market link or the updates JSON.
 */
public class CustomDialog {
	private Activity activity;

	public CustomDialog(Activity activity) {
		this.activity = activity;
	}

	public void showDialog(int layout, final String type, String title, final String data) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		((TextView) dialog.findViewById(R.id.dialogText)).setText(title);

		Button yes = (Button) dialog.findViewById(R.id.yesBtn);
		Button no = (Button) dialog.findViewById(R.id.noBtn);
		Button ok = (Button) dialog.findViewById(R.id.okBtn);
		View.OnClickListener close = new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		};

		// The layout needs all three buttons, since either branch changes yes, no and ok.
		if (type.equals("helpDlg") || type.equals("rateDlg") || type.equals("updatesDlg")) {
			ok.setVisibility(View.GONE);
			no.setOnClickListener(close);
			if (type.equals("rateDlg")) {
				yes.setText(R.string.rateBtn);
				no.setText(R.string.laterBtn);
			}
			yes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					if (type.equals("helpDlg")) {
						GameActivity game = (GameActivity) activity;
						// The solution help costs 10 coins and every other help 5: in
						// GameActivityTest two 5-coin helps and then the solution take 25 to 20,
						// 15 and 5.
						int price = game.globalViewId == R.id.solution ? 10 : 5;
						game.db.addUsedCoins(String.valueOf(price));
						game.coinsValue.setText(String.valueOf(game.getCoinsNumber()));
						game.executeHelp(game.globalViewId);
					} else if (type.equals("rateDlg")) {
						// Storing 100 in usingNum keeps the rating prompt from showing on later
						// opens, as GameActivityTest checks.
						activity.getSharedPreferences("MyPref", Activity.MODE_PRIVATE).edit().putInt("usingNum", 100).commit();
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data)));
					} else {
						// For updatesDlg, data is the places JSON, which the service reads from
						// the json extra to import.
						Intent in = new Intent(activity, GetUpdatesService.class);
						in.putExtra("json", data);
						activity.startService(in);
					}
				}
			});
		} else {
			yes.setVisibility(View.GONE);
			no.setVisibility(View.GONE);
			if (type.equals("correctDlg")) {
				ok.setText(R.string.nextBtn);
				// Next opens the next place not yet completed, or the start screen when none is left.
				ok.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						// data is the current place id, and 0 means no uncompleted place is left,
						// as when 3 is solved with 1, 2, 4 and 5 already done.
						int next = ((GameActivity) activity).db.getNextPlace(data);
						Intent in;
						if (next == 0) {
							in = new Intent(activity, MainActivity.class);
							// CLEAR_TOP returns to an existing start screen, dropping the
							// activities above it, instead of stacking a new one.
							in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						} else {
							in = new Intent(activity, GameActivity.class);
							in.putExtra("PlaceId", String.valueOf(next));
						}
						// The solved place's screen is finished before the next one starts, so it
						// leaves the back stack.
						activity.finish();
						activity.startActivity(in);
					}
				});
			} else {
				ok.setOnClickListener(close);
			}
		}
		dialog.show();
	}
}
