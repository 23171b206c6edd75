// Stand-in for the EasyPopup library (com.zyyoona7.popup), which no registry serves: written from this app's callers.
package com.zyyoona7.popup;

/** A popup built with the BasePopup chain: EasyPopup.create().setContentView(...)...apply(). */
public class EasyPopup extends BasePopup<EasyPopup> {
    public EasyPopup() {
    }

    public static EasyPopup create() {
        return new EasyPopup();
    }
}
