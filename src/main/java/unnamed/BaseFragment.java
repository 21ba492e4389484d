package unnamed;

import android.support.v4.app.Fragment;

/** The app's base fragment: the support library's Fragment. */
public class BaseFragment extends Fragment {
}
