/*
 * Holds the name of the app-specific C2D_MESSAGE permission as a string constant.
 */
package com.melvoza.mingle;

public final class Manifest {
	
	public static final class permission {
		public static final String C2D_MESSAGE = "com.melvoza.mingle.permission.C2D_MESSAGE";
	}
}
