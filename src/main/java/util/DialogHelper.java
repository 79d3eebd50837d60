/*
 * Builds the app's toasts, message dialogs and option popups. Most showDialog overloads only fill
 * in nulls and defaults, then pass the call to one of three light-themed MaterialDialog builders:
 * one button, two buttons or three buttons. The button callbacks in these builders call the
 * caller's View.OnClickListener with null in place of a View. The buddy and chat-room popups work
 * differently. They inflate custom layouts into a plain Dialog with a transparent theme, and each
 * option passes the tapped view to its listener and then dismisses the popup.
 */
package util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.velvemex.hubtalk.R;

import java.util.ArrayList;

import network.model.HubTalkUser;

public class DialogHelper {
	/**
	 * Used only by the network-check dialog, which makes that dialog non-cancelable.
	 */
	private static final boolean DIALOG_CANCELABLE = false;

	public static void showToast(Context context, String msg, boolean center) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// Centers the toast when asked; otherwise the system's default placement is kept.
		if (center) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}

	public static void showDialog(Context context, String msg, final View.OnClickListener onClickListener) {
		showDialog(context, null, msg, null, onClickListener);
	}

	/**
	 * The six arguments resolve to the overload that takes two click listeners, with null for the
	 * second. The result is an OK/cancel dialog whose button labels are filled with defaults when
	 * empty.
	 */
	public static void showDialog(Context context, String msg, String okString,
				String cancelString, final View.OnClickListener onClickListener) {
		showDialog(context, msg, okString, cancelString, onClickListener, null);
	}

	/**
	 * Resolves to the seven-argument one-button builder, where the null title and OK text become
	 * the information and ok strings.
	 */
	public static void showDialog(Context context, String msg, final View.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener, boolean cancelable) {
		showDialog(context, null, msg, null, onClickListener, onCancelListener, cancelable);
	}

	/**
	 * No title and one OK button; back and outside taps are allowed to close it without calling
	 * anything.
	 */
	public static void showNotitleConfirmDialog(final Context context, String msg, final View.OnClickListener onClickListener) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
				.theme(Theme.LIGHT)
				.content(msg)
				.cancelable(true)
				.canceledOnTouchOutside(true)
				.positiveText(context.getString(R.string.ok))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						// The listener gets null instead of a View, and dismiss is called here
						// only when a listener was given.
						if(onClickListener != null) {
							onClickListener.onClick(null);
							dialog.dismiss();
						}
					}
				});
		builder.show();
	}

	/**
	 * Has no buttons at all, so only back or a tap outside can close it.
	 */
	public static void showNoButtonDialog(Context context, String msg) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
				.theme(Theme.LIGHT)
				.content(msg)
				.cancelable(true)
				.canceledOnTouchOutside(true);
		builder.show();
	}

	public static void showDialog(Context context, String title, String msg, String okString,
								  final View.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener,
								  boolean cancelable) {
		// TextUtils.isEmpty treats null and "" alike, so both get the default title.
		if(TextUtils.isEmpty(title)) {
			title = context.getString(R.string.information);
		}

		if(TextUtils.isEmpty(okString)) {
			okString = context.getString(R.string.ok);
		}

		MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
				.theme(Theme.LIGHT)
				.title(title)
				.content(msg)
				.cancelable(cancelable)
				.canceledOnTouchOutside(cancelable)
				.cancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(onCancelListener != null)
							onCancelListener.onCancel(dialog);
					}
				})
				.positiveText(okString)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						if(onClickListener != null) {
							onClickListener.onClick(null);
							dialog.dismiss();
						}
					}
				});
		builder.show();
	}

	public static void showDialog(Context context, String msg, final View.OnClickListener successClickListener,
								  final View.OnClickListener cancelClickListener) {
		// Non-cancelable by default, so back and outside taps do not close it; the user must pick
		// a button.
		showDialog(context, msg, successClickListener, cancelClickListener, null, false);
	}

	public static void showDialog(Context context, String msg, final View.OnClickListener successClickListener,
								  final View.OnClickListener cancelClickListener, DialogInterface.OnCancelListener onCancelListener, boolean cancelable) {
		// Nine arguments with a null title and null labels reach the full two-button builder,
		// which fills them from string resources.
		showDialog(context, null, msg, null, null, successClickListener, cancelClickListener, onCancelListener, cancelable);
	}

	public static void showDialog(Context context, String msg, String okString, String cancelString,
								  final View.OnClickListener successClickListener,
								  final View.OnClickListener cancelClickListener) {
		showDialog(context, null, msg, okString, cancelString, successClickListener, cancelClickListener, null, false);
	}

	public static void showDialog(Context context, String title, String msg, String okString, String cancelString,
								  final View.OnClickListener successClickListener,
								  final View.OnClickListener cancelClickListener) {
		showDialog(context, title, msg, okString, cancelString, successClickListener, cancelClickListener, null, false);
	}

	public static void showDialog(Context context, String title, String msg, String okString, String cancelString,
								  final View.OnClickListener successClickListener,
								  final View.OnClickListener cancelClickListener, boolean cancelable) {
		showDialog(context, title, msg, okString, cancelString, successClickListener, cancelClickListener, null, cancelable);
	}

	/**
	 * Full two-button builder. Unlike the one-button version, both buttons dismiss the dialog
	 * whether or not a listener was given.
	 */
	public static void showDialog(Context context, String title, String msg, String okString, String cancelString,
								  final View.OnClickListener successClickListener,
								  final View.OnClickListener cancelClickListener, final DialogInterface.OnCancelListener onCancelListener,
								  boolean cancelable) {
		if(TextUtils.isEmpty(title)) {
			title = context.getString(R.string.information);
		}

		if(TextUtils.isEmpty(okString)) {
			okString = context.getString(R.string.ok);
		}

		// Passing null for all three labels yields the information, ok and cancel strings from
		// resources.
		if(TextUtils.isEmpty(cancelString)) {
			cancelString = context.getString(R.string.cancel);
		}

		MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
				.theme(Theme.LIGHT)
				.title(title)
				.content(msg)
				.cancelable(cancelable)
				.canceledOnTouchOutside(cancelable)
				.cancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(onCancelListener != null)
							onCancelListener.onCancel(dialog);
					}
				})
				.positiveText(okString)
				.negativeText(cancelString)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						if(successClickListener != null) {
							successClickListener.onClick(null);
						}
						dialog.dismiss();
					}
				})
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						if(cancelClickListener != null) {
							cancelClickListener.onClick(null);
						}
						dialog.dismiss();
					}
				});
		builder.show();
	}

	public static void showDialog(Context context, String title, String msg, String okString, String cancelString,
								  String neutralString, final View.OnClickListener successClickListener,
								  final View.OnClickListener cancelClickListener,
								  final View.OnClickListener neutralClickListener) {
		showDialog(context, title, msg, okString, cancelString, neutralString, successClickListener, cancelClickListener,
				neutralClickListener, null, false);
	}

	/**
	 * Three-button builder. Title and labels go to MaterialDialog exactly as given, with no
	 * resource defaults. Only cancelable follows the flag; canceledOnTouchOutside is not set here.
	 */
	public static void showDialog(Context context, String title, String msg, String okString, String cancelString,
								  String neutralString, final View.OnClickListener successClickListener,
								  final View.OnClickListener cancelClickListener,
								  final View.OnClickListener neutralClickListener,
								  final DialogInterface.OnCancelListener onCancelListener,
								  boolean cancelable) {

		MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
				.theme(Theme.LIGHT)
				.title(title)
				.content(msg)
				.positiveText(okString)
				.negativeText(cancelString)
				.neutralText(neutralString)
				.cancelable(cancelable)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						if(successClickListener != null) {
							successClickListener.onClick(null);
						}
						dialog.dismiss();
					}
				})
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						if(cancelClickListener != null) {
							cancelClickListener.onClick(null);
						}
						dialog.dismiss();
					}
				})
				.onNeutral(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						if(neutralClickListener != null) {
							neutralClickListener.onClick(null);
						}
						dialog.dismiss();
					}
				})
				.cancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(onCancelListener != null)
							onCancelListener.onCancel(dialog);
					}
				});
		builder.show();
	}

	public static void showNetWorkCheckDialog(Activity activity) {
		showNetWorkCheckDialog(activity, null);
	}

	/**
	 * Goes through the one-button builder. Because DIALOG_CANCELABLE is false, back and outside
	 * taps are not allowed to close it. onClickListener may be null.
	 */
	public static void showNetWorkCheckDialog(Activity activity, View.OnClickListener onClickListener) {
		DialogHelper.showDialog(activity, activity.getString(R.string.information),
				activity.getString(R.string.network_not_connected),
				activity.getString(R.string.ok), onClickListener, null, DIALOG_CANCELABLE);
	}

	/**
	 * List picker. isInit decides whether back or an outside tap may dismiss it, and the title is
	 * set only when it is not empty.
	 */
	public static void showMaterialSelectDialog(Activity activity, String title, final ArrayList<String> items,
												boolean isInit, MaterialDialog.ListCallback listCallback,
												final DialogInterface.OnCancelListener onCancelListener) {
		MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(activity);
		mBuilder.theme(Theme.LIGHT);
		mBuilder.items(items);
		if(!TextUtils.isEmpty(title)) {
			mBuilder.title(title);
		}

		mBuilder.cancelable(isInit);
		mBuilder.itemsCallback(listCallback);
		mBuilder.alwaysCallSingleChoiceCallback();

		// Passed straight to the builder without the null-guarding wrapper the other dialogs use.
		mBuilder.cancelListener(onCancelListener);

		mBuilder.show();
	}

	/**
	 * Popup built from layout_manage_buddy that shows the user's name. Each option passes the
	 * tapped view to its listener and then dismisses the popup.
	 */
	public static void showBuddyManagePopup(Activity activity, HubTalkUser user, final View.OnClickListener startChatClickListener,
											final View.OnClickListener deleteClickListener) {
		final Dialog dialog = new Dialog(activity, R.style.Theme_TransparentBackground);
		ViewGroup root = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_manage_buddy, null);
		dialog.setContentView(root);

		TextView textView = root.findViewById(R.id.text_nickname);
		textView.setText(user.getUserName());

		LinearLayout mBtnStartChat = root.findViewById(R.id.layout_start_chat);
		mBtnStartChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(startChatClickListener != null)
					startChatClickListener.onClick(v);
				dialog.dismiss();
			}
		});

		LinearLayout mBtnDelete = root.findViewById(R.id.layout_delete);
		mBtnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(deleteClickListener != null)
					deleteClickListener.onClick(v);
				dialog.dismiss();
			}
		});

		// The delete option is offered only for users whose isOutMember() is true.
		if(user.isOutMember()) {
			mBtnDelete.setVisibility(View.VISIBLE);
		} else {
			mBtnDelete.setVisibility(View.GONE);
		}
		dialog.show();
	}

	/**
	 * Popup built from layout_chatting_manage with rename, alarm and exit options. Each option
	 * calls its listener with the tapped view and then dismisses the popup.
	 */
	public static void showChattingRoomManagePopup(Activity activity, boolean alarmOnState, boolean isMe,
												   final View.OnClickListener modifyNameClickListener,
												   final View.OnClickListener alarmSettingListener,
												   final View.OnClickListener exitClickListener) {
		final Dialog dialog = new Dialog(activity, R.style.Theme_TransparentBackground);
		ViewGroup root = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_chatting_manage, null);
		dialog.setContentView(root);

		LinearLayout btn_modify_name = root.findViewById(R.id.layout_change_name);
		// Renaming is hidden when isMe is true, but its click listener is still attached below.
		if(isMe) {
			btn_modify_name.setVisibility(View.GONE);
		} else {
			btn_modify_name.setVisibility(View.VISIBLE);
		}
		btn_modify_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(modifyNameClickListener != null)
					modifyNameClickListener.onClick(v);
				dialog.dismiss();
			}
		});

		LinearLayout btn_alarm_setting = root.findViewById(R.id.layout_alarm_setting);
		btn_alarm_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(alarmSettingListener != null)
					alarmSettingListener.onClick(v);
				dialog.dismiss();
			}
		});

		TextView text_alarm_setting = root.findViewById(R.id.textview_alarm_setting);
		ImageView imageview_alarm_setting = root.findViewById(R.id.imageview_alarm_setting);
		// The row offers the opposite of the current state: with alarmOnState true it shows
		// alarm_off with pop_alarm, otherwise alarm_on with pop_alarm2.
		if(alarmOnState) {
			text_alarm_setting.setText(activity.getString(R.string.alarm_off));
			imageview_alarm_setting.setImageResource(R.drawable.pop_alarm);
		} else {
			text_alarm_setting.setText(activity.getString(R.string.alarm_on));
			imageview_alarm_setting.setImageResource(R.drawable.pop_alarm2);
		}

		LinearLayout btn_exit = root.findViewById(R.id.layout_exit);
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(exitClickListener != null)
					exitClickListener.onClick(v);
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
