// Stand-in for the AndroidPicker library (cn.qqtheme.framework), which no registry serves: written from this app's callers.
package cn.qqtheme.framework.entity;

/** A province read by Gson from the app's cities.json; the app uses it only as a list element type. */
public class Province {
}
