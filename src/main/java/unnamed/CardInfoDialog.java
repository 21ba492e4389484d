package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Asks before a dynamic password is requested; "continue" hands over to the listener. secondPass
 * marks cards whose second password must be dynamic.
 */
public final class CardInfoDialog extends CtcDialog {
    public CardInfoDialog(Context context, boolean secondPass, final DialogListener listener) {
        super(context, secondPass
                ? "رمز دوم این کارت فقط به صورت پویا صادر می‌شود. درخواست رمز پویا ارسال شود؟"
                : "درخواست رمز پویا برای این کارت ارسال شود؟");
        addButton("ادامه", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onOtpRequested();
            }
        });
        addCloseButton("انصراف");
    }
}
