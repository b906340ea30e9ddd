// Stand-in for the China Mobile game SDK's billing and sign-in API (cn.cmgame.billing.api.GameInterface):
// only the members the game calls. Sign-in answers with the account named by the system property
// "cmgame.account"; billing always answers failure unless a test has called allowNextPayment(); more games
// shows a dialog.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class GameInterface {
	private static volatile boolean nextPaymentAllowed = false;

	public static void initializeApp(Activity activity) {}

	public static boolean isMusicEnabled() { return true; }

	/** Answers on the main thread: 1 and the account of "cmgame.account", or 0 when it is not set. */
	public static void setLoginListener(Context context, final ILoginCallback callback) {
		final String account = System.getProperty("cmgame.account");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (account != null && account.length() > 0) callback.onResult(1, account, null);
				else callback.onResult(0, null, "not logged in");
			}
		});
	}

	public static void setExtraArguments(String[] args) {}

	/** Answers on the main thread: 2 (failed), or 1 (paid) once after allowNextPayment(). */
	public static void doBilling(Context context, boolean flag, int mode, final String billingIndex, String cpParam, final IPayCallback callback) {
		final int code = nextPaymentAllowed ? 1 : 2;
		nextPaymentAllowed = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() { callback.onResult(code, billingIndex, null); }
		});
	}

	/** Tests only: makes the next doBilling answer success. Nothing in the app or the start calls it. */
	public static void allowNextPayment() { nextPaymentAllowed = true; }

	/** The SDK's more-games page in its plainest form: a dialog that names it, closed by its button. */
	public static void viewMoreGames(Context context) {
		new AlertDialog.Builder(context).setTitle("更多游戏").setPositiveButton("确定", null).show();
	}

	public static void exit(Context context, final GameExitCallback callback) {
		new AlertDialog.Builder(context).setMessage("确定退出游戏？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) { callback.onConfirmExit(); }
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) { callback.onCancelExit(); }
				}).show();
	}

	public interface ILoginCallback {
		void onResult(int resultCode, String userId, Object obj);
	}
	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}
	public interface GameExitCallback {
		void onConfirmExit();
		void onCancelExit();
	}
}
