/*
 * Lets a QR reader screen supply the Activity it runs in.
 */
package com.selrato.corp.ui.views;

import android.app.Activity;

public interface QRReaderView {

    Activity getActivity();


}
