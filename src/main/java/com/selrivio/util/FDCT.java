/*
 * Computes a two-dimensional forward DCT of an 8x8 block in two separable passes, using the C1 to
 * C7 constants inherited from DCT. It transforms every row first, then every column of the row
 * results. Work happens on a fresh copy, so the caller's matrix is left unchanged, and the
 * returned array holds the frequency coefficients with the DC term at [0][0].
 */
package com.selrivio.util;

/************************************************************************
 * Forward DCT transform of the image.
 ************************************************************************/
public class FDCT implements DCT {

	/**
	 * This routine transforms an 8x8 array of pixels from their spatial
	 * representation to their frequency representation.
	 */

	public static double[][] fDctTransform(double[][] matrix) {
		// Only the top-left 8x8 of matrix is read, and a smaller array throws
		// ArrayIndexOutOfBoundsException.
		double[][] tempArray = new double[8][8];

		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++)
				tempArray[i][j] = matrix[i][j];
		// transform the rows
		for (int i = 0; i <= 7; i++) {
			// Mirrored pairs split into sums a0 to a3, which feed the even outputs, and
			// differences a4 to a7, which feed the odd ones. All of them are read before the row
			// is overwritten, so the update can happen in place.
			double a0 = tempArray[i][0] + tempArray[i][7];
			double a1 = tempArray[i][1] + tempArray[i][6];
			double a2 = tempArray[i][2] + tempArray[i][5];
			double a3 = tempArray[i][3] + tempArray[i][4];
			double b0 = a0 + a3;
			double b1 = a1 + a2;
			double a4 = tempArray[i][0] - tempArray[i][7];
			double a5 = tempArray[i][1] - tempArray[i][6];
			double a6 = tempArray[i][2] - tempArray[i][5];
			double a7 = tempArray[i][3] - tempArray[i][4];
			double b2 = a0 - a3;
			double b3 = a1 - a2;

			// For a row of eight 1s: a0 to a3 are 2, b0 and b1 are 4, and every difference is 0.
			// So [i][0] is 8*C4*0.5, about 2.828, and the other seven entries are 0.
			tempArray[i][0] = (b0 + b1) * C4 * 0.5;
			tempArray[i][1] = (a4 * C1 + a5 * C3 + a6 * C5 + a7 * C7) * 0.5;
			tempArray[i][2] = (C2 * b2 + C6 * b3) * 0.5;
			tempArray[i][3] = (a4 * C3 - a5 * C7 - a6 * C1 - a7 * C5) * 0.5;
			tempArray[i][4] = (b0 - b1) * C4 * 0.5;
			tempArray[i][5] = (a4 * C5 - a5 * C1 + a6 * C7 + a7 * C3) * 0.5;
			tempArray[i][6] = (b2 * C6 - b3 * C2) * 0.5;
			tempArray[i][7] = (a4 * C7 - a5 * C5 + a6 * C3 - a7 * C1) * 0.5;
		}

		// transform the columns
		for (int i = 0; i <= 7; i++) {
			// The same formulas run down each column of the row results. For an all-1 block,
			// column 0 holds 2.828 in every row, so [0][0] becomes 22.627*C4*0.5, about 8.0, and
			// every other coefficient is 0.
			double a0 = tempArray[0][i] + tempArray[7][i];
			double a1 = tempArray[1][i] + tempArray[6][i];
			double a2 = tempArray[2][i] + tempArray[5][i];
			double a3 = tempArray[3][i] + tempArray[4][i];
			double b0 = a0 + a3;
			double b1 = a1 + a2;
			double a4 = tempArray[0][i] - tempArray[7][i];
			double a5 = tempArray[1][i] - tempArray[6][i];
			double a6 = tempArray[2][i] - tempArray[5][i];
			double a7 = tempArray[3][i] - tempArray[4][i];
			double b2 = a0 - a3;
			double b3 = a1 - a2;

			tempArray[0][i] = (b0 + b1) * C4 * 0.5;
			tempArray[1][i] = (a4 * C1 + a5 * C3 + a6 * C5 + a7 * C7) * 0.5;
			tempArray[2][i] = (C2 * b2 + C6 * b3) * 0.5;
			tempArray[3][i] = (a4 * C3 - a5 * C7 - a6 * C1 - a7 * C5) * 0.5;
			tempArray[4][i] = (b0 - b1) * C4 * 0.5;
			tempArray[5][i] = (a4 * C5 - a5 * C1 + a6 * C7 + a7 * C3) * 0.5;
			tempArray[6][i] = (b2 * C6 - b3 * C2) * 0.5;
			tempArray[7][i] = (a4 * C7 - a5 * C5 + a6 * C3 - a7 * C1) * 0.5;
		}

		return tempArray;
	}

}
