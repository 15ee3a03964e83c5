/*
 * An AlertDialog showing a progress wheel and a text label from its own layout. Touches outside it
 * do not close it. The label is looked up only in onCreate, so setProgressLabelText works only
 * after the dialog has been shown.
 */
package com.galdarix.staff.client.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import org.talleren.baselibrary.R;

public class MaterialProgressDialog extends AlertDialog {

    private ProgressWheel progresswheel;

    private TextView loadinglabel;

    public MaterialProgressDialog(Context context) {

        super(context);

        setCanceledOnTouchOutside(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_progress_face);

        loadinglabel = (TextView) findViewById(R.id.loading_label);

        progresswheel = (ProgressWheel) findViewById(R.id.progress_wheel);

    }

    public void setProgressLabelText(String text) {

        // loadinglabel is still null before onCreate runs, so calling this earlier throws.
        loadinglabel.setText(text);
    }

    public void stop() {
        // cancel triggers any cancel listener, and dismiss then makes sure the dialog is removed.
        cancel();
        dismiss();
    }

}
