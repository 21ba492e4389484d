/*
 * Shows the help text as a dialog message with one button that only dismisses it.
 */
package unnamed;

import android.content.Context;

/** How to fill the payment page. */
public final class HelpDialog extends CtcDialog {
    public HelpDialog(Context context) {
        super(context, "رمز دوم، CVV2 و تاریخ انقضای کارت را با صفحه کلید زیر آن وارد کنید. "
                + "برای دریافت رمز پویا روی «رمز پویا» بزنید؛ رمز به شماره همراه ثبت شده در بانک پیامک می‌شود.");
        addCloseButton("بستن");
    }
}
