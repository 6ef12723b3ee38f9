/*
 * An Image subtype that adds no fields, only its own serialVersionUID.
 */
package com.selrivio.model.image;

/**
 * 封面
 */
public class Cover extends Image {
	private static final long serialVersionUID = 1L;
}
