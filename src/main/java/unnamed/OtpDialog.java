package unnamed;

import android.content.Context;
import android.view.View;

/** Confirms the dynamic-password request and sends it; the answer goes to the listener. */
public final class OtpDialog extends CtcDialog {
    public OtpDialog(final Context context, final OtpRequestInfo info, final OtpListener listener) {
        super(context, "درخواست رمز پویا برای پرداخت " + info.amount + " ریال");
        addButton("ارسال", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                TransferService.getInstance(context).requestOtp(info, listener);
            }
        });
        addCloseButton("انصراف");
    }
}
