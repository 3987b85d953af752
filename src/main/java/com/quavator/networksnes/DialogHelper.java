/*
 * Static helpers that build and show dialogs and answer small device queries for the pages. Every
 * dialog method shows its dialog before returning it, so callers keep the result only to dismiss
 * it later, and all the alert overloads end in one private builder. checkPermission combines the
 * two parts: it can show an alert whose closing triggers the permission request, and in a
 * BaseActivity the answer is forwarded to the shown page.
 */
package com.quavator.networksnes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class DialogHelper {

    /**
     * A null title leaves the alert without a title.
     */
    public static AlertDialog showAlert(Context context, CharSequence message, Runnable onClosed) {
        return showAlert(context, null, message, onClosed);
    }

    public static AlertDialog showAlert(Context context, String title, String message, Runnable onClosed) {
        // The cast picks the private CharSequence overload; without it, this call would resolve to
        // this same method and recurse.
        return showAlert(context, title, (CharSequence) message, onClosed);
    }

    /**
     * An alert with an OK button; onClosed, if any, runs once the alert closes in any way.
     */
    private static AlertDialog showAlert(Context context, String title, CharSequence message, final Runnable onClosed) {
        // OK has no listener of its own. It only dismisses the alert, which reaches the dismiss
        // listener, just as back does.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (onClosed != null) onClosed.run();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * OK runs onOk, Cancel or back runs onCancel; either may be null. The content view, if
     * any, is shown below the message.
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String message, View content,
                                                final Runnable onOk, final Runnable onCancel) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onOk != null) onOk.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel cancels the dialog instead of running onCancel directly, so it
                        // shares the cancel listener with back, and onCancel runs once either way.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (onCancel != null) onCancel.run();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * A spinner that the user may cancel, which runs onCancel.
     */
    public static ProgressDialog showProgress(Context context, String message, final Runnable onCancel) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        // Cancelable, so back cancels the dialog and runs onCancel; dismissing it from code does
        // not run onCancel.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onCancel != null) onCancel.run();
            }
        });
        dialog.show();
        return dialog;
    }

    public static void setTextAppearance(TextView textView, Context context, int styleResId) {
        textView.setTextAppearance(styleResId);
    }

    /**
     * This device's first non-loopback IPv4 address, or null.
     */
    public static String getLocalIpAddress(Context context) {
        try {
            // Interfaces and addresses are tried in the order the system lists them. Loopback and
            // IPv6 addresses are skipped, and the first remaining address is returned.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing gives null, as does a device with no matching address.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when the permission is granted. Else it is requested with the request code, after the
     * rationale is shown when showRationale is set, and false is returned.
     */
    public static boolean checkPermission(final Activity activity, final String permission, String rationale,
                                          final int requestCode, boolean showRationale) {
        // When the permission is granted, this returns true at once, with no dialog and no
        // request.
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) return true;

        Runnable request = new Runnable() {
            @Override
            public void run() {
                activity.requestPermissions(new String[] {permission}, requestCode);
            }
        };
        // The request runs when the rationale alert closes, however it closes, so dismissing the
        // rationale still asks for the permission.
        if (showRationale) showAlert(activity, rationale, request);
        else request.run();
        // False even though a request is pending; the answer comes later through
        // onRequestPermissionsResult with the same request code.
        return false;
    }

    /**
     * A folder of that name in the app's storage, created if needed.
     */
    public static File getStorageDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        // An existing folder is left as it is and returned.
        dir.mkdirs();
        return dir;
    }
}
