/*
 * Holds screen width, height, bar size, density and dpi in one lazily created instance. setValue
 * with arguments saves them in the app's "FieldConfig" values, and setValue without arguments
 * reads them back.
 */
package com.selrivio.global;

import com.ixlaza.downloader.IxlazaAPP;

public class Si {
	private static Si si;
	public int sWidth = 0;
	public int sHeight = 0;
	public int sBar = 0;
	public float sDensity = 0;
	public float sDpi = 0;

	private Si() {

	}

	public static Si si() {
		if (si == null) {
			si = new Si();
		} else {
			// Only calls after creation reload. The first call returns all zeros, and later calls
			// reread the stored values while width or height is under 200.
			if (si.sWidth < 200 || si.sHeight < 200) {
				si.setValue();
			}
		}
		return si;
	}

	public void setValue(int sWidth, int sHeight, int sBar,  int density, int dpi) {
		if (si == null) {
			si = new Si();
		}
		si.sWidth = sWidth;
		si.sHeight = sHeight;
		si.sBar = sBar;
		si.sDensity = density;
		si.sDpi =dpi;
		IxlazaAPP app = IxlazaAPP.getApp();
		app.setVal("FieldConfig", "size_width", sWidth);
		app.setVal("FieldConfig", "size_height", sHeight);
		app.setVal("FieldConfig", "size_bar", sBar);
		app.setVal("FieldConfig", "size_density", density);
		app.setVal("FieldConfig", "size_dpi", dpi);
	}

	public void setValue() {
		if (si == null) {
			si = new Si();
		}
		IxlazaAPP app = IxlazaAPP.getApp();
		// Missing keys read back as 0, which keeps si() reloading on every call until real sizes
		// are saved.
		si.sWidth = app.getVal("FieldConfig", "size_width", 0);
		si.sHeight = app.getVal("FieldConfig", "size_height", 0);
		si.sBar = app.getVal("FieldConfig", "size_bar", 0);
		si.sDensity = app.getVal("FieldConfig", "size_density", 0);
		si.sDpi = app.getVal("FieldConfig", "size_dpi", 0);
	}
}
