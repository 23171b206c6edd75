// Stand-in for the support library's Fragment, which Glide 3 names in its overloads: the served
// support-fragment can't run here without the whole old support library, and the app itself uses
// androidx. Nothing in the app is one, so only the type is needed.
package android.support.v4.app;

public class Fragment {
}
