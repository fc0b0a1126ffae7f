/*
 * Connects a WebviewCustom's WebView to its activity. Page file requests open the system picker
 * for images, and JavaScript alert and confirm calls become app-themed dialogs. Load progress
 * drives the progress bar and reveals the WebView once loading is under way. Every handler reads
 * the activity, the listener, the views and the modal flag from the WebviewCustom given at
 * construction.
 */
package com.telnofen.plus.Webview.Custom;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.telnofen.plus.R;
import com.telnofen.plus.Webview.WebviewCustom;
import com.telnofen.plus.activity.WebviewActivity;

/**
 * 파일 선택, 자바스크립트 대화상자, 로딩 진행률 처리 (WebviewCustom 용)
 */
public class CustomWebChormeClient extends WebChromeClient {
    private WebviewCustom oWebviewCustom;

    public CustomWebChormeClient(WebviewCustom oWebviewCustom) {
        this.oWebviewCustom = oWebviewCustom;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The page's callback is kept on the listener before the picker opens; the page gets its
        // files only when that callback is later invoked with the picker's result.
        oWebviewCustom.cWebViewCustomListener.setFilePathCallbackLollipop(filePathCallback);

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Only images are offered, whatever types the page's FileChooserParams ask for.
        i.setType("image/*");
        oWebviewCustom.act.startActivityForResult(Intent.createChooser(i, "File Chooser"), WebviewActivity.FILECHOOSER_LOLLIPOP_REQ_CODE);

        // True tells the WebView the request is being handled and the stored callback will answer
        // it.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // The dialog is not cancelable, so OK is the only way out and it always confirms; a
        // JsResult left unanswered keeps the page's alert call waiting.
        new AlertDialog.Builder(oWebviewCustom.act, R.style.MyDialogTheme)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setCancelable(false)
                .create()
                .show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // Same non-cancelable dialog as the alert, but Cancel answers the page's confirm with
        // false through result.cancel().
        new AlertDialog.Builder(oWebviewCustom.act, R.style.MyDialogTheme)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                .setCancelable(false)
                .create()
                .show();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (oWebviewCustom.progressBar != null) oWebviewCustom.progressBar.setProgress(newProgress);
        // WebviewCustom.init 에서 숨긴 웹뷰를 로딩이 어느 정도 되면 보여준다
        if (newProgress > 30) {
            // This check makes the reveal happen once: at 31 the hidden WebView is shown, later
            // updates find it visible and skip, and so the modal spinner is hidden only on that
            // first reveal.
            if (oWebviewCustom.oWebview.getVisibility() != View.VISIBLE) {
                oWebviewCustom.oWebview.setVisibility(View.VISIBLE);
                if (oWebviewCustom.is_modal && oWebviewCustom.progressBar2 != null)
                    oWebviewCustom.progressBar2.setVisibility(View.GONE);
            }
        }
    }
}
