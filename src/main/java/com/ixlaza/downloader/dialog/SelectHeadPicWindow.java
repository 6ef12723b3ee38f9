/*
 * An empty PopupWindow subclass that inherits all behavior unchanged.
 */
package com.ixlaza.downloader.dialog;

import android.widget.PopupWindow;

public class SelectHeadPicWindow extends PopupWindow {
}
