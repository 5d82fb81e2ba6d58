package apps.free.jokes.in.marketing.common;

import android.app.Activity;

/**
 * The Activity that FacebookActivity, FacebookLike and ParentActivity extend.
 */
public class CommonActivity extends Activity {
}
