/*
 * Shows a non-cancelable notice whose text has two tappable titles; each opens its page in a
 * RyWebViewDialog. The agree and cancel buttons both dismiss the notice first and then call the
 * matching callback. Which path follows is left to the caller.
 */
package com.bravaRa.view.com;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.bravaRa.view.RyWebViewDialog;

/**
 * First-open notice with links to the user agreement and the privacy policy; the user agrees or
 * leaves.
 */
public class RyAgreementGuidelineDialog extends Dialog {
    private final AgreementGuidelineCallback callback;

    public interface AgreementGuidelineCallback {
        void onAgree();

        void onCancel();
    }

    public RyAgreementGuidelineDialog(Activity activity, AgreementGuidelineCallback callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(View.inflate(getContext(), OutilTool.getIdByName("ry_agreement_guideline_dialog", "layout", getContext()), null));
        // Back and outside taps do not close it, so one of the two buttons is the only way out,
        // and exactly one callback fires.
        setCancelable(false);
        String text = "欢迎使用！请您阅读并同意《用户协议》和《隐私政策》，我们将按照协议为您提供服务。";
        SpannableStringBuilder content = new SpannableStringBuilder(text);
        // Each bracketed title is six characters, brackets included. Example: 《用户协议》 starts at
        // index 12, so the span covers 12 to 18. 《隐私政策》 starts at 19 and covers 19 to 25. Editing
        // the text keeps working only while each title keeps this bracketed six-character form.
        content.setSpan(pageSpan("用户协议", OutilString.USER_AGREEMENT), text.indexOf("《用户协议》"), text.indexOf("《用户协议》") + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        content.setSpan(pageSpan("隐私政策", OutilString.PRIVACY_POLICY), text.indexOf("《隐私政策》"), text.indexOf("《隐私政策》") + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        TextView tvContent = findViewById(OutilTool.getIdByName("tv_guideline_content", "id", getContext()));
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpans.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(content);
        findViewById(OutilTool.getIdByName("btn_guideline_agree", "id", getContext())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means any screen the callback opens is not
                // stacked under this notice.
                dismiss();
                callback.onAgree();
            }
        });
        findViewById(OutilTool.getIdByName("btn_guideline_cancel", "id", getContext())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onCancel();
            }
        });
    }

    private ClickableSpan pageSpan(final String title, final String url) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // setWebUrl runs before show, because RyWebViewDialog reads the address and title
                // in its onCreate during the first show.
                RyWebViewDialog dialog = new RyWebViewDialog(getContext());
                dialog.setWebUrl(url, title);
                dialog.show();
            }
        };
    }
}
