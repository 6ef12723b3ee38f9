/*
 * Poster is an Image subtype with no fields of its own; it stays serializable.
 */
package com.selrivio.model.image;

/**
 * 海报
 */
public class Poster extends Image {
	private static final long serialVersionUID = 1L;
}
