package com.selrivio.util;

/************************************************************************
 * Cosine constants used by the DCT transform of the image.
 ************************************************************************/
public interface DCT {

	/**
	 * Cn equals cos(n·π/16); for example C4 = cos(π/4) ≈ 0.7071.
	 */
	double C1 = 0.98078528, C2 = 0.923879532, C3 = 0.831469612, C4 = 0.707106781, C5 = 0.555570233, C6 = 0.382683432,
			C7 = 0.195090322;

}
