/*
 * Tells whether the device has NFC, whether NFC is switched on, and whether NDEF push is enabled.
 * Each check starts from getNfcAdapter, which yields null below GINGERBREAD_MR1.
 * isAndroidBeamEnabled reaches the adapter's isNdefPushEnabled by reflection and combines it with
 * isNfcEnabled.
 */
package de.rendavia.mticket.response;

import android.annotation.SuppressLint;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NfcUtils {

    private static final String TAG = NfcUtils.class.getSimpleName();

    // Since all methods in this class are static, private constructor
    // avoids instantiation
    private NfcUtils() {
    }

    @SuppressLint("NewApi")
    public static NfcAdapter getNfcAdapter(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            final NfcManager nfcManager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
            // The adapter is null when the device has no NFC, and every caller below checks for
            // that.
            return nfcManager.getDefaultAdapter();
        }
        return null;
    }

    @SuppressLint("NewApi")
    public static boolean isNfcAvailable(Context context) {
        // The SDK test comes first, so getNfcAdapter is not called on older systems.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
                && (getNfcAdapter(context) != null);
    }

    @SuppressLint("NewApi")
    public static boolean isNfcEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            final NfcAdapter nfcAdapter = getNfcAdapter(context);
            return nfcAdapter != null && nfcAdapter.isEnabled();
        }
        return false;
    }

    /**
     * Checks via reflection whether NFC is enabled and the adapter reports NDEF push as enabled.
     */
    public static boolean isAndroidBeamEnabled(Context context) {
        boolean status = false;
        try {
            NfcAdapter nfcAdapter = getNfcAdapter(context);
            if (nfcAdapter != null) {
                // Looks the class up again by the name of the runtime adapter's class.
                // getDeclaredMethod then finds the method only if that exact class declares it,
                // not if it is inherited.
                Class adapterClass = Class.forName(nfcAdapter.getClass().getName());

                Method method = adapterClass.getDeclaredMethod("isNdefPushEnabled");
                // The result is unboxed from Boolean. Any reflective failure below is logged at
                // verbose level and leaves status false.
                boolean isNdefPushEnabled = (Boolean) method.invoke(nfcAdapter);
                status = isNfcEnabled(context) && isNdefPushEnabled;

            }
        } catch (ClassNotFoundException e) {
            AppLogger.verbose(TAG, "isAndroidBeamEnabled(): " + e.getMessage());
        } catch (NoSuchMethodException e) {
            AppLogger.verbose(TAG, "isAndroidBeamEnabled(): " + e.getMessage());
        } catch (IllegalAccessException e) {
            AppLogger.verbose(TAG, "isAndroidBeamEnabled(): " + e.getMessage());
        } catch (IllegalArgumentException e) {
            AppLogger.verbose(TAG, "isAndroidBeamEnabled(): " + e.getMessage());
        } catch (InvocationTargetException e) {
            AppLogger.verbose(TAG, "isAndroidBeamEnabled(): " + e.getMessage());
        }
        return status;
    }

}
