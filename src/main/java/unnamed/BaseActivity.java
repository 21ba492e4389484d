package unnamed;

import android.support.v7.app.AppCompatActivity;

/** The app's base screen: every activity of the app is an AppCompat activity with the theme's action bar. */
public class BaseActivity extends AppCompatActivity {
}
