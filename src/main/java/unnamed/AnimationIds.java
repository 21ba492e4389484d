/*
 * Exposes the shake animation's resource id through a static field.
 */
package unnamed;

import ir.evlerix.rest.zytoon.R;

public final class AnimationIds {
    public static int shake = R.anim.ctc_shake;
}
