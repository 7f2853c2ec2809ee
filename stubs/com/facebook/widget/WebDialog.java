// Stand-in for the Facebook SDK's WebDialog (the Facebook web page is not rebuilt): a plain Dialog
// that keeps its action and parameters. complete() answers it as the page would, with the values
// or an error; a cancel reports FacebookOperationCanceledException.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class Builder {
        private final Context context;
        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public Builder(Context context, Session session, String action, Bundle parameters) {
            this.context = context;
            this.action = action;
            this.parameters = parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, action, parameters, listener);
        }
    }

    public final String action;
    public final Bundle parameters;
    private final OnCompleteListener listener;

    WebDialog(Context context, String action, Bundle parameters, OnCompleteListener listener) {
        super(context);
        this.action = action;
        this.parameters = parameters;
        this.listener = listener;
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Assumes a listener was set, where the SDK's WebDialog skips the call when there
                // is none.
                WebDialog.this.listener.onComplete(null, new FacebookOperationCanceledException("User canceled the dialog"));
            }
        });
    }

    public void complete(Bundle values, FacebookException error) {
        dismiss();
        listener.onComplete(values, error);
    }
}
