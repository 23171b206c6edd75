// Stand-in for the support library's FragmentActivity, which Glide 3 names in its overloads and
// instanceof checks: the served support-fragment can't run here without the whole old support
// library, and the app's activities are androidx ones. Only the type is needed.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
